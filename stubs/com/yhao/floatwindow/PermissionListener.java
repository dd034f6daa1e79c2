// Stand-in for the floating-window library (no registry serves it): the overlay permission listener.
package com.yhao.floatwindow;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}
