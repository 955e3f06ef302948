/*
 * Bottom-anchored dialog fragment. Its chained setters store the title, message and button, and
 * onCreateView reads them, so they must be set before the fragment's view is created. onStart then
 * places the window at the bottom at full width.
 */
package com.ll.fishreader.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ll.fishreader.R;

/**
 * A message with a title and one button, shown at the bottom of the screen.
 */
public class BottomPopupDialog extends DialogFragment {
    private String mTitle;
    private CharSequence mMessage;
    private String mPositiveText;
    private DialogInterface.OnClickListener mPositiveListener;

    public BottomPopupDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public BottomPopupDialog setMessage(CharSequence message) {
        mMessage = message;
        return this;
    }

    public BottomPopupDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        mPositiveText = text;
        mPositiveListener = listener;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bottom_popup, container, false);
        ((TextView) view.findViewById(R.id.dialog_popup_title)).setText(mTitle);
        ((TextView) view.findViewById(R.id.dialog_popup_message)).setText(mMessage);
        TextView button = view.findViewById(R.id.dialog_popup_positive);
        button.setText(mPositiveText);
        button.setOnClickListener(this::onPositiveClick);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog and its window exist by then.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * With a listener set, the listener gets the dialog and BUTTON_POSITIVE and has to dismiss the
     * dialog itself. With no listener, the click simply closes the dialog.
     */
    private void onPositiveClick(View v) {
        if (mPositiveListener != null) {
            mPositiveListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        } else {
            dismiss();
        }
    }
}
