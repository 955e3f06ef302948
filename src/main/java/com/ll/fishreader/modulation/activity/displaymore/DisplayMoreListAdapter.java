/*
 * Keeps its own copy of the book list and binds each row to a DisplayMoreListItemView built in
 * code. setBooks replaces the copy and redraws every row. Each bound row opens BookDetailActivity
 * for its own book.
 */
package com.ll.fishreader.modulation.activity.displaymore;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ll.fishreader.bookdetail.activity.BookDetailActivity;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.modulation.view.support.DisplayMoreListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Book rows of a list screen (the "more" list, search results); a tap opens the book's detail page.
 */
public class DisplayMoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Book> mBooks = new ArrayList<>();

    /**
     * Replaces the rows; null leaves the list empty.
     */
    public void setBooks(List<Book> books) {
        // The books are copied into the adapter's list, so later changes to the caller's list do
        // not show until setBooks is called again.
        mBooks.clear();
        if (books != null) {
            mBooks.addAll(books);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DisplayMoreListItemView view = new DisplayMoreListItemView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Book book = mBooks.get(position);
        ((DisplayMoreListItemView) holder.itemView).setBookDetailBean(book);
        // Set again on every bind, so a recycled view opens the book it now shows rather than the
        // one it held before.
        holder.itemView.setOnClickListener(v -> BookDetailActivity.launch(v.getContext(), book.getId()));
    }

    @Override
    public int getItemCount() {
        return mBooks.size();
    }
}
