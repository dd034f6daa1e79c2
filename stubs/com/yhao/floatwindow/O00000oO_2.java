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

public class O00000oO_2 {
    private static final String DEFAULT_TAG = "default_float_window_tag";
    private static final Map<String, O00000oo_2> windows = new HashMap<>();

    public static O000000o O000000o(Context context) {
        return new O000000o(context);
    }

    // The window built without a tag.
    public static O00000oo_2 O00000o0() {
        return O00000Oo(DEFAULT_TAG);
    }

    public static O00000oo_2 O00000Oo(String tag) {
        return windows.get(tag);
    }

    public static final class O000000o {
        final Context context;
        View view;
        int width;
        int height;
        int x;
        int y;
        String tag = DEFAULT_TAG;
        O0000oO0 viewStateListener;
        O0000Ooo permissionListener;

        O000000o(Context context) {
            this.context = context;
        }

        public O000000o O000000o(View view) {
            this.view = view;
            return this;
        }

        // Width, height, x and y: a ratio of the screen's width (type 0) or height (type 1).
        public O000000o O00000Oo(int type, float ratio) {
            width = pixels(type, ratio);
            return this;
        }

        public O000000o O000000o(int type, float ratio) {
            height = pixels(type, ratio);
            return this;
        }

        public O000000o O00000o0(int type, float ratio) {
            x = pixels(type, ratio);
            return this;
        }

        public O000000o O00000o(int type, float ratio) {
            y = pixels(type, ratio);
            return this;
        }

        // Ignored: move type and slide margins, slide duration and interpolator, activities, desktop.
        public O000000o O000000o(int moveType, int leftMargin, int rightMargin) { return this; }
        public O000000o O000000o(long duration, TimeInterpolator interpolator) { return this; }
        public O000000o O000000o(boolean show, Class... activities) { return this; }
        public O000000o O000000o(boolean desktopShow) { return this; }

        public O000000o O000000o(String tag) {
            this.tag = tag;
            return this;
        }

        public O000000o O000000o(O0000oO0 listener) {
            viewStateListener = listener;
            return this;
        }

        public O000000o O000000o(O0000Ooo listener) {
            permissionListener = listener;
            return this;
        }

        public void O000000o() {
            windows.put(tag, new O00000oo_2(this));
        }

        private int pixels(int type, float ratio) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) ((type == 0 ? metrics.widthPixels : metrics.heightPixels) * ratio);
        }
    }
}
