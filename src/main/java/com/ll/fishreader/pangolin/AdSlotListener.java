/*
 * Ad slot callbacks: reports bound template names and visibility changes, and supplies a possibly
 * null ad bean.
 */
package com.ll.fishreader.pangolin;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

public interface AdSlotListener {
  void onTemplatesBound(@NonNull List<String> bindViews);

  @Nullable
  NativeAdBean getAdBean();

  void onVisibilityChanged();
}
