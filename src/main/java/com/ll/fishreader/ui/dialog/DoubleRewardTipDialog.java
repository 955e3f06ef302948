/*
 * Dialog fragment that shows the reward coin count through a formatted string resource and closes
 * on confirm.
 */
package com.ll.fishreader.ui.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;

/**
 * Tells the reader the reward video gave ad-free time and coins.
 */
public class DoubleRewardTipDialog extends DialogFragment {
    private int mRewardCoin;

    /**
     * Read in onCreateView, so it must be set before the view is created. Left unset, the text
     * shows 0.
     */
    public void setRewardCoin(int rewardCoin) {
        mRewardCoin = rewardCoin;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_double_reward_tip, container, false);
        ((TextView) view.findViewById(R.id.dialog_double_reward_coin))
                .setText(getString(R.string.read_double_reward_coin, mRewardCoin));
        view.findViewById(R.id.dialog_double_reward_confirm).setOnClickListener(v -> dismiss());
        return view;
    }
}
