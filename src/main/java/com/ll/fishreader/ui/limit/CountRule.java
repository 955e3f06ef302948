/*
 * A LimitRule that accepts every add and every remove of an index.
 */
package com.ll.fishreader.ui.limit;

/**
 * 不限制：添加和移除都允许。
 */
class CountRule extends LimitRule {
  @Override
  protected boolean onAdd(Integer index) {
    return true;
  }

  @Override
  protected boolean onRemove(Integer index) {
    return true;
  }
}
