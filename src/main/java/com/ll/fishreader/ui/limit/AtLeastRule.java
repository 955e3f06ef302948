/*
 * Used when exactly one item is selected: removing it shows the at-least toast and returns true,
 * while onAdd comes from CountRule.
 */
package com.ll.fishreader.ui.limit;

import com.ll.fishreader.R;
import com.ll.fishreader.utils.ToastUtils;

/**
 * 移除已选项时弹出至少选择的提示。
 */

class AtLeastRule extends CountRule {
  @Override
  protected boolean onRemove(Integer index) {
    ToastUtils.show(R.string.preference_at_least_toast);
    return true;
  }
}
