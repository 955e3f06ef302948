/*
 * Flattens groups of interest tags into one list of rows for a grid RecyclerView. addGroup appends
 * a title row and then one row per tag, and getItemViewType tells the two apart by whether the row
 * has a bean. bindLayoutManager makes title rows span the whole grid. Every tag row of a group
 * holds the same selection set the caller passed, so the caller's click listener changes the
 * selection by editing that set and returning true; the row is then rebound and reads the set
 * again. Call bindLayoutManager with the grid the adapter is shown in, or titles take only one
 * cell.
 */
package com.ll.fishreader.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.BookSortBean;
import com.ll.fishreader.widget.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Interest tags in groups: each group is a full-width title row followed by its tags, one grid
 * cell each. A tag's view carries its BookSortBean as tag and is selected while its id is in the
 * group's selection set.
 */
public class PreferenceTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types. A row is a title exactly when its bean is null.
     */
    private static final int TYPE_GROUP = 0;
    private static final int TYPE_TAG = 1;

    public interface OnItemClickListener {
        /**
         * Returns true when the click changed the selection, so the row is redrawn.
         */
        boolean onItemClick(View view, int position);
    }

    /**
     * One row: a group title (bean null) or a tag.
     */
    private static class Row {
        String title;
        BookSortBean bean;
        /**
         * Shared by reference with the caller and with every other tag row of the same group. It
         * is null on title rows.
         */
        Set<Integer> selected;
    }

    private final Context mContext;
    private final List<Row> mRows = new ArrayList<>();
    private OnItemClickListener mListener;

    public PreferenceTagAdapter(Context context) {
        mContext = context;
    }

    /**
     * Title rows span the whole grid.
     */
    public void bindLayoutManager(GridLayoutManager manager) {
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, a group of four tags lays out as a full-width title,
                // then a line of three tags, then a line of one.
                return getItemViewType(position) == TYPE_GROUP ? manager.getSpanCount() : 1;
            }
        });
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return new SpaceItemDecoration(6, 6, 6, 6);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Appends a title row and the group's tags. groupKey names the group for callers; the rows
     * keep no other use of it.
     */
    public void addGroup(String title, List<BookSortBean> tags, String groupKey, Set<Integer> selected) {
        Row head = new Row();
        head.title = title;
        mRows.add(head);
        // A null tag list still leaves the title row in place.
        if (tags == null) {
            return;
        }
        for (BookSortBean bean : tags) {
            Row row = new Row();
            row.title = bean.getName();
            row.bean = bean;
            row.selected = selected;
            mRows.add(row);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position).bean == null ? TYPE_GROUP : TYPE_TAG;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_GROUP ? R.layout.item_preference_group : R.layout.item_preference_tag;
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        if (viewType == TYPE_TAG) {
            view.setOnClickListener(v -> {
                // The position is read at click time, not when the holder is made, because the
                // holder is reused for other rows. NO_POSITION covers a click while the row is
                // being removed or laid out.
                int pos = holder.getAdapterPosition();
                if (mListener != null && pos != RecyclerView.NO_POSITION && mListener.onItemClick(v, pos)) {
                    notifyItemChanged(pos);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Row row = mRows.get(position);
        // Both item layouts must have a TextView as their root for this cast to hold.
        TextView view = (TextView) holder.itemView;
        view.setText(row.title);
        if (row.bean == null) {
            // Title rows get no tag and no selected state. They never share holders with tag rows,
            // because the view types differ.
            return;
        }
        view.setTag(row.bean);
        // Selection is looked up by id in the group's set on every bind, so after
        // notifyItemChanged the view follows whatever the listener put in the set.
        view.setSelected(row.selected.contains(row.bean.getId()));
    }
}
