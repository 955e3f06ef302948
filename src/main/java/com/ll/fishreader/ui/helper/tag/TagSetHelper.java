/*
 * Toggles one id in a caller-owned set of selected tag ids. SelectionLimiter.canSelect is asked
 * first, so a refused toggle leaves the set untouched.
 */
package com.ll.fishreader.ui.helper.tag;

import com.ll.fishreader.ui.limit.SelectionLimiter;

import java.util.Set;

/**
 * Toggles a tag id in a selection, within the limits of SelectionLimiter.
 */
public class TagSetHelper {

    /**
     * Removes a selected id or adds a new one. Returns false, leaving the set unchanged, when the
     * limiter refuses.
     */
    public static boolean toggle(Set<Integer> selected, int id) {
        if (!SelectionLimiter.canSelect(selected, id)) {
            return false;
        }
        // Set.remove returns false when the id was absent, so one call both deselects and detects
        // a new id: toggling 5 in {3,5} gives {3}, and in {3} gives {3,5}.
        if (!selected.remove(id)) {
            selected.add(id);
        }
        return true;
    }
}
