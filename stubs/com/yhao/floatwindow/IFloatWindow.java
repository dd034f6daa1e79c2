// Stand-in for the floating-window library (no registry serves it): one floating window.
package com.yhao.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class IFloatWindow {
    private final FloatWindow.Builder builder;
    private boolean added;

    IFloatWindow(FloatWindow.Builder builder) {
        this.builder = builder;
    }

    // Shows the window; the first time it adds it as an overlay, if the permission allows.
    public void show() {
        Context context = builder.context;
        if (!added) {
            if (!Settings.canDrawOverlays(context)) {
                builder.permissionListener.onFail();
                context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(builder.width, builder.height,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            params.x = builder.x;
            params.y = builder.y;
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(builder.view, params);
            added = true;
            builder.permissionListener.onSuccess();
        }
        builder.view.setVisibility(View.VISIBLE);
        builder.viewStateListener.onShow();
    }

    public void hide() {
        builder.view.setVisibility(View.GONE);
        builder.viewStateListener.onHide();
    }
}
