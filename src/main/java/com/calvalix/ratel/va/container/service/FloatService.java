/*
 * Keeps a floating logo icon on screen and, when the logo is tapped, shows a full-screen menu
 * window with a three-column grid of apps. The service is started rather than bound. onCreate
 * builds and shows the logo, while the menu window is built lazily on the first tap and only shown
 * again on later taps. The two windows swap: showMenu hides the logo, and closeMenu, which the
 * menu's background mask triggers, hides the menu and shows the logo. The grid is filled from
 * AppListStore's LiveData by an observer that stays attached until onDestroy. The service also
 * listens to every activity in the process and hides the menu when a reward video ad activity or
 * SplashActivity resumes.
 */
package com.calvalix.ratel.va.container.service;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalix.ratel.va.container.applist.AppListAdapter;
import com.calvalix.ratel.va.container.store.AppListStore;
import com.calvalix.ratel.va.container.model.AppInfo;
import com.calvalix.ratel.va.container.callback.FloatCallback;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;

import io.virtualapp.R;

import java.util.List;

public class FloatService extends Service implements FloatCallback, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "YODA_FloatService";
    /**
     * This tag is how the menu window is found in the float-window library's registry. The logo
     * window is built without a tag.
     */
    public static final String MENU_TAG = "FloatMenu_tag";
    /**
     * These flags change only through this class's show and hide methods, not through the
     * library's own onShow or onHide callbacks.
     */
    private boolean menuShown = false;
    private IFloatWindow logoWindow;
    private IFloatWindow menuWindow;
    /**
     * This stays false after createLogo, because that method shows the window directly instead of
     * calling showLogo.
     */
    private boolean logoShown = false;
    private AppListStore appListStore;
    /**
     * The observer is kept in a field so that onDestroy can detach exactly this instance.
     */
    private Observer<List<AppInfo>> appListObserver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ((Application) this.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        appListStore = new AppListStore();
        createLogo();
    }

    private void createMenu() {
        // Once the menu exists, a tap just shows it again, so the views, the adapter and the
        // observer are created only once.
        if (this.menuWindow != null) {
            this.showMenu();
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = layoutInflater.inflate(R.layout.app_menu_activity, null);
        // The mask is the area around the menu content, and tapping it closes the menu and brings
        // the logo back.
        FrameLayout frameLayout = menuView.findViewById(R.id.menu_bg_mask);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(LOG_TAG, "onClick: mask");
                closeMenu();
            }
        });
        AppListAdapter adapter = new AppListAdapter(this);

        RecyclerView myRecyclerView = menuView.findViewById(R.id.recyclerview);
        myRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        myRecyclerView.setHasFixedSize(true);
        myRecyclerView.setAdapter(adapter);

        // If the ad activity class is not present, this stays null and is passed to setFilter as
        // it is.
        Class filterActivityClass = null;
        try {
            filterActivityClass = Class.forName("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        FloatWindow.with(this.getApplicationContext())
                .setView(menuView)
                .setWidth(0, 1.0f)
                .setHeight(1, 1.0f)
                .setX(0, 0.0f)
                .setY(1, 0.0f)
                .setMoveType(1, 0, 0)
                .setMoveStyle(500L, new BounceInterpolator())
                .setTag(MENU_TAG)
                .setFilter(false, filterActivityClass)
                .setViewStateListener(new ViewStateListener() {
                    @Override
                    public void onPositionUpdate(int x, int y) {
                    }

                    @Override
                    public void onBackToDesktop() {
                        Log.e(LOG_TAG, "返回桌面");
                    }

                    @Override
                    public void onHide() {
                        Log.e(LOG_TAG, "onHide");
                    }

                    @Override
                    public void onMoveAnimStart() {
                    }

                    @Override
                    public void onShow() {
                        Log.e(LOG_TAG, "onShow");
                    }

                    @Override
                    public void onMoveAnimEnd() {
                    }

                    @Override
                    public void onDismiss() {
                        Log.e(LOG_TAG, "onDismiss");
                    }
                })
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onFail() {
                        Log.e(LOG_TAG, "申请权限失败！");
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(LOG_TAG, "申请权限成功！");
                    }
                })
                .setDesktopShow(true)
                .build();

        // If the tag lookup returns null, showMenu does nothing and menuWindow stays null, so the
        // next logo tap goes through this whole build again.
        menuWindow = getMenuWindow();
        showMenu();

        // The observer captures the adapter, so each new list emitted by the store replaces the
        // grid contents.
        appListObserver = new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appInfos) {
                Log.e(LOG_TAG, "onChanged");
                adapter.setApps(appInfos);
            }
        };

        // observeForever is not tied to any lifecycle, so the observer stays active until
        // onDestroy removes it.
        appListStore.getAppList().observeForever(appListObserver);

    }

    private void createLogo() {
        Log.e(LOG_TAG, "startFloatView");
        ImageView imageView = new ImageView(this.getApplicationContext());
        imageView.setImageResource(R.drawable.img_more_game);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createMenu();
            }
        });

        // The logo window is built without a tag, which is why it is retrieved below with the
        // untagged get().
        FloatWindow.with(this.getApplicationContext())
                .setView(imageView)
                .setWidth(0, 0.2f)
                .setHeight(0, 0.2f)
                .setX(0, 0.8f)
                .setY(1, 0.3f)
                .setMoveType(3, 0, 0)
                .setMoveStyle(500L, new BounceInterpolator())
                .setViewStateListener(new ViewStateListener() {
                    @Override
                    public void onPositionUpdate(int x, int y) {
                    }

                    @Override
                    public void onBackToDesktop() {
                        Log.e(LOG_TAG, "返回桌面");
                    }

                    @Override
                    public void onHide() {
                        Log.e(LOG_TAG, "onHide");
                    }

                    @Override
                    public void onMoveAnimStart() {
                    }

                    @Override
                    public void onShow() {
                        Log.e(LOG_TAG, "onShow");
                    }

                    @Override
                    public void onMoveAnimEnd() {
                    }

                    @Override
                    public void onDismiss() {
                        Log.e(LOG_TAG, "onDismiss");
                    }
                })
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onFail() {
                        Log.e(LOG_TAG, "申请权限失败！");
                    }

                    @Override
                    public void onSuccess() {
                        Log.e(LOG_TAG, "申请权限成功！");
                    }
                })
                .setDesktopShow(true)
                .build();
        logoWindow = FloatWindow.get();
        // The window is shown directly, so logoShown stays false until showLogo or hideLogo runs.
        logoWindow.show();
    }

    private IFloatWindow getMenuWindow() {
        return FloatWindow.get(MENU_TAG);
    }

    @Override
    public void hideLogo() {
        // Each show and hide method does nothing while its window is still null, so the flags
        // never claim a state that no window is in.
        if (logoWindow != null) {
            logoWindow.hide();
            logoShown = false;
        }
    }

    @Override
    public boolean isMenuShown() {
        return menuShown;
    }

    /**
     * Unlike closeMenu, this leaves the logo hidden, so after it runs neither window is visible.
     */
    @Override
    public void hideMenu() {
        if (menuWindow != null) {
            menuWindow.hide();
            menuShown = false;
        }
    }

    @Override
    public void showLogo() {
        if (logoWindow != null) {
            logoWindow.show();
            logoShown = true;
        }
    }

    @Override
    public boolean isLogoShown() {
        return logoShown;
    }

    // Hides the menu and brings the floating logo back.
    @Override
    public void closeMenu() {
        if (menuWindow != null) {
            menuWindow.hide();
            menuShown = false;
            showLogo();
        }
    }

    /**
     * The ad class is looked up before SplashActivity. If it is missing, the
     * ClassNotFoundException also skips the splash check, and the menu stays as it is.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Log.e(LOG_TAG, "onActivityResumed: " + activity.getLocalClassName());
        try {
            Class<?> splashActivityClass = Class.forName("com.calvalix.ratel.va.container.SplashActivity");
            if (Class.forName("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity").isInstance(activity)
                    || splashActivityClass.isInstance(activity)) {
                hideMenu();
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((Application) getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        // appListObserver is null when the menu was never opened, so the check avoids removing an
        // observer that was never added.
        if (appListObserver != null) {
            appListStore.getAppList().removeObserver(appListObserver);
        }
    }

    @Override
    public void showMenu() {
        if (menuWindow != null) {
            menuWindow.show();
            menuShown = true;
            // The logo is hidden after the menu is shown, so the two windows are never both
            // visible through these methods.
            hideLogo();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service returns the default start mode from Service, with no extra handling of the
        // start intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
