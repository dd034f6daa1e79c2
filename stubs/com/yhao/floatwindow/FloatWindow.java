/*
 * Stand-in for the floating-window library (no registry serves it): builds overlay windows of a view,
 * sized and placed by ratios of the screen, and keeps them by tag. It neither drags nor filters by activity.
 */
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, IFloatWindow> windows = new HashMap<>();

    public static Builder with(Context context) {
        return new Builder(context);
    }

    // The window built without a tag.
    public static IFloatWindow get() {
        return get(DEFAULT_TAG);
    }

    public static IFloatWindow get(String tag) {
        return windows.get(tag);
    }

    public static final class Builder {
        final Context context;
        View view;
        int width;
        int height;
        int x;
        int y;
        String tag = DEFAULT_TAG;
        ViewStateListener viewStateListener;
        PermissionListener permissionListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        // Width, height, x and y: a ratio of the screen's width (type 0) or height (type 1).
        public Builder setWidth(int type, float ratio) {
            width = pixels(type, ratio);
            return this;
        }

        public Builder setHeight(int type, float ratio) {
            height = pixels(type, ratio);
            return this;
        }

        public Builder setX(int type, float ratio) {
            x = pixels(type, ratio);
            return this;
        }

        public Builder setY(int type, float ratio) {
            y = pixels(type, ratio);
            return this;
        }

        // Ignored by the stand-in.
        public Builder setMoveType(int moveType, int leftMargin, int rightMargin) { return this; }
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) { return this; }
        public Builder setFilter(boolean show, Class... activities) { return this; }
        public Builder setDesktopShow(boolean desktopShow) { return this; }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            viewStateListener = listener;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            permissionListener = listener;
            return this;
        }

        public void build() {
            windows.put(tag, new IFloatWindow(this));
        }

        private int pixels(int type, float ratio) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) ((type == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }
    }
}
