/*
 * View/presenter pair for a gender tab: the presenter loads the first or next page for a gender,
 * and the view replaces or extends its card list with the result.
 */
package com.ll.fishreader.bookstore.presenter.contract;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.BaseContract;

import java.util.List;

public interface GenderContract {

    interface GenderTemplateView extends BaseContract.BaseView {
        void showTemplates(List<TemplateBase> list);

        void appendTemplates(List<TemplateBase> list);
    }

    interface GenderTemplateContract extends BaseContract.Presenter<GenderTemplateView> {
        void reloadTemplates(int gender);

        void loadNextTemplates(int gender);
    }
}
