/*
 * View/presenter pair for the recommend tab: reload and loadMore take no arguments, and besides
 * replacing or extending the card list, the view is given cloud activities to show.
 */
package com.ll.fishreader.bookstore.presenter.contract;

import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.BaseContract;

import java.util.List;

public interface HomeContract {

    interface HomeTemplateView extends BaseContract.BaseView {
        void showTemplates(List<TemplateBase> list);

        void appendTemplates(List<TemplateBase> list);

        void showActivities(List<AbstractActivity> list);
    }

    interface HomeTemplateContract extends BaseContract.Presenter<HomeTemplateView> {
        void reload();

        void loadMore();
    }
}
