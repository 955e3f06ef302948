/*
 * Helpers for the TT ad SDK. Two reflective readers pull a "pricing" value from an ad object's
 * internal data and scale it by 100, and a view-tree walker collects the click views for Draw ads.
 */
package com.ak.torch.plcsjsdk.util;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.video.nativevideo.NativeDrawVideoTsView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CSJAdReflectUtil {
    /**
     * 通过反射读取广告数据中的 pricing，乘以 100 返回，失败返回 -1
     */
    public static int getFeedPricing(Object ad) {
        int pricing = -1;

        try {
            // The field is looked up on the named class, not on the runtime class of ad, so ad
            // must be an instance of that class; otherwise get throws and -1 is returned.
            Field outerField = ad.getClass().getClassLoader().loadClass("com.bytedance.sdk.openadsdk.core.e.a").getDeclaredField("c");
            outerField.setAccessible(true);
            Object inner = outerField.get(ad);
            Field dataField = inner.getClass().getDeclaredField("p");
            dataField.setAccessible(true);
            // A null field value becomes the text "null", which is not a JSON object, so parsing
            // throws and -1 comes back.
            JSONObject data = new JSONObject(String.valueOf(dataField.get(inner)));
            pricing = data.optInt("pricing", -1);
            if (pricing != -1) {
                // Example: a pricing of 25 becomes 2500, while a missing key keeps -1 unscaled.
                pricing *= 100;
            }
        } catch (Throwable ignored) {
            ;
        }

        return pricing;
    }

    /**
     * Depth-first list of descendants, each parent before its children. A Draw video view is
     * listed but not entered, and its group's walk ends there. A view that is not a ViewGroup
     * gives an empty list.
     */
    public static List<View> collectChildViews(View view) {
        ArrayList<View> viewList = new ArrayList<>();
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int index = 0; index < viewGroup.getChildCount(); ++index) {
                View child = viewGroup.getChildAt(index);
                viewList.add(child);
                if (child instanceof ViewGroup) {
                    // 遇到穿山甲 Draw 视频视图时停止遍历
                    if (child instanceof NativeDrawVideoTsView) {
                        // Example: a group holding A, the video view V and then B yields only A
                        // and V. A walk in an enclosing group still carries on after it.
                        return viewList;
                    }

                    viewList.addAll(collectChildViews(child));
                }
            }
        }

        return viewList;
    }

    /**
     * 通过反射读取视频广告数据中的 pricing，乘以 100 返回，失败返回 -1
     */
    public static int getVideoPricing(Object ad) {
        int pricing = -1;

        try {
            // Uses the same steps as getFeedPricing, but reads a different class and outer field.
            Field outerField = ad.getClass().getClassLoader().loadClass("com.bytedance.sdk.openadsdk.core.video.b.f").getDeclaredField("b");
            outerField.setAccessible(true);
            Object inner = outerField.get(ad);
            Field dataField = inner.getClass().getDeclaredField("p");
            dataField.setAccessible(true);
            JSONObject data = new JSONObject(String.valueOf(dataField.get(inner)));
            pricing = data.optInt("pricing", -1);
            if (pricing != -1) {
                pricing *= 100;
            }
        } catch (Throwable ignored) {
            ;
        }

        return pricing;
    }
}
