/*
 * Shows a notification-settings prompt at most once per page while notifications are off. A
 * preference flag keyed by page records the showing, and showGuide's result tells the caller
 * whether to wait for the dismiss listener.
 */
package com.ll.fishreader.push.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;

import com.ll.fishreader.R;
import com.ll.fishreader.utils.PreferenceUtils;

/**
 * Asks the user, once per page, to turn notifications on when they are off.
 */
public class PushGuideHelper {
    private static final String KEY_SHOWN = "push_guide_shown_";

    /**
     * The result is ignored, so a caller of this method cannot tell whether a dialog appeared.
     */
    public static void showIfNeeded(Activity activity, DialogInterface.OnDismissListener listener, String page) {
        showGuide(activity, listener, page);
    }

    /**
     * Returns true when no guide is shown (the caller goes on at once); otherwise the listener
     * hears when the guide closes.
     */
    public static boolean showGuide(Activity activity, DialogInterface.OnDismissListener listener, String page) {
        // E.g. page "reader" gives the flag key "push_guide_shown_reader".
        String key = KEY_SHOWN + page;
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()
                || PreferenceUtils.getInstance().getBoolean(key, false)) {
            return true;
        }
        // The flag is written before the dialog opens, so the guide counts as shown however it is
        // closed.
        PreferenceUtils.getInstance().putBoolean(key, true);
        // The open button starts the system details screen for this app's package; the cancel
        // button has no handler and just closes. Either way the dismiss listener runs.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.push_guide_message)
                .setPositiveButton(R.string.push_guide_open, (d, w) -> activity.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton(R.string.push_guide_cancel, null)
                .setOnDismissListener(listener)
                .show();
        return false;
    }
}
