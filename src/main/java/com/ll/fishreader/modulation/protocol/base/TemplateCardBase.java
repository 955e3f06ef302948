/*
 * Base for card templates, the top level of the tree. Its parse reads the common card fields and
 * hands the card_attr object to the subclass's parseCardAttr. It then has TemplateFactory build
 * the child items with this card as parent, and gives the card a random unique id. Subclasses
 * supply parseCardAttr.
 */
package com.ll.fishreader.modulation.protocol.base;

import android.support.annotation.NonNull;

import com.ll.fishreader.modulation.protocol.TemplateFactory;

import java.util.UUID;

import org.json.JSONObject;

public abstract class TemplateCardBase extends TemplateBase {

    protected int cardType;

    /**
     * 最小容量
     */
    protected int minCapacity;

    /**
     * 最大容量
     */
    protected int maxCapacity;

    protected CardAttr cardAttr;

    /**
     * 卡片是否显示底部分割线
     */
    protected boolean showBottomDivider = true;

    @Override
    public TemplateBase parse(String templateId, String containerId, TemplateBase parent, JSONObject jsonObject) {
        // Runs first so stat is filled; parseStat accepts a null object.
        super.parse(templateId, containerId, parent, jsonObject);

        if (null == jsonObject) {
            // Returning null makes TemplateFactory drop this card from its result.
            return null;
        }

        this.templateId = templateId;
        this.containerId = containerId;
        // Must be set before parseItem below, because each item's template id is built from
        // getCardType.
        this.cardType = jsonObject.optInt("card_type");
        this.minCapacity = jsonObject.optInt("min_capacity");
        this.maxCapacity = jsonObject.optInt("max_capacity");
        JSONObject cardAttrJson = jsonObject.optJSONObject("card_attr");
        // A CardAttr is created even when card_attr is absent; in that case create receives null.
        this.cardAttr = new CardAttr().create(cardAttrJson);
        // The divider stays shown when the key is missing.
        this.showBottomDivider = jsonObject.optBoolean("show_bottom_divider", true);

        // The subclass hook only runs with a real object, matching its @NonNull parameter. Its
        // boolean result is not used here.
        if (null != cardAttrJson) {
            parseCardAttr(cardAttrJson);
        }

        this.parent = parent;
        // A missing items array gives an empty list rather than null.
        this.items = TemplateFactory.parseItem(jsonObject.optJSONArray("items"), this);
        // A new UUID is made on each parse, so parsing the same JSON twice gives two distinct ids.
        this.localUniqueId = UUID.randomUUID().toString();

        return this;
    }

    protected abstract boolean parseCardAttr(@NonNull JSONObject cardAttr);

    public boolean isShowBottomDivider() {
        return showBottomDivider;
    }

    public void setShowBottomDivider(boolean showBottomDivider) {
        this.showBottomDivider = showBottomDivider;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getMinCapacity() {
        return minCapacity;
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    public CardAttr getCardAttr() {
        return cardAttr;
    }

    public void setCardAttr(CardAttr cardAttr) {
        this.cardAttr = cardAttr;
    }
}
