/*
 * Entry screen that loads the shared launchable-app list, starts the floating service and finishes
 * at once, so it never stays on screen.
 */
package com.calvalix.ratel.va.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calvalix.ratel.va.container.service.FloatService;
import com.calvalix.ratel.va.container.store.AppListStore;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppListStore.load(this);
        startService(new Intent(this, FloatService.class));
        finish();
    }
}
