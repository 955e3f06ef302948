/*
 * Shows a book as a cover above its title. The whole item view is the click target and opens the
 * detail page of the currently bound book.
 */
package com.ll.fishreader.modulation.view.impl;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.base.ContainerBase;

/**
 * Vertical book cell (item 7101): cover over title; a click opens the book's detail page.
 */
public class ContainerItem710100 extends ContainerBase {
    private BookTemplateItemBase mTemplate;
    private ImageView mCover;
    private TextView mTitle;

    @Override
    protected int getItemLayoutId() {
        return R.layout.container_item_710100;
    }

    @Override
    public void initView() {
        mCover = findById(R.id.container_item_710100_cover);
        mTitle = findById(R.id.container_item_710100_title);
        // The listener reads mTemplate on each click, so it follows rebinding, and it ignores
        // clicks while no book is set.
        getItemView().setOnClickListener(v -> {
            Book book = mTemplate == null ? null : mTemplate.getBookDetailBean();
            if (book != null) {
                BookDetailActivity.launch(context, book.getId());
            }
        });
    }

    @Override
    public void bindView(TemplateBase item, int pos) {
        mTemplate = (BookTemplateItemBase) item;
        Book book = mTemplate.getBookDetailBean();
        // Without a book, both the title and the cover keep their previous contents.
        if (book == null) {
            return;
        }
        mTitle.setText(book.getTitle());
        // The loading drawable shows while the cover downloads, and the error drawable replaces it
        // if the load fails.
        Glide.with(context).load(book.getCover()).placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error).into(mCover);
    }

    @Nullable
    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
    }
}
