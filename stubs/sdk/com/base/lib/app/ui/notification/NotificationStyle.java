// Stand-in for the base library's notification style check: reports the system style, so
// notification cards use the system theme's text colours.
package com.base.lib.app.ui.notification;

public class NotificationStyle {

    public static boolean isSystemStyle() {
        return true;
    }
}
