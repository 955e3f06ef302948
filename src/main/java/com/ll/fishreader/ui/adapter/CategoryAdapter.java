/*
 * Backs the reader's chapter list. refreshItems replaces the chapters, setChapter moves the
 * highlight and setNightMode switches the text colours, and each of them redraws every row. A
 * click reports the row's current position to the registered listener.
 */
package com.ll.fishreader.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.widget.page.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's chapter list; the current chapter is highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<Book> mItems = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Position of the highlighted row; it is not checked against the list size, so a value outside
     * it highlights nothing.
     */
    private int mChapter = 0;
    private boolean mNightMode = false;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Items are copied in, so later changes to the caller's list do not show until the next
     * refresh.
     */
    public void refreshItems(List<Book> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void setChapter(int chapter) {
        mChapter = chapter;
        notifyDataSetChanged();
    }

    public int getChapter() {
        return mChapter;
    }

    public void setNightMode(boolean nightMode) {
        mNightMode = nightMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_category, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            // The position is read at click time, so it stays right after rows move; a click is
            // dropped when it is NO_POSITION during a pending update or when no listener is set.
            int pos = holder.getAdapterPosition();
            if (mListener != null && pos != RecyclerView.NO_POSITION) {
                mListener.onItemClick(pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(mItems.get(position).getTitle());
        // The current chapter is always accent-coloured; other rows use light text at night and
        // dark text by day.
        int color = position == mChapter ? R.color.common_accent
                : (mNightMode ? R.color.common_text_light : R.color.common_text_dark);
        view.setTextColor(ContextCompat.getColor(view.getContext(), color));
    }
}
