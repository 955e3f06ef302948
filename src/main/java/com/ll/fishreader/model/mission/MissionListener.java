/*
 * Marker interface with two nested kinds: a time listener told the seconds left, and a chapter
 * listener told read-of-total counts and the final total.
 */
package com.ll.fishreader.model.mission;

/**
 * Receives mission progress. Missions check for the nested kinds and call only those.
 */
public interface MissionListener {

    /**
     * 阅读时长任务
     */
    interface TimeListener extends MissionListener {
        void onComplete();

        void onProgress(int secondsLeft);
    }

    /**
     * 阅读章节任务
     */
    interface ChapterListener extends MissionListener {
        void onComplete(int total);

        void onProgress(int read, int total);
    }
}
