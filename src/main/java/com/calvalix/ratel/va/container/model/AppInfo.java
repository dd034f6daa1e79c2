/*
 * Read-only record of one launchable app: its package name, display label and icon, as the app
 * list loader fills them.
 */
package com.calvalix.ratel.va.container.model;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public final String packageName;
    public final CharSequence label;
    public final Drawable icon;

    public AppInfo(String packageName, CharSequence label, Drawable icon) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
    }
}
