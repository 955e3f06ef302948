/*
 * Keeps the raw data object from Gson and parses it lazily. getTemplateList hands the cards array
 * to TemplateFactory. getActivityList maps each activity to a subclass through typeOf and
 * deserializes it. Both results are cached in transient fields, which Gson skips, so a second call
 * returns the same list. Neither getter synchronizes.
 */
package com.ll.fishreader.modulation.model.bean.packages;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.ll.fishreader.modulation.model.bean.activity.AbstractActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.modulation.model.bean.activity.RecommendFloatWidgetActivity;
import com.ll.fishreader.modulation.protocol.TemplateFactory;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of /Book/home: {"data":{"cards":[card...],"activities":[{"type":...}...]}}. Cards are
 * parsed by TemplateFactory, activities by their "type" (new_user_gift, recommend_float_widget,
 * new_user_read_gift; others are skipped).
 */
public class ModulationIndexPackage {
    @SerializedName("data")
    private JsonObject data;

    private transient List<TemplateBase> templateList;
    private transient List<AbstractActivity> activityList;

    /**
     * Parsed once; the list may be changed in place (the loader's filters do so).
     */
    public List<TemplateBase> getTemplateList() {
        if (templateList == null) {
            // A missing or non-array cards entry gives an empty list, never null.
            JsonArray cards = getArray("cards");
            templateList = new ArrayList<>();
            if (cards != null) {
                // The array is serialized back to JSON text, since TemplateFactory.parseCard takes
                // a string.
                templateList.addAll(TemplateFactory.parseCard(cards.toString()));
            }
        }
        return templateList;
    }

    public List<AbstractActivity> getActivityList() {
        if (activityList == null) {
            activityList = new ArrayList<>();
            JsonArray activities = getArray("activities");
            if (activities != null) {
                // Each element is deserialized straight from its JsonElement into the chosen
                // class.
                Gson gson = new Gson();
                for (JsonElement e : activities) {
                    // Elements that are not objects, and unknown or missing types, are skipped, so
                    // the list holds only known subclasses.
                    Class<? extends AbstractActivity> type = e.isJsonObject() ? typeOf(e.getAsJsonObject()) : null;
                    if (type != null) {
                        activityList.add(gson.fromJson(e, type));
                    }
                }
            }
        }
        return activityList;
    }

    private JsonArray getArray(String key) {
        // Null when data is absent, the key is missing or the value is not an array; both callers
        // treat null as empty.
        if (data == null || !data.has(key) || !data.get(key).isJsonArray()) {
            return null;
        }
        return data.getAsJsonArray(key);
    }

    private static Class<? extends AbstractActivity> typeOf(JsonObject activity) {
        // A missing type reads as an empty string, which falls to the default case and is skipped.
        String type = activity.has("type") ? activity.get("type").getAsString() : "";
        switch (type) {
            case "new_user_gift":
                return NewUserGiftActivity.class;
            case "recommend_float_widget":
                return RecommendFloatWidgetActivity.class;
            case "new_user_read_gift":
                return NewUserReadGiftActivity.class;
            default:
                return null;
        }
    }
}
