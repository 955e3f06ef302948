/*
 * Closes the host activity right after creation, and also closes it when the back key is released,
 * so the page does not stay open.
 */
package com.ak.torch.plak.reward;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.ak.torch.core.loader.view.reward.RewardActivityProxy;

public final class RewardPageActivity extends RewardActivityProxy {
    public RewardPageActivity() {
        new SparseArray<>();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        boolean handled = false;
        // Only the ACTION_UP of the back key is consumed; its ACTION_DOWN and every other key
        // return false.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            handled = true;
            getActivity().finish();
        }

        return handled;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 读取参数后直接关闭页面
        getActivity().getIntent().getStringExtra("extra_package");
        getActivity().getIntent().getStringExtra("key");
        getActivity().finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
