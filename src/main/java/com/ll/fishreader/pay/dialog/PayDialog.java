/*
 * Holds the two callback interfaces of the pay flow; the private constructor keeps the class from
 * being instantiated.
 */
package com.ll.fishreader.pay.dialog;

/**
 * Answers of the VIP pay flow.
 */
public final class PayDialog {

    private PayDialog() {
    }

    public interface OnPayListener {
        void onPayResult(boolean isSuccess);
    }

    public interface OnPayResultListener {
        void onResult(boolean isLogin);
    }
}
