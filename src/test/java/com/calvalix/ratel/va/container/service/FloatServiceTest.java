/*
 * Robolectric tests for the floating service and its setup. SplashActivity loads the app list and
 * starts FloatService. Creating the service adds a logo overlay, and tapping the logo shows a menu
 * overlay that holds a grid of launchable apps. The tests find these windows by their overlay type
 * in the window manager, in the order they were added. They drive the windows through clicks, the
 * FloatWindow registry, the service's FloatCallback methods and activity launches. They also check
 * that the grid follows reloads of the shared list until the service is destroyed.
 */
package com.calvalix.ratel.va.container.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity;
import com.calvalix.ratel.va.container.SplashActivity;
import com.calvalix.ratel.va.container.model.AppInfo;
import com.calvalix.ratel.va.container.store.AppListStore;
import com.yhao.floatwindow.FloatWindow;

import io.virtualapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<FloatService> controller;
    private FloatService service;

    @Before
    public void setUp() {
        // Overlay permission is granted by default, because without it showing the logo fails and
        // no window is added.
        ShadowSettings.setCanDrawOverlays(true);
        addApp("com.example.mail", "Mail");
        addApp("com.example.maps", "Maps");
    }

    /**
     * Registers a fake launcher activity for the same MAIN/LAUNCHER intent that AppListStore
     * queries; nonLocalizedLabel becomes the label that loadLabel returns.
     */
    private void addApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    // Launches the app and creates the service that it started.
    private void start() {
        // Running the splash loads the list and calls startService. Robolectric only records that
        // call, so the service is then built from the recorded intent.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // create() runs only onCreate, which already shows the logo.
        controller = Robolectric.buildService(FloatService.class, shadowOf(app).getNextStartedService()).create();
        service = controller.get();
    }

    // The overlay windows, without the activities' own.
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews().stream().filter(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY).collect(Collectors.toList());
    }

    private ImageView logo() {
        // The logo is shown during the service's onCreate, so it is always the first overlay.
        return (ImageView) windows().get(0);
    }

    private List<Object> state(View menu) {
        // The order is menu shown, logo shown, menu visibility, logo visibility; an open menu
        // gives true, false, VISIBLE, GONE.
        return List.of(service.isMenuShown(), service.isLogoShown(), menu.getVisibility(), logo().getVisibility());
    }

    private View openMenu() {
        logo().performClick();
        // Runs any work the click posted before the windows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return windows().get(1);
    }

    @Test
    public void launcherLoadsAppListAndStartsFloatService() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A fresh store instance works here because the list is held statically.
        List<AppInfo> apps = new AppListStore().getAppList().getValue();
        // containsAll rather than equality, so other launcher entries in the list do not fail the
        // check.
        assertTrue(apps.stream().map(info -> info.label).collect(Collectors.toList()).containsAll(List.of("Mail", "Maps")));
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void logoFloatsAsOverlay() {
        start();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) logo().getLayoutParams();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDisplayMetrics().heightPixels;
        // The expected values use the same float ratios and truncating int cast as the window
        // sizing, so rounding matches. On a 320 by 470 pixel screen they give 64, 64, 256 and 141.
        assertEquals(List.of((int) (width * 0.2f), (int) (width * 0.2f), (int) (width * 0.8f), (int) (height * 0.3f)),
                List.of(params.width, params.height, params.x, params.y));
        assertEquals(R.drawable.img_more_game, shadowOf(logo().getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, logo().getVisibility());
    }

    @Test
    public void logoWithoutOverlayPermissionShowsNothing() {
        // Denied permission: the window's show reports failure to the service's listener and opens
        // the overlay settings screen instead of adding a view.
        ShadowSettings.setCanDrawOverlays(false);
        start();
        assertTrue(windows().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("YODA_FloatService").stream().anyMatch(log -> log.msg.equals("申请权限失败！")));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOnLogoOpensMenuOnce() {
        start();
        View menu = openMenu();
        // The menu's root view is the background mask itself.
        assertEquals(R.id.menu_bg_mask, menu.getId());
        assertEquals(List.of(true, false, View.VISIBLE, View.GONE), state(menu));
        // Hiding through the registry by the service's tag skips the service's own methods, yet a
        // later tap must still reopen the menu.
        FloatWindow.get(FloatService.MENU_TAG).hide();
        assertEquals(View.GONE, menu.getVisibility());
        // Reopening reuses the same menu view and adds no third window.
        assertSame(menu, openMenu());
        assertEquals(2, windows().size());
    }

    @Test
    public void menuGridShowsLaunchableAppsAndFollowsTheList() {
        start();
        RecyclerView grid = openMenu().findViewById(R.id.recyclerview);
        // The grid lays the apps out in three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        int count = new AppListStore().getAppList().getValue().size();
        assertEquals(count, grid.getAdapter().getItemCount());
        // The package manager's order is not fixed, so the second row may be either app.
        TextView label = grid.getChildAt(1).findViewById(R.id.app_label);
        assertTrue(List.of("Mail", "Maps").contains(label.getText().toString()));
        addApp("com.example.music", "Music");
        // Reloading pushes a new list through the LiveData to the observing adapter, so the count
        // grows by one.
        AppListStore.load(app);
        assertEquals(count + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void tapOnMaskClosesMenu() {
        start();
        View menu = openMenu();
        menu.findViewById(R.id.menu_bg_mask).performClick();
        assertEquals(List.of(false, true, View.GONE, View.VISIBLE), state(menu));
    }

    @Test
    public void adOrSplashScreenHidesMenu() {
        start();
        openMenu();
        // A plain activity leaves the menu open; only the ad video screen and the splash close it.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(service.isMenuShown());
        Robolectric.buildActivity(TTRewardExpressVideoActivity.class).setup();
        assertFalse(service.isMenuShown());
        // The menu is reopened so the splash case starts from an open menu.
        service.showMenu();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(service.isMenuShown());
    }

    @Test
    public void floatCallbackShowsAndHidesWindows() {
        start();
        View menu = openMenu();
        // Calling the callback methods directly must set both windows' state and visibility the
        // same way taps do.
        service.hideMenu();
        service.showLogo();
        assertEquals(List.of(false, true, View.GONE, View.VISIBLE), state(menu));
        service.showMenu();
        assertEquals(List.of(true, false, View.VISIBLE, View.GONE), state(menu));
    }

    @Test
    public void destroyStopsObservingAppList() {
        start();
        RecyclerView grid = openMenu().findViewById(R.id.recyclerview);
        int count = grid.getAdapter().getItemCount();
        // Destroying the service removes its list observer, so a later reload leaves the adapter's
        // count unchanged.
        controller.destroy();
        addApp("com.example.music", "Music");
        AppListStore.load(app);
        assertEquals(count, grid.getAdapter().getItemCount());
    }
}
