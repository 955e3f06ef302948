/*
 * Backs a RecyclerView of modulation card templates. refreshTemplateList replaces the rows and
 * insertTemplateList appends to them. getItemViewType maps each card's container id to a small
 * integer, and onCreateViewHolder builds the container for that id. Visibility reaches the cards
 * two ways: bind-time copies of mVisibleToUser onto each template, and an RxBus post keyed by this
 * adapter's hash code, so cards that are already bound hear later changes. The constructor
 * subscribes to OperateCardEvent at once, so release must be called to end that subscription.
 */
package com.ll.fishreader.bookstore.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.modulation.event.OnAdapterStateChangeEvent;
import com.ll.fishreader.modulation.event.OperateCardEvent;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * Shows a list of modulation card templates, one container (built by ContainerFactory from the
 * card's container id) per row. Visibility changes reach the cards as OnAdapterStateChangeEvent
 * posted with this adapter's hash code; OperateCardEvent REMOVE drops cards by template id.
 */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ContainerHolder> {
    private final List<TemplateBase> mTemplates = new ArrayList<>();
    /** View type = index of the container id in this list. */
    private final List<String> mContainerIds = new ArrayList<>();
    /**
     * Holds the last visibility hint; it is copied onto each template at bind time so cards bound
     * later agree with cards already shown.
     */
    private boolean mVisibleToUser = false;
    private Disposable mOperateDisposable;

    public TemplateAdapter() {
        // The empty error consumer keeps RxJava from throwing OnErrorNotImplementedException, but
        // an error still ends the subscription and no later REMOVE is heard.
        mOperateDisposable = RxBus.getInstance().observeType(OperateCardEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onOperateCard, e -> {
                });
    }

    public void refreshTemplateList(List<TemplateBase> list) {
        // A null list empties the screen instead of failing, and the whole data set is redrawn.
        mTemplates.clear();
        if (list != null) {
            mTemplates.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void insertTemplateList(List<TemplateBase> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // start is read before addAll so exactly the new rows are notified: 10 rows plus a page of
        // 5 gives notifyItemRangeInserted(10, 5). An empty or null page returns above without any
        // notification.
        int start = mTemplates.size();
        mTemplates.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    public void setUserVisibleHint(boolean visibleToUser) {
        mVisibleToUser = visibleToUser;
        // Templates already in the list get the flag directly; the bus post below reaches
        // containers listening on this adapter's hash code.
        for (TemplateBase template : mTemplates) {
            template.setLocalIsVisibleToUser(visibleToUser);
        }
        // The key must be the same hashCode that onBindViewHolder stores through
        // setLocalAdapterHashCode, or bound cards miss the change.
        RxBus.getInstance().post(hashCode(), new OnAdapterStateChangeEvent(visibleToUser));
    }

    /**
     * Stops the cards (hidden) and the card-operation subscription.
     */
    public void release() {
        // Posts the hidden state before disposing, so listeners hear it even while the adapter is
        // torn down.
        setUserVisibleHint(false);
        if (mOperateDisposable != null) {
            mOperateDisposable.dispose();
            mOperateDisposable = null;
        }
    }

    private void onOperateCard(OperateCardEvent event) {
        if (event.getOperation() != OperateCardEvent.REMOVE) {
            return;
        }
        boolean removed = false;
        Iterator<TemplateBase> iterator = mTemplates.iterator();
        while (iterator.hasNext()) {
            TemplateBase template = iterator.next();
            // Null template ids never match, and every card with the event's id is removed, not
            // only the first.
            if (template.getTemplateId() != null && template.getTemplateId().equals(event.getTemplateId())) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            // Uses a full redraw instead of per-item removal, since the removed rows may sit at
            // scattered positions.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // View types are handed out lazily in order of first appearance: rows with containers A,
        // B, A get types 0, 1, 0. The list only grows, so a type keeps its meaning across
        // refreshes.
        String containerId = mTemplates.get(position).getContainerId();
        int type = mContainerIds.indexOf(containerId);
        if (type < 0) {
            mContainerIds.add(containerId);
            type = mContainerIds.size() - 1;
        }
        return type;
    }

    @NonNull
    @Override
    public ContainerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is an index produced by getItemViewType, so mContainerIds already holds it.
        ContainerBase container = ContainerFactory.buildAndInflate(parent.getContext(), mContainerIds.get(viewType));
        // A card without a container takes no space.
        View itemView = container != null ? container.getItemView() : new View(parent.getContext());
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                container != null ? ViewGroup.LayoutParams.WRAP_CONTENT : 0));
        return new ContainerHolder(itemView, container);
    }

    @Override
    public void onBindViewHolder(@NonNull ContainerHolder holder, int position) {
        TemplateBase template = mTemplates.get(position);
        // Stamps this adapter's identity on the card so it listens to this adapter's visibility
        // posts.
        template.setLocalAdapterHashCode(hashCode());
        template.setLocalIsVisibleToUser(mVisibleToUser);
        if (holder.container != null) {
            holder.container.onBind(template, position);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ContainerHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The adapter position can be NO_POSITION (-1) or out of range after a removal, so it is
        // bounds-checked before indexing mTemplates.
        int position = holder.getAdapterPosition();
        if (holder.container != null && position >= 0 && position < mTemplates.size()) {
            holder.container.onViewAttachedToWindow(mTemplates.get(position));
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ContainerHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.container != null) {
            holder.container.onViewDetachedFromWindow();
        }
    }

    @Override
    public int getItemCount() {
        return mTemplates.size();
    }

    static class ContainerHolder extends RecyclerView.ViewHolder {
        final ContainerBase container;

        ContainerHolder(View itemView, ContainerBase container) {
            super(itemView);
            this.container = container;
        }
    }
}
