/*
 * Compares two templates, first by object identity and then by their local unique id.
 */
package com.ll.fishreader.modulation.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;

public class TemplateUtils {

    /**
     * Same object, or both carry the same non-empty local unique id.
     */
    public static boolean isSame(@Nullable TemplateBase a, @Nullable TemplateBase b) {
        if (a == b) {
            return true;
        }
        // A null or empty id on a never matches, even when b carries the same empty id. A null id
        // on b makes equals return false.
        if (a == null || b == null || TextUtils.isEmpty(a.getLocalUniqueId())) {
            return false;
        }
        return a.getLocalUniqueId().equals(b.getLocalUniqueId());
    }
}
