/*
 * Defines the presenter and view pair for a book list. The presenter takes a sort type, a category
 * ID and an offset/limit window. It answers through the view, which can render either a whole
 * category listing or a flat list of book items.
 */
package com.ll.fishreader.bookstore.contract;

import android.support.annotation.Nullable;

import com.ll.fishreader.bookstore.data.bean.CategoryListBean;
import com.ll.fishreader.model.bean.BookItem;
import com.ll.fishreader.model.type.BookCategory;
import com.ll.fishreader.ui.base.BaseContract;

import java.util.List;

public interface BookListContract {

    interface BookListPresenter extends BaseContract.Presenter<BookListView> {
        void loadBooks(BookCategory sortType, String categoryId, int offset, int limit);

        /**
         * Any of the three filters may be null. loadBooks takes the same sortType, categoryId,
         * offset and limit but applies no filter.
         */
        void loadBooksWithFilter(BookCategory sortType,
                                 String categoryId,
                                 @Nullable String subCategoryId,
                                 @Nullable Integer status,
                                 @Nullable Integer wordCount,
                                 int offset,
                                 int limit);
    }

    interface BookListView extends BaseContract.BaseView {
        void showBookStore(CategoryListBean categoryList);

        /**
         * Receives plain book items, a result shape separate from the category listing passed to
         * showBookStore.
         */
        void showBookList(List<BookItem> bookItems);
    }
}
