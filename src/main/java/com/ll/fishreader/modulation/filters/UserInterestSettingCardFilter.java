/*
 * Removes every TemplateCard7121 from the template list once the preference user_interest_tag_set
 * is true; when the flag is false or missing, the list is left untouched.
 */
package com.ll.fishreader.modulation.filters;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.impl.TemplateCard7121;
import com.ll.fishreader.utils.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

public class UserInterestSettingCardFilter implements ITemplateBaseFilter {
    @Override
    public void processFilter(@NonNull List<TemplateBase> list) {
        if (PreferenceUtils.getInstance().getBoolean("user_interest_tag_set", false)) {
            Iterator<TemplateBase> iterator = list.iterator();
            while (iterator.hasNext()) {
                TemplateBase templateBase = iterator.next();
                if (templateBase instanceof TemplateCard7121) {
                    // Removal goes through the iterator, so the list can change during the walk
                    // without a ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
    }
}
