/*
 * Root of the template tree. Every card or item keeps its ids, a parent link, optional children,
 * local display state and a Stat record. The base parse only fills stat; subclasses override parse
 * to read their own fields and children, and they call this version first. The adapter hash and
 * visibility setters walk down the children, so setting them on a card reaches every nested item.
 */
package com.ll.fishreader.modulation.protocol.base;

import android.support.annotation.Nullable;

import java.util.List;

import org.json.JSONObject;

public abstract class TemplateBase {

    /**
     * 模板id
     */
    protected String templateId;

    /**
     * The card parse fills this with the id the factory derives; the base parse ignores both id
     * arguments.
     */
    protected String containerId;

    /**
     * 父节点，没有父节点的情况下，置为null
     */
    protected TemplateBase parent;

    /**
     * 子节点，没有子节点的情况下可选择不处理该字段
     */
    protected List<TemplateBase> items;

    /**
     * 为该对象分配的唯一id，每个对象均不重复。
     * 该字段不需要网络传入
     */
    protected String localUniqueId;

    /**
     * 该对象是否对外可见，该字段不需要网络传入
     */
    protected boolean localIsVisibleToUser = false;

    /**
     * adapter的hash值，设置时会同步给所有子节点
     */
    protected int localAdapterHashCode = 0;

    /**
     * stat统计相关字段
     */
    public Stat stat = new Stat();

    /**
     * 解析JSON对象中的stat字段
     * @param jsonObject JSON对象
     * @param parent     父模板
     * @return           当前模板
     */
    public TemplateBase parse(String templateId, String containerId, TemplateBase parent, JSONObject jsonObject) {

        // The templateId, containerId and parent arguments are ignored here; subclasses assign
        // them.
        parseStat(jsonObject);

        return this;
    }

    protected void parseStat(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }

        // A missing or non-object "stat" value leaves every field of stat at its default.
        JSONObject statObj = jsonObject.optJSONObject("stat");
        if (null == statObj) {
            return;
        }

        // optString and optInt return an empty string or 0 for absent keys, so a partial stat
        // object does not leave these fields null.
        stat.label = statObj.optString("label");
        stat.title = statObj.optString("title");
        stat.rtp = statObj.optInt("rtp");
        stat.rst = statObj.optInt("rst");
        stat.rat = statObj.optInt("rat");
        stat.rsi = statObj.optString("rsi");
        stat.rid = statObj.optString("rid");
        // The JSON key is adb_id, while the field is named abId.
        stat.abId = statObj.optString("adb_id");
        stat.reqId = statObj.optString("req_id");
        stat.loc = statObj.optString("loc");
        stat.ext = statObj.optString("ext");
    }

    /**
     * Null when a subclass never assigned children. Cards always set a list, which is empty when
     * nothing parsed.
     */
    @Nullable
    public List<TemplateBase> getItems() {
        return items;
    }

    public void setItems(List<TemplateBase> items) {
        this.items = items;
    }

    public TemplateBase getParent() {
        return parent;
    }

    public void setParent(TemplateBase parent) {
        this.parent = parent;
    }

    public int getLocalAdapterHashCode() {
        return localAdapterHashCode;
    }

    public void setLocalAdapterHashCode(int localAdapterHashCode) {
        // The value is pushed down recursively to every current descendant. Children attached
        // later keep their own value.
        this.localAdapterHashCode = localAdapterHashCode;

        List<TemplateBase> items = getItems();
        if (null != items) {
            for (TemplateBase item : items) {
                item.setLocalAdapterHashCode(localAdapterHashCode);
            }
        }
    }

    public String getLocalUniqueId() {
        return localUniqueId;
    }

    /**
     * Card templates get a random UUID during parse, and this setter overwrites it.
     */
    public void setLocalUniqueId(String localUniqueId) {
        this.localUniqueId = localUniqueId;
    }

    public boolean isLocalIsVisibleToUser() {
        return localIsVisibleToUser;
    }

    public void setLocalIsVisibleToUser(boolean localIsVisibleToUser) {
        this.localIsVisibleToUser = localIsVisibleToUser;

        //如果当前模板对用户可见，则它的所有子模板也是对用户可见，
        List<TemplateBase> items = getItems();
        // The recursion passes false as well as true, so hiding a card also hides every
        // descendant.
        if (null != items) {
            for (TemplateBase item : items) {
                item.setLocalIsVisibleToUser(localIsVisibleToUser);
            }
        }
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }
}
