/*
 * An event object posted on the bus to signal cloud-activity actions. Its id is fixed at
 * construction and names the action, while an optional object and an optional Bundle carry the
 * payload. Both stay null until set, so subscribers should check the id before casting
 * getObjParams.
 */
package com.ll.fishreader.modulation.cloudactivity.event;

import android.os.Bundle;

/**
 * 云端活动Event通用
 */
public final class CommonCloudActivityEvent {
    public static final String EVENT_GOT_NEW_USER_GIFT = "got_new_user_gift"; // 新用户领福利完成

    public static final String EVENT_SHOW_NEW_USER_READ_GIFT = "show_new_user_read_gift";

    public static final String EVENT_SHOW_BOOKSTORE_FLOAT_WIDGET = "show_bookstore_float_widget";

    private String eventId;
    private Object objParams;
    private Bundle params;

    public CommonCloudActivityEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public Object getObjParams() {
        return objParams;
    }

    public Bundle getParams() {
        return params;
    }

    public void setObjParams(Object objParams) {
        this.objParams = objParams;
    }

    public void setParams(Bundle bundle) {
        this.params = bundle;
    }
}
