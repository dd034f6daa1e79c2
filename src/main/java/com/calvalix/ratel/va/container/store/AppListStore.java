/*
 * Keeps the device's launchable apps in one static LiveData. Every instance exposes that LiveData
 * and load refills it, so observers such as the menu grid see each reload.
 */
package com.calvalix.ratel.va.container.store;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.calvalix.ratel.va.container.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListStore {
    /**
     * Static, so a new AppListStore() created anywhere reads the same list; before the first load
     * its value is null.
     */
    private static final MutableLiveData<List<AppInfo>> appList = new MutableLiveData<>();

    // Fills the list with the launchable apps of the device.
    public static void load(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        // Adds one entry per launcher activity, so a package with two launcher activities appears
        // twice.
        for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
            apps.add(new AppInfo(info.activityInfo.packageName, info.loadLabel(packageManager), info.loadIcon(packageManager)));
        }
        // setValue has to run on the main thread, and it notifies active observers before
        // returning.
        appList.setValue(apps);
    }

    public LiveData<List<AppInfo>> getAppList() {
        return appList;
    }
}
