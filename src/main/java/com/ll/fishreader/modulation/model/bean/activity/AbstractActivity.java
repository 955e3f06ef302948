package com.ll.fishreader.modulation.model.bean.activity;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the server's operation activities. The "type" field picks the subclass
 * (ModulationIndexPackage).
 */
public abstract class AbstractActivity {

    @SerializedName("type")
    private String type;

    public String getType() {
        return type;
    }
}
