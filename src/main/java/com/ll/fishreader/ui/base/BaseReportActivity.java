/*
 * Reports page analytics for an activity. Each onResume records the page as current and counts a
 * show event, and each onPause counts a time event carrying the resume and pause timestamps and
 * records the page as last. The page name comes from getCurPageName, or failing that from
 * ReportUtils.sPageMap keyed by class name. Without a name, no event is sent and the shared page
 * fields are left unchanged. Subclasses add attributes through the append hooks.
 */
package com.ll.fishreader.ui.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ll.fishreader.App;
import com.ll.fishreader.utils.ReportUtils;

import java.util.HashMap;

public class BaseReportActivity extends BaseActivity {
  private long mEnterTime = 0L;

  @Nullable
  private String getCurPageNameCompat() {
    String pageName = getCurPageName();

    if (TextUtils.isEmpty(pageName)) {
      pageName = ReportUtils.sPageMap.get(getClass().getName());
    }

    return pageName;
  }

  private String getShowEventKey() {
    final String name = getCurPageNameCompat();
    if (name != null) {
      // For a page named "shelf" the key is "shelf_all_0_show"; an empty key tells countShow to
      // skip reporting.
      return String.format("%s%s", name, "_all_0_show");
    } else {
      return "";
    }
  }

  private String getShowTimeEventKey() {
    final String name = getCurPageNameCompat();
    if (name != null) {
      return String.format("%s%s", name, "_all_0_time");
    } else {
      return "";
    }
  }

  protected void appendCountShowAttrs(@NonNull HashMap<String, String> params) {}

  protected void appendCountShowTimeAttrs(@NonNull HashMap<String, String> params) {}

  protected void appendReportParams(@NonNull HashMap<String, String> params) {}

  protected void countShow() {
    if (!TextUtils.isEmpty(getShowEventKey())) {
      HashMap<String, String> params = new HashMap<>();
      appendReportParams(params);
      appendCountShowAttrs(params);
      ReportUtils.count(App.getContext(), getShowEventKey(), params);
    }
  }

  protected void countShowTime(long mEnterTime) {
    if (!TextUtils.isEmpty(getShowTimeEventKey())) {
      HashMap<String, String> params = new HashMap<>();

      params.put("enter_time", String.valueOf(mEnterTime));
      params.put("end_time", String.valueOf(System.currentTimeMillis()));
      appendReportParams(params);
      appendCountShowTimeAttrs(params);

      ReportUtils.count(App.getContext(), getShowTimeEventKey(), params);
    }
  }

  protected String getCurPageName() {
    return null;
  }

  @Override
  protected void onPause() {
    super.onPause();
    ReportUtils.onPause(this);

    // mEnterTime was set by the preceding onResume, so the event spans from that resume to now, in
    // milliseconds.
    countShowTime(mEnterTime);
    final String name = getCurPageNameCompat();
    if (name != null) ReportUtils.sLastPage = name;

    Log.e("Report", "BaseReportActivity exit mEnterTime : " + mEnterTime +
        " currentTime : " + System.currentTimeMillis());
  }

  @Override
  protected void onResume() {
    super.onResume();
    ReportUtils.onResume(this);

    final String name = getCurPageNameCompat();
    if (name != null) ReportUtils.sCurrPage = name;

    countShow();
    mEnterTime = System.currentTimeMillis();

    Log.e("Report", "BaseReportActivity show currPage : " + ReportUtils.sCurrPage +
        "  lastPage : " + ReportUtils.sLastPage);
  }
}
