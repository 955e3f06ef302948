/*
 * Turns a list of lucky-draw tiers into rows, each holding its reached flag and remaining minutes,
 * and reports the tapped Item with its position. The two setData forms differ in how they work out
 * the minutes. One gives a single countdown to the tier at the stored level. The other subtracts
 * the read duration from every tier and replaces the level.
 */
package com.ll.fishreader.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.LuckyDrawBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's lucky-draw tiers in a row: each shows its reward and whether it is reached.
 */
public class LuckyCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(Item item, int position);
    }

    /**
     * One tier with its state: reached tiers (index below the level) show as done, the others
     * show the minutes still to read.
     */
    public static class Item {
        public LuckyDrawBean.Tier tier;
        public boolean reached;
        /**
         * Zero means no countdown is shown.
         */
        public int minutesLeft;
    }

    private final Context mContext;
    private final List<Item> mItems = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Number of tiers already reached; the first setData uses it and the second replaces it.
     */
    private int mLevel;

    public LuckyCategoryAdapter(Context context, int level) {
        mContext = context;
        mLevel = level;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * countdown is the minutes left to the next tier (the one at the current level).
     */
    public void setData(List<LuckyDrawBean.Tier> tiers, int countdown) {
        mItems.clear();
        if (tiers != null) {
            for (int i = 0; i < tiers.size(); i++) {
                Item item = new Item();
                item.tier = tiers.get(i);
                item.reached = i < mLevel;
                // Only the tier at the level gets the countdown; later ones stay at 0 and show no
                // minutes. With level 1 and countdown 7, tier 0 is reached, tier 1 shows 7 minutes
                // and tier 2 shows nothing.
                item.minutesLeft = i == mLevel ? countdown : 0;
                mItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<LuckyDrawBean.Tier> tiers, int readDuration, int level) {
        mLevel = level;
        mItems.clear();
        if (tiers != null) {
            for (int i = 0; i < tiers.size(); i++) {
                Item item = new Item();
                item.tier = tiers.get(i);
                item.reached = i < level;
                // Clamped at zero: a 30-minute tier with 12 minutes read leaves 18, and with 40
                // minutes read it leaves 0.
                item.minutesLeft = Math.max(0, item.tier.getMinutes() - readDuration);
                mItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lucky_category, parent, false);
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mListener != null && pos != RecyclerView.NO_POSITION) {
                // The Item at the click-time position is passed, so the listener sees the row's
                // current data.
                mListener.onItemClick(mItems.get(pos), pos);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item item = mItems.get(position);
        TextView view = (TextView) holder.itemView;
        // Reached takes precedence over minutes; an unreached tier with no minutes left shows an
        // empty second line.
        String state = item.reached ? "已达成" : (item.minutesLeft > 0 ? "还差" + item.minutesLeft + "分钟" : "");
        view.setText(item.tier.getMinutes() + "分钟 " + item.tier.getRewardText() + "\n" + state);
        // Reached rows are marked selected, so state-dependent drawables can tell them apart.
        view.setSelected(item.reached);
    }
}
