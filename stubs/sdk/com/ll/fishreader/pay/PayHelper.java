// Stand-in for the pay service: sells nothing, the answer is always not paid.
package com.ll.fishreader.pay;

import android.app.Activity;

import com.ll.fishreader.R;
import com.ll.fishreader.pay.dialog.PayDialog;
import com.ll.fishreader.utils.ToastUtils;

import io.reactivex.disposables.CompositeDisposable;

/**
 * VIP purchase. Stand-in for the pay service: nothing can be bought in this build, so the user is
 * told and the answer is always not paid.
 */
public class PayHelper {

    public static void showPayDialog(Activity activity, String bookId, CompositeDisposable disposable) {
        showPayDialog(activity, bookId, disposable, null);
    }

    public static void showPayDialog(Activity activity, String bookId, CompositeDisposable disposable,
                                     PayDialog.OnPayListener listener) {
        ToastUtils.show(R.string.pay_unavailable);
        if (listener != null) {
            listener.onPayResult(false);
        }
    }
}
