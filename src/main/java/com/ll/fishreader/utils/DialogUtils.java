/*
 * Holds a dialog that has already been built, so it can be passed around and shown later.
 */
package com.ll.fishreader.utils;

import android.app.Dialog;

/**
 * Dialog helpers.
 */
public class DialogUtils {
    /** A built dialog waiting to be shown. */
    public static class PendingDialog {
        /**
         * Fixed at construction; show and getDialog both act on this same instance.
         */
        private final Dialog mDialog;

        public PendingDialog(Dialog dialog) {
            mDialog = dialog;
        }

        public Dialog getDialog() {
            return mDialog;
        }

        public void show() {
            mDialog.show();
        }
    }
}
