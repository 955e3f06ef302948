/*
 * Builds template object trees from the server's card JSON. parseCard reads an array of cards and,
 * for each one, derives a template id and a container id from card_type with item type 0. The
 * private parse then looks up the class name, creates the object reflectively and calls its parse
 * method. A card's parse calls parseItem back with itself as parent, which builds each child's ids
 * from the parent's card type and the child's item_type. Cards or items that fail are left out, so
 * one bad entry does not fail the whole list.
 */
package com.ll.fishreader.modulation.protocol;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.modulation.protocol.base.TemplateBase;
import com.ll.fishreader.modulation.protocol.base.TemplateCardBase;
import com.ll.fishreader.modulation.utils.IdGenerator;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.ReflectUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFactory {

    /**
     * 根据template ID获取其模板对象
     * @param templateID template ID
     * @return 对应的模板对象, 如果ID不存在或解析失败，返回null
     */
    @Nullable
    private static TemplateBase parse(String templateID, String containerId, @Nullable TemplateBase parent, JSONObject item) {

        TemplateBase tmpl = null;
        String className;

        // Every failure is caught together. An unknown id gives a null class name, so
        // Class.forName throws. A missing class, constructor or parse method, or an exception
        // thrown inside parse, also ends here; the error is logged and null returned.
        try {
            className = TemplateDefine.ID_TO_CLASS_NAME.get(templateID);
            Class clazz = Class.forName(className);

            tmpl = (TemplateBase) clazz.getConstructor().newInstance();
            Method method = ReflectUtil.findMethod(tmpl, "parse", String.class,
                    String.class, TemplateBase.class, JSONObject.class);
            // The invoked parse may itself return null, as TemplateCardBase does for a null
            // object, so callers still check the result.
            tmpl = (TemplateBase) method.invoke(tmpl, templateID, containerId, parent, item);

        } catch (Exception e) {
            LogUtil.logError(e.toString());
            return null;
        }

        return tmpl;
    }

    /**
     * 解析卡片JSON数组
     * @return  解析成功的卡片列表，JSON解析失败时返回空列表
     */
    @NonNull
    public static List<TemplateBase> parseCard(@NonNull String jsonStr) {

        try {
            JSONArray cards = new JSONArray(jsonStr);
            List<TemplateBase> result = new ArrayList<>();

            //卡片
            for (int i = 0; i < cards.length(); i++) {
                // Each element is expected to be an object. card_type falls back to 0 when absent,
                // because optInt returns 0 for a missing key.
                JSONObject jsonObject = (JSONObject) cards.get(i);

                //卡片模板的item类型为0
                TemplateBase card = parse(IdGenerator.buildAppstoreTemplateId(jsonObject.optInt("card_type"), 0),
                                        IdGenerator.buildAppstoreContainerId(jsonObject.optInt("card_type"), 0), null,
                                        jsonObject);

                // A card whose template failed to load is skipped, so the result can be shorter
                // than the input array.
                if (null != card) {
                    result.add(card);
                }
            }

            return result;
        } catch (JSONException e) {
            // Malformed JSON or a failed element lookup discards any cards already parsed.
            LogUtil.logError(e.toString());
        }

        // Reached only after a JSONException. The empty list is immutable, so callers must not add
        // to it.
        return Collections.emptyList();
    }

    /**
     * @param items 从网络请求json包的items字段中获取
     * @param parent item的父模版
     */
    public static List<TemplateBase> parseItem(JSONArray items, TemplateBase parent) {

        // A card JSON without an items array arrives here as null from optJSONArray.
        if (null == items) {
            return Collections.emptyList();
        }

        JSONObject item;

        try {
            List<TemplateBase> result = new ArrayList<>();
            for (int j = 0; j < items.length(); j++) {
                item = items.getJSONObject(j);
                // item_type falls back to 0 when missing, the same item type used to build card
                // template ids.
                int itemType = item.optInt("item_type");
                // The parent is cast to TemplateCardBase to read its card type, so the card must
                // set cardType before calling here. A parent of another type throws
                // ClassCastException, which is caught below.
                TemplateBase itemTemp = parse(IdGenerator.buildAppstoreTemplateId(((TemplateCardBase)parent).getCardType(), itemType),
                        IdGenerator.buildAppstoreContainerId(((TemplateCardBase)parent).getCardType(), itemType),
                        parent, item);
                if (null != itemTemp) {
                    result.add(itemTemp);
                }
            }

            return result;
        } catch (Exception e) {
            // Any failure, including a non-object element, returns an empty list and drops items
            // already built.
            LogUtil.logError(e.toString());
        }

        return Collections.emptyList();
    }
}
