// Stand-in for the pay service: sells nothing, the answer is always not paid.
package com.ll.fishreader.pay;

import android.app.Activity;

import com.ll.fishreader.pay.dialog.PayDialog;

import io.reactivex.disposables.CompositeDisposable;

/**
 * VIP purchase from the book detail page. Stand-in for the pay service, see {@link PayHelper}: the
 * answer is always not paid.
 */
public class PayUtils {

    public static void showVipDialog(Activity activity, String bookId, CompositeDisposable disposable,
                                     PayDialog.OnPayResultListener listener) {
        PayHelper.showPayDialog(activity, bookId, disposable, null);
        if (listener != null) {
            listener.onResult(false);
        }
    }
}
