/*
 * Two-button dialog that closes itself and then tells its Callback which button was pressed.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.ll.fishreader.R;

/**
 * Asks on leaving the reader whether to put the book on the shelf.
 */
public class ReadAddBookshelfDialog extends Dialog {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final Callback mCallback;

    /** bookId: the book being left; the question is the same for every book. */
    public ReadAddBookshelfDialog(Activity activity, String bookId, Callback callback) {
        super(activity, R.style.ReaderDialog);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_add_bookshelf);
        // Tapping outside does not close it, so the reader answers with one of the buttons.
        setCanceledOnTouchOutside(false);
        findViewById(R.id.dialog_add_bookshelf_confirm).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.dialog_add_bookshelf_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View v) {
        // The dialog is dismissed first, so the callback runs with it already closing and can show
        // something else or finish the activity.
        dismiss();
        mCallback.onConfirm();
    }

    private void onCancelClick(View v) {
        dismiss();
        mCallback.onCancel();
    }
}
