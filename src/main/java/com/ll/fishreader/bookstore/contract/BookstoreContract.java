/*
 * Declares a view/presenter pair for screens that hold several template lists. The presenter loads
 * the first page or the next page for slot index from a package key, and the view replaces or
 * extends the list in that same slot.
 */
package com.ll.fishreader.bookstore.contract;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.ui.base.BaseContract;

import java.util.List;

/**
 * Template lists of one screen, each slot addressed by an index and loaded from a package key.
 */
public interface BookstoreContract {

    interface CategoryTemplateView extends BaseContract.BaseView {
        void refreshTemplates(int index, List<TemplateBase> list);

        void appendTemplates(int index, List<TemplateBase> list);
    }

    interface CategoryTemplatePresenter extends BaseContract.Presenter<CategoryTemplateView> {
        void reloadTemplates(int index, String key);

        void loadNextTemplates(int index, String key);
    }
}
