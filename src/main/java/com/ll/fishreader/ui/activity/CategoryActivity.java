/*
 * Shows the book store's categories in a three-column grid and opens a category's book list on
 * tap. initWidget builds the adapter over mTags. processLogic fetches the categories on an IO
 * thread, and showCategories, run on the main thread, refills mTags and redraws the grid. A failed
 * fetch is ignored, leaving the grid empty.
 */
package com.ll.fishreader.ui.activity;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.bookstore.activity.CategorySubActivity;
import com.ll.fishreader.bookstore.category.data.BookStoreRepository;
import com.ll.fishreader.bookstore.data.bean.CategoryTag;
import com.ll.fishreader.model.bean.store.BookCategory;
import com.ll.fishreader.ui.base.BaseRxActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Category screen: the male then the female categories of /Rank/getBookCategory; a tap opens the
 * category's book list.
 */
public class CategoryActivity extends BaseRxActivity {
    /**
     * Rows of the grid, male tags first, then female; only showCategories changes it, always
     * followed by a notify.
     */
    private final List<CategoryTag> mTags = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    @Override
    protected int getContentId() {
        return R.layout.activity_category;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.category_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.category_list);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_category, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                CategoryTag tag = mTags.get(position);
                ((TextView) holder.itemView).setText(tag.getName());
                // The tag is captured at each bind, so a recycled row opens the category it shows
                // now.
                holder.itemView.setOnClickListener(v ->
                        CategorySubActivity.start(CategoryActivity.this, tag.getId(), tag.getName()));
            }

            @Override
            public int getItemCount() {
                return mTags.size();
            }
        };
        list.setAdapter(mAdapter);
    }

    @Override
    protected void processLogic() {
        addDisposable(BookStoreRepository.getInstance().fetchCategories()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCategories, e -> { }));
    }

    private void showCategories(BookCategory category) {
        // Cleared first so a second reply replaces the list rather than doubling it; a side that
        // is null adds nothing.
        mTags.clear();
        if (category.getMale() != null) {
            mTags.addAll(category.getMale());
        }
        if (category.getFemale() != null) {
            mTags.addAll(category.getFemale());
        }
        mAdapter.notifyDataSetChanged();
    }
}
