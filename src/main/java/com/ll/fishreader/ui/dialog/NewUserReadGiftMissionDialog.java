/*
 * Shows the two new-user gift missions, reading time and chapters read, and receives their
 * progress as the missions' listener. Views are looked up in the constructor, so the text setters
 * and progress callbacks work before the dialog is shown. Claim and close go to the Listener. With
 * no Listener, close just dismisses and claim does nothing.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.mission.MissionListener;

import java.util.Locale;

/**
 * The new-user reading gift: its two missions, their progress and the claim button.
 */
public class NewUserReadGiftMissionDialog extends Dialog implements MissionListener,
        MissionListener.TimeListener, MissionListener.ChapterListener {

    public interface Listener {
        /** The claim button. */
        void receiveNewUserGift();

        /** The close button. */
        void releaseGiftDialog();
    }

    private Listener mListener;
    private TextView mTitleView;
    private TextView mReadTimeView;
    private TextView mReadChaptersView;
    private TextView mTimeProgressView;
    private TextView mChaptersProgressView;

    public NewUserReadGiftMissionDialog(Context context) {
        super(context, R.style.ReaderDialog);
        // The content is set here rather than in onCreate, so the view fields below are ready as
        // soon as the dialog is constructed.
        setContentView(R.layout.dialog_new_user_read_gift_mission);
        mTitleView = findViewById(R.id.dialog_gift_title);
        mReadTimeView = findViewById(R.id.dialog_gift_read_time);
        mReadChaptersView = findViewById(R.id.dialog_gift_read_chapters);
        mTimeProgressView = findViewById(R.id.dialog_gift_time_progress);
        mChaptersProgressView = findViewById(R.id.dialog_gift_chapters_progress);
        findViewById(R.id.dialog_gift_claim).setOnClickListener(this::onClaimClick);
        findViewById(R.id.dialog_gift_close).setOnClickListener(this::onCloseClick);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setReadTimeText(String text) {
        mReadTimeView.setText(text);
    }

    public void setReadChaptersText(String text) {
        mReadChaptersView.setText(text);
    }

    private void onClaimClick(View v) {
        if (mListener != null) {
            mListener.receiveNewUserGift();
        }
    }

    private void onCloseClick(View v) {
        if (mListener != null) {
            mListener.releaseGiftDialog();
        } else {
            dismiss();
        }
    }

    @Override
    public void onComplete() {
        mTimeProgressView.setText(R.string.read_new_user_gift_complete);
    }

    @Override
    public void onProgress(int secondsLeft) {
        // 125 seconds left shows as 2:05. Minutes are not wrapped into hours, so 3725 shows as
        // 62:05.
        mTimeProgressView.setText(String.format(Locale.getDefault(), "%d:%02d", secondsLeft / 60, secondsLeft % 60));
    }

    @Override
    public void onComplete(int total) {
        mChaptersProgressView.setText(R.string.read_new_user_gift_complete);
    }

    @Override
    public void onProgress(int read, int total) {
        // 3 chapters read out of 10 shows as 3/10.
        mChaptersProgressView.setText(String.format(Locale.getDefault(), "%d/%d", read, total));
    }
}
