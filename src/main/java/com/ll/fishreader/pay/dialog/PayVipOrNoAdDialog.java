/*
 * Shows an alert with a title and two buttons, VIP and video, that report through the Listener set
 * by setListener; showDialog adds it to the given FragmentManager under TAG.
 */
package com.ll.fishreader.pay.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.ll.fishreader.R;

/**
 * Offers two ways to read without ads: become VIP, or watch a video.
 */
public class PayVipOrNoAdDialog extends DialogFragment {
    private static final String TAG = "PayVipOrNoAdDialog";

    public interface Listener {
        void onVipClick();

        void onVideoClick();
    }

    /**
     * A plain field, not saved in any Bundle, so a dialog the FragmentManager recreates has no
     * listener and its buttons only close it.
     */
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void showDialog(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pay_no_ad_title)
                .setPositiveButton(R.string.pay_no_ad_vip, (d, w) -> {
                    if (mListener != null) mListener.onVipClick();
                })
                .setNegativeButton(R.string.pay_no_ad_video, (d, w) -> {
                    if (mListener != null) mListener.onVideoClick();
                })
                .create();
    }
}
