/*
 * Used when five items are selected: adding a new one shows the at-most toast and returns false,
 * while onRemove comes from CountRule.
 */
package com.ll.fishreader.ui.limit;

import com.ll.fishreader.R;
import com.ll.fishreader.utils.ToastUtils;

/**
 * 添加新选项时弹出至多选择的提示。
 */

class AtMostRule extends CountRule {
  @Override
  protected boolean onAdd(Integer index) {
    ToastUtils.show(R.string.preference_at_most_toast);
    return false;
  }
}
