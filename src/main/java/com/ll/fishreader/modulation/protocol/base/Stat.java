/*
 * Holds the statistics fields that TemplateBase.parseStat copies from a template's "stat" object,
 * plus values derived from them on demand. The loc string is parsed once into a JSON object on
 * first use and then read by the position getters. The ext string is scanned for its modid entry.
 * The getters return -1 or null when the source string is empty or cannot be parsed.
 */
package com.ll.fishreader.modulation.protocol.base;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Stat {

    public String label;

    public String title;

    public int rtp;

    public int rst;

    public int rat;

    public String rsi;

    public String rid;

    public String abId;

    public String reqId;

    /**
     * 位置信息，JSON格式
     */
    public String loc;

    /**
     * 拓展字段
     * 格式为：modid=123|... 可以有多个数据，以|分隔
     */
    public String ext;

    public boolean localIsReportedPV = false;

    //从ext拓展字段中解析出的modid，未解析到时为-1
    private int localModId = -1;

    //从loc字段中解析的json对象，延时解析
    private JSONObject localLocJson;

    /**
     * 解析loc字段
     */
    private JSONObject getLocalLocJson() {
        // An empty loc returns before the cache is touched, so a loc set later is still parsed.
        if (TextUtils.isEmpty(loc)) {
            return null;
        }

        // The parsed object is cached. A parse failure caches nothing, so each call retries
        // parsing the same string.
        if (null == localLocJson) {
            try {
                localLocJson = new JSONObject(loc);
            } catch (Throwable e) {
                return null;
            }
        }

        return localLocJson;
    }

    public int getEid() {
        int result = -1;

        JSONObject locJson = getLocalLocJson();
        if (null != locJson) {
            // When loc is valid JSON without an "eid" key, optInt yields 0 rather than -1. So -1
            // only means loc was empty or unparsable.
            result = locJson.optInt("eid");
        }

        return result;
    }

    public String getMi() {
        String result = null;

        JSONObject locJson = getLocalLocJson();
        if (null != locJson) {
            // optString yields an empty string, not null, when loc is valid but has no "mi" key.
            result = locJson.optString("mi");
        }

        return result;
    }

    public int getModId() {
        // With no ext, the field's initial -1 is returned.
        if (TextUtils.isEmpty(ext)) {
            return localModId;
        }

        // -1 also marks "not yet parsed", so a lookup that found nothing is repeated on every
        // call.
        if (localModId != -1) {
            return localModId;
        }

        //分割后得到的数组例如：["modid=xxx", ...]
        String[] fields = ext.split("\\|");
        // The bar is escaped because split takes a regex. Example: ext "modid=123|foo=1" splits to
        // ["modid=123", "foo=1"], and the first field matches and yields 123.
        for (String field : fields) {
            if (field.startsWith("modid")) {
                //得到形为"modid=123"的字符串
                int r = -1;
                try {
                    //得到modid对应的值的字符串
                    String modIdField = field.split("=")[1];
                    // A field of just "modid" has no index 1, and "modid=abc" fails parseInt. Both
                    // errors are swallowed and leave r at -1.
                    r = Integer.parseInt(modIdField);
                } catch (Throwable ignored) {
                }

                // Only the first matching field counts; later ones are ignored.
                localModId = r;
                break; //直接跳出循环
            }
        }

        return localModId;
    }

    public int getP1() {
        int result = -1;

        JSONObject locJson = getLocalLocJson();
        if (null != locJson) {
            result = locJson.optInt("p1");
        }

        return result;
    }

    public int getP2() {
        int result = -1;

        JSONObject locJson = getLocalLocJson();
        if (null != locJson) {
            result = locJson.optInt("p2");
        }

        return result;
    }

    public int getPage() {
        int result = -1;

        JSONObject locJson = getLocalLocJson();
        if (null != locJson) {
            result = locJson.optInt("page");
        }

        return result;
    }

    public String getViewId() {
        String result = null;

        JSONObject locJson = getLocalLocJson();
        if (null != locJson) {
            // viewid follows the same rules as mi: null without a usable loc, and an empty string
            // when the key is missing.
            result = locJson.optString("viewid");
        }

        return result;
    }
}
