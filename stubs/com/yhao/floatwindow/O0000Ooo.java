// Stand-in for the floating-window library (no registry serves it): the overlay permission listener.
package com.yhao.floatwindow;

public interface O0000Ooo {
    // refused
    void O000000o();

    // granted
    void O00000Oo();
}
