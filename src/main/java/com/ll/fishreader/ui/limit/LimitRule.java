/*
 * Decides whether tapping an index is allowed, dispatching to onRemove when the index is already
 * selected and to onAdd otherwise.
 */
package com.ll.fishreader.ui.limit;

import java.util.Set;

abstract class LimitRule {
  Set<Integer> selected;

  final boolean check(Set<Integer> selected, Integer index) {
    // Stored so the hooks can read it; cached rule instances keep the last checked set.
    this.selected = selected;
    if (selected.contains(index)) {
      return onRemove(index);
    } else {
      return onAdd(index);
    }
  }

  protected abstract boolean onAdd(Integer index);

  protected abstract boolean onRemove(Integer index);
}
