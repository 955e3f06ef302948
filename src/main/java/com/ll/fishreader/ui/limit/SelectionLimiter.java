/*
 * Picks a limit rule from the current selection size and lets it decide whether a tap on an index
 * is allowed, reusing one cached instance per rule class.
 */
package com.ll.fishreader.ui.limit;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SelectionLimiter {
  private final static Map<Class<? extends LimitRule>, LimitRule> ruleCache = new HashMap<>(4);

  /**
   * Creates each rule reflectively on first use; if that throws, the trace is printed and null is
   * returned.
   */
  private static <T extends LimitRule> LimitRule ruleOf(Class<T> tClass) {
    LimitRule rule = ruleCache.get(tClass);
    if (rule == null) {
      try {
        rule = tClass.newInstance();
        ruleCache.put(tClass, rule);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InstantiationException e) {
        e.printStackTrace();
      }
    }
    return rule;
  }

  public static boolean canSelect(@NonNull Set<Integer> selected, int index) {
    final int size = selected.size();

    Class<? extends LimitRule> rule = CountRule.class;
    // Example: a set of size 1 uses AtLeastRule, size 5 uses AtMostRule, and every other size uses
    // CountRule.
    switch (size) {
      case 1:
        rule = AtLeastRule.class;
        break;
      case 5:
        rule = AtMostRule.class;
        break;
    }

    return ruleOf(rule).check(selected, index);
  }
}
