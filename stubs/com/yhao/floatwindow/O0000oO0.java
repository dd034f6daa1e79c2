// Stand-in for the floating-window library (no registry serves it): the view-state listener.
// Of its members the stand-in calls O00000o0() (shown) and O00000Oo() (hidden).
package com.yhao.floatwindow;

public interface O0000oO0 {
    void O000000o(int x, int y);

    void O000000o();

    void O00000Oo();

    void O00000o();

    void O00000o0();

    void O00000oO();

    void onDismiss();
}
