/*
 * Pairs a presenter that declares no calls of its own with a view that shows two kinds of
 * promotional data: a recommended floating widget and a new-user reading gift.
 */
package com.ll.fishreader.bookstore.contract;

import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.ui.base.BaseContract;

public interface FloatWidgetContract {
    interface FloatWidgetPresenter extends BaseContract.Presenter<FloatWidgetView> {
    }

    interface FloatWidgetView extends BaseContract.BaseView {
        void showRecommendFloatWidget(RecommendFloatWidgetActivity floatWidgetActivity);

        void showNewUserGift(NewUserReadGiftActivity newUserReadGift);
    }
}
