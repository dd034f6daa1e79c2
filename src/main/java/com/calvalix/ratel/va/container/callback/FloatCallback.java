/*
 * Show, hide and query calls for a floating logo window and a menu window.
 */
package com.calvalix.ratel.va.container.callback;

public interface FloatCallback {
    void showLogo();

    void hideLogo();

    void showMenu();

    void hideMenu();

    void closeMenu();

    boolean isLogoShown();

    boolean isMenuShown();
}
