/*
 * Declares the book detail screen's view and presenter contract: the presenter takes shelf checks
 * and detail requests by book id, and reports back through callbacks for loaded detail, shelf add,
 * shelf remove and shelf failure.
 */
package com.ll.fishreader.bookdetail.contract;

import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.ui.base.BaseContract;

import java.util.List;

public interface BookDetailContract {
    interface View extends BaseContract.BaseView {
        void showBookDetail(Book book, List<Book> relatedBooks, List<Chapter> chapters);
        void onAddedToShelf();
        void onRemovedFromShelf();
        void onShelfFailed();
    }

    interface Presenter extends BaseContract.Presenter<View> {
        void checkShelf(CollBookBean item);
        void requestDetail(String bookId);
    }
}
