/*
 * Shows a book item in a BookItemView that is also the layout root. A click opens the detail page
 * of whatever book is bound at that moment.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;

import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.widget.common.book.BookItemView;

/**
 * Horizontal book row (item 7100); a click opens the book's detail page.
 */
public class ContainerItem710000 extends ContainerBase {
    private BookTemplateItemBase mTemplate;
    private BookItemView mBookView;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_item_710000;
    }

    @Override
    public void initView() {
        // The layout's root must be a BookItemView for this cast to succeed.
        mBookView = (BookItemView) getItemView();
        mBookView.setOnClickListener(v -> {
            // The book is read at click time, and the click does nothing while no template or no
            // book is set.
            Book book = mTemplate == null ? null : mTemplate.getBookDetailBean();
            if (book != null) {
                BookDetailActivity.launch(context, book.getId());
            }
        });
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        mTemplate = (BookTemplateItemBase) item;
        // With no book the view is left as it was; nothing is cleared.
        if (mTemplate.getBookDetailBean() != null) {
            mBookView.setBookDetailBean(mTemplate.getBookDetailBean());
        }
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
    }
}
