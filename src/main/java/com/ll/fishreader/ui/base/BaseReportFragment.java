/*
 * Adds per-page show and stay-time analytics to a fragment, working both for plain fragments and
 * for pager pages that switch through setUserVisibleHint. A show is counted when the fragment
 * resumes while visible or becomes visible. A time event built from the stored enter time is sent
 * when it pauses or is hidden. The reported flag keeps the show count to one per visit, and
 * countShowTime clears it for the next visit. Page names resolve as in the activity counterpart,
 * and onPause and onDestroy also notify EventBuilder.
 */
package com.ll.fishreader.ui.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ll.fishreader.App;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

/**
 * 单类页面用计时器
 * 支持Fragment滑动统计
 */
public abstract class BaseReportFragment extends BaseFragment {
  private long enterTime = 0L;
  /**
   * Example: setUserVisibleHint(true) counts the show and sets this true, so the onResume that
   * follows skips its count but still restarts enterTime.
   */
  private boolean reported = false;

  private String getShowEventKey() {
    final String name = getCurPageNameCompat();
    if (name != null) {
      return String.format("%s%s", name, "_all_0_show");
    } else {
      return "";
    }
  }

  @Nullable
  private String getPageName() {
    return getCurPageNameCompat();
  }

  @Nullable
  private String getCurPageNameCompat() {
    String pageName = getCurPageName();

    if (TextUtils.isEmpty(pageName)) {
      pageName = ReportUtils.sPageMap.get(getClass().getName());
    }

    return pageName;
  }

  private String getShowTimeEventKey() {
    final String name = getCurPageNameCompat();
    if (name != null) {
      return String.format("%s%s", name, "_all_0_time");
    } else {
      return "";
    }
  }

  protected void countShow() {
    if (!TextUtils.isEmpty(getShowEventKey()) && !reported) {
      HashMap<String, String> params = new HashMap<>();
      appendReportParams(params);
      appendCountShowAttrs(params);
      ReportUtils.count(App.getContext(), getShowEventKey(), params);
      reported = true;
    }
  }

  protected String getCurPageName() {
    return null;
  }

  protected void countShowTime(long enterTime) {
    if (!TextUtils.isEmpty(getShowTimeEventKey())) {
      // Report params are appended after the time attributes, so on a shared key the value from
      // appendReportParams wins.
      HashMap<String, String> params = new HashMap<>(3);

      params.put("enter_time", String.valueOf(enterTime));
      params.put("end_time", String.valueOf(System.currentTimeMillis()));
      appendCountShowTimeAttrs(params);
      appendReportParams(params);
      ReportUtils.count(App.getContext(), getShowTimeEventKey(), params);

      reported = false;
    }
  }

  protected void appendCountShowAttrs(@NonNull HashMap<String, String> params) {}

  protected void appendCountShowTimeAttrs(@NonNull HashMap<String, String> params) {}

  protected void appendReportParams(@NonNull HashMap<String, String> params) {}

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBuilder.onPageDestroy(getPageName());
  }

  @Override
  public void onPause() {
    super.onPause();
    // Zero means no visit is being timed, so a fragment that was never shown sends no time event.
    if (getUserVisibleHint() && (enterTime != 0L)) {
      countShowTime(enterTime);

      final String name = getCurPageNameCompat();
      if (name != null) ReportUtils.sLastPage = name;

      EventBuilder.onPagePause(getPageName());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Only the page the user actually sees counts; a pager page resumed off-screen waits for
    // setUserVisibleHint(true).
    if (getUserVisibleHint()) {
      final String name = getCurPageNameCompat();
      if (name != null) ReportUtils.sCurrPage = name;

      countShow();
      enterTime = System.currentTimeMillis();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Becoming visible counts a show and restarts the timer. Becoming hidden reports time only if
    // a timer is running, and stops it.
    if (isVisibleToUser) {
      final String name = getCurPageNameCompat();
      if (name != null) ReportUtils.sCurrPage = name;

      countShow();
      enterTime = System.currentTimeMillis();
    } else if (enterTime != 0L) {
      countShowTime(enterTime);
      // Clearing the timer stops a later hide from reporting the same visit again.
      enterTime = 0L;

      final String name = getCurPageNameCompat();
      if (name != null) ReportUtils.sLastPage = name;
    }
  }
}
