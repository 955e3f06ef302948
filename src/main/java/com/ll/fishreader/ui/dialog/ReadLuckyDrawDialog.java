/*
 * Two-button dialog in the reader style. It closes itself before telling its Listener whether the
 * offer was taken or declined.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.ExitLuckyDrawBean;

/**
 * Offers the lucky-draw reward on leaving the reader.
 */
public class ReadLuckyDrawDialog extends Dialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    private final Listener mListener;

    /** draw: the reward; the caller opens its page on confirm. */
    public ReadLuckyDrawDialog(Activity activity, ExitLuckyDrawBean draw, Listener listener) {
        super(activity, R.style.ReaderDialog);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set in onCreate, so the buttons exist only once the dialog is first shown.
        setContentView(R.layout.dialog_read_lucky_draw);
        findViewById(R.id.dialog_lucky_draw_confirm).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.dialog_lucky_draw_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View v) {
        // The dialog is already closing when the listener runs, so the listener can open the
        // reward page or leave the reader.
        dismiss();
        mListener.onConfirm();
    }

    private void onCancelClick(View v) {
        dismiss();
        mListener.onCancel();
    }
}
