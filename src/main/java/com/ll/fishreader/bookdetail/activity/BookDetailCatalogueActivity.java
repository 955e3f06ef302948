/*
 * Shows a book's chapters in a vertical list. initData reads the id, initWidget builds the adapter
 * and back button, and processLogic fetches the catalogue and fills the adapter, so processLogic
 * depends on the first two having run.
 */
package com.ll.fishreader.bookdetail.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookdetail.adapter.holder.CatalogueHolder;
import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.bookdetail.bean.BookChapterInfo;
import com.ll.fishreader.model.bean.Chapter;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.ui.base.adapter.BaseItemViewHolder;
import com.ll.fishreader.utils.ToastUtils;
import com.ll.fishreader.widget.adapter.BaseRecyclerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The chapter list of the book given by the String extra "bookId".
 */
public class BookDetailCatalogueActivity extends BaseRxActivity {
    private String mBookId;
    private BaseRecyclerAdapter<Chapter> mAdapter;

    @Override
    protected int getContentId() {
        return R.layout.activity_book_detail_catalogue;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Null when the extra is missing; the request then goes out without book_id.
        mBookId = getIntent().getStringExtra("bookId");
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Every row uses a CatalogueHolder; viewType is ignored.
        mAdapter = new BaseRecyclerAdapter<Chapter>() {
            @Override
            protected BaseItemViewHolder<Chapter> createViewHolder(int viewType) {
                return new CatalogueHolder();
            }
        };
        RecyclerView list = findViewById(R.id.book_detail_catalogue_rv);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        findViewById(R.id.book_detail_catalogue_back_iv).setOnClickListener(v -> finish());
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // Source, order and chapter id are all null, so only book_id reaches the request. A null
        // chapter list from map raises an error in RxJava 2 and ends in the same network-error
        // toast as a failed request. The subscription is handed to addDisposable.
        addDisposable(BookDetailRepository.getInstance()
                .getBookChapter(mBookId, null, null, null)
                .map(BookChapterInfo::getChapters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAdapter::refreshItems, throwable -> ToastUtils.show("网络错误，请检查网络！")));
    }
}
