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
import com.yhao.floatwindow.O00000oO_2;
import com.yhao.floatwindow.O00000oo_2;
import com.yhao.floatwindow.O0000Ooo;
import com.yhao.floatwindow.O0000oO0;

import io.virtualapp.R;

import java.util.List;

public class FloatService extends Service implements FloatCallback, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "YODA_FloatService";
    public static final String MENU_TAG = "FloatMenu_tag";
    private boolean menuShown = false;
    private O00000oo_2 logoWindow;
    private O00000oo_2 menuWindow;
    private boolean logoShown = false;
    private AppListStore appListStore;
    private Observer<List<AppInfo>> appListObserver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Application application = (Application) this.getApplicationContext();
        application.registerActivityLifecycleCallbacks(this);
        appListStore = new AppListStore();
        createLogo();
    }

    private void createMenu() {
        if (this.menuWindow != null) {
            this.showMenu();
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = layoutInflater.inflate(R.layout.app_menu_activity, null);
        FrameLayout frameLayout = (FrameLayout) menuView.findViewById(R.id.menu_bg_mask);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(LOG_TAG, "onClick: mask");
                closeMenu();
            }
        });
        AppListAdapter adapter = new AppListAdapter(this);

        RecyclerView myRecyclerView = (RecyclerView) menuView.findViewById(R.id.recyclerview);
        myRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        myRecyclerView.setHasFixedSize(true);
        myRecyclerView.setAdapter(adapter);

        Class filterActivityClass = null;
        try {
            filterActivityClass = Class.forName("com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        O00000oO_2.O000000o(this.getApplicationContext())
                .O000000o(menuView)
                .O00000Oo(0, 1.0f)
                .O000000o(1, 1.0f)
                .O00000o0(0, 0.0f)
                .O00000o(1, 0.0f)
                .O000000o(1, 0, 0)
                .O000000o(500L, new BounceInterpolator())
                .O000000o(MENU_TAG)
                .O000000o(false, filterActivityClass)
                .O000000o(new O0000oO0() {
                    @Override
                    public void O000000o(int x, int y) {
                    }

                    @Override
                    public void O000000o() {
                        Log.e(LOG_TAG, "返回桌面");
                    }

                    @Override
                    public void O00000Oo() {
                        Log.e(LOG_TAG, "onHide");
                    }

                    @Override
                    public void O00000o() {
                    }

                    @Override
                    public void O00000o0() {
                        Log.e(LOG_TAG, "onShow");
                    }

                    @Override
                    public void O00000oO() {
                    }

                    @Override
                    public void onDismiss() {
                        Log.e(LOG_TAG, "onDismiss");
                    }
                })
                .O000000o(new O0000Ooo() {
                    @Override
                    public void O000000o() {
                        Log.e(LOG_TAG, "申请权限失败！");
                    }

                    @Override
                    public void O00000Oo() {
                        Log.e(LOG_TAG, "申请权限成功！");
                    }
                })
                .O000000o(true)
                .O000000o();

        menuWindow = getMenuWindow();
        showMenu();

        appListObserver = new Observer<List<AppInfo>>() {
            @Override
            public void onChanged(List<AppInfo> appInfos) {
                Log.e(LOG_TAG, "onChanged");
                adapter.setApps(appInfos);
            }
        };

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

        O00000oO_2.O000000o(this.getApplicationContext())
                .O000000o(imageView)
                .O00000Oo(0, 0.2f)
                .O000000o(0, 0.2f)
                .O00000o0(0, 0.8f)
                .O00000o(1, 0.3f)
                .O000000o(3, 0, 0)
                .O000000o(500L, new BounceInterpolator())
                .O000000o(new O0000oO0() {
                    @Override
                    public void O000000o(int x, int y) {
                    }

                    @Override
                    public void O000000o() {
                        Log.e(LOG_TAG, "返回桌面");
                    }

                    @Override
                    public void O00000Oo() {
                        Log.e(LOG_TAG, "onHide");
                    }

                    @Override
                    public void O00000o() {
                    }

                    @Override
                    public void O00000o0() {
                        Log.e(LOG_TAG, "onShow");
                    }

                    @Override
                    public void O00000oO() {
                    }

                    @Override
                    public void onDismiss() {
                        Log.e(LOG_TAG, "onDismiss");
                    }
                })
                .O000000o(new O0000Ooo() {
                    @Override
                    public void O000000o() {
                        Log.e(LOG_TAG, "申请权限失败！");
                    }

                    @Override
                    public void O00000Oo() {
                        Log.e(LOG_TAG, "申请权限成功！");
                    }
                })
                .O000000o(true)
                .O000000o();
        logoWindow = O00000oO_2.O00000o0();
        logoWindow.O0000O0o();
    }

    private O00000oo_2 getMenuWindow() {
        return O00000oO_2.O00000Oo(MENU_TAG);
    }

    @Override
    public void hideLogo() {
        if (logoWindow != null) {
            logoWindow.O00000oO();
            logoShown = false;
        }
    }

    @Override
    public boolean isMenuShown() {
        return menuShown;
    }

    @Override
    public void hideMenu() {
        if (menuWindow != null) {
            menuWindow.O00000oO();
            menuShown = false;
        }
    }

    @Override
    public void showLogo() {
        if (logoWindow != null) {
            logoWindow.O0000O0o();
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
            menuWindow.O00000oO();
            menuShown = false;
            showLogo();
        }
    }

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
        if (appListObserver != null) {
            appListStore.getAppList().removeObserver(appListObserver);
        }
    }

    @Override
    public void showMenu() {
        if (menuWindow != null) {
            menuWindow.O0000O0o();
            menuShown = true;
            hideLogo();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
