/*
 * Carries two ints, scene and type. Each has alias getters and setters over the same field, so
 * setFromType and setSource overwrite one another.
 */
package com.ll.fishreader.pangolin.sdk;

/**
 * 激励视频状态事件。scene（= fromType = source）：1 金币，2 网页任务，3 免广告；
 * type（= state）：1 播放完成，2 出错，3 关闭
 */
public class AdRefreshEvent {
    private int scene;
    private int type;

    public int getScene() {
        return scene;
    }

    public int getFromType() {
        return scene;
    }

    public void setFromType(int fromType) {
        this.scene = fromType;
    }

    public void setSource(int source) {
        this.scene = source;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * setState(2) and setType(2) have the same effect, and either getType or getState reads it
     * back.
     */
    public void setState(int state) {
        this.type = state;
    }
}
