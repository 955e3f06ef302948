/*
 * Shows the book store's floating widgets. Once a view is attached, the presenter listens on RxBus
 * for cloud activity events and shows either a recommendation widget or a new-user gift, depending
 * on the event id. Events are delivered on the main thread, and the subscription is kept with the
 * presenter's disposables.
 */
package com.ll.fishreader.bookstore.presenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.bookstore.fragments.BookStoreFragment;
import com.ll.fishreader.bookstore.contract.FloatWidgetContract;
import com.ll.fishreader.modulation.cloudactivity.event.CommonCloudActivityEvent;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.ui.base.BasePresenter;

public class BookStorePresenter extends BasePresenter<FloatWidgetContract.FloatWidgetView> implements FloatWidgetContract.FloatWidgetPresenter, BookStoreFragment.FloatVisibilityListener {

    // Errors from the event bus are ignored.
    private static void ignoreError(Throwable e) throws Exception {
    }

    @Override
    public void attachView(FloatWidgetContract.FloatWidgetView view) {
        super.attachView(view);
        addDisposable(RxBus.getInstance()
                .observeType(CommonCloudActivityEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCloudEvent, BookStorePresenter::ignoreError));
    }

    private void onCloudEvent(CommonCloudActivityEvent e) throws Exception {
        handleCloudEvent(e);
    }

    private void handleCloudEvent(CommonCloudActivityEvent e) {
        String eventId = e.getEventId();
        // The two checks run one after the other, so an event id that matches one key triggers
        // only that branch, and a null payload shows nothing. The payload is cast to the type its
        // id implies, so an id paired with a payload of another type throws ClassCastException.
        if ("show_bookstore_float_widget".equals(eventId) && e.getObjParams() != null) {
            RecommendFloatWidgetActivity activity = (RecommendFloatWidgetActivity) e.getObjParams();
            mView.showRecommendFloatWidget(activity);
        }

        if ("show_new_user_read_gift".equals(eventId) && e.getObjParams() != null) {
            NewUserReadGiftActivity readGiftActivity = (NewUserReadGiftActivity) e.getObjParams();
            mView.showNewUserGift(readGiftActivity);
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }
}
