/*
 * Supplies banner pages to a ViewPager from a list of templates. Each page is a container that
 * ContainerFactory builds from the template's container id and that is then bound to the template.
 * Containers are remembered by local unique id through weak references, so a live page can be
 * found again without being kept in memory.
 */
package com.ll.fishreader.modulation.view.support;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.view.ContainerFactory;
import com.ll.fishreader.modulation.view.base.ContainerBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModularizedBannerPageAdapter extends PagerAdapter {

  private List<TemplateBase> data = new ArrayList<>();
  private Context context;
  /**
   * A later page with the same id replaces the earlier entry, and an entry turns empty once its
   * container is garbage-collected.
   */
  private Map<String, WeakReference<ContainerBase>> containerBaseMap = new HashMap<>();

  public ModularizedBannerPageAdapter(Context context) {
    this.context = context;
  }

  @Override
  public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
    // The object handed back by instantiateItem is the page's container; its view is removed.
    container.removeView(((ContainerBase) object).getItemView());
  }

  /**
   * Returns null both for an unknown id and for a container that has already been collected.
   */
  @Nullable
  public ContainerBase getContainerBase(String uniqueKey) {
    WeakReference<ContainerBase> baseWeakReference = containerBaseMap.get(uniqueKey);
    if (baseWeakReference == null) {
      return null;
    } else {
      return baseWeakReference.get();
    }
  }

  @Override
  public int getCount() {
    return data == null ? 0 : data.size();
  }

  public List<TemplateBase> getData() {
    return data;
  }

  @Override
  public int getItemPosition(@NonNull Object object) {
    if (data != null && object instanceof ContainerBase) {
      // Gives the template's current index in the data list, so the pager can place the page after
      // the list changes; a template no longer in the list drops its page.
      int index = data.indexOf(((ContainerBase) object).getTemplate());
      return index >= 0 ? index : POSITION_NONE;
    }
    return super.getItemPosition(object);
  }

  @NonNull
  @Override
  public Object instantiateItem(@NonNull ViewGroup container, int position) {
    // The container type comes from the template's container id, so each page may use a different
    // view class.
    TemplateBase itemBase = data.get(position);
    ContainerBase containerBase = ContainerFactory.buildAndInflate(context, itemBase.getContainerId());
    if (containerBase == null) {
      return null;
    }
    containerBase.onBind(itemBase, position);
    // The view is added only while it has no parent, because addView throws for a view that is
    // already attached.
    if (containerBase.getItemView().getParent() == null) {
      container.addView(containerBase.getItemView());
    }
    containerBaseMap.put(itemBase.getLocalUniqueId(), new WeakReference<ContainerBase>(containerBase));
    return containerBase;
  }

  @Override
  public boolean isViewFromObject(@NonNull View view, Object object) {
    // Pages are identified by their container's item view; instantiateItem returns the container.
    return object instanceof ContainerBase && view == ((ContainerBase) object).getItemView();
  }

  /**
   * Binds the selected template again to its existing container at the same position; a position
   * past the list end or a container that is gone is ignored.
   */
  public void onPageSelected(int position) {
    if (data == null || position >= data.size()) {
      return;
    }
    TemplateBase templateBase = data.get(position);
    WeakReference<ContainerBase> baseWeakReference = containerBaseMap.get(templateBase.getLocalUniqueId());
    if (baseWeakReference == null || baseWeakReference.get() == null) {
      return;
    }
    baseWeakReference.get().onBind(templateBase, position);
  }

  public void setData(List<TemplateBase> data) {
    this.data = data;
  }
}
