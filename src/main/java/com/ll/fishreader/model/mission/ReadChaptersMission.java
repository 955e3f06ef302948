/*
 * Counts distinct chapters read toward a target count, and persists both the target and the set of
 * read chapter keys. Each String passed to onEvent is added to the set. Once the set's size
 * reaches the target the mission finishes; otherwise chapter listeners receive progress. start
 * does nothing, so progress comes only from onEvent. The static isAllChaptersRead reads the same
 * stored values without needing an instance.
 */
package com.ll.fishreader.model.mission;

import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.utils.PreferenceUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ReadChaptersMission extends Mission {

    public static final int DEFAULT_CHAPTER_COUNT = 10;
    private static final String TAG = "ReadChaptersMission";
    private static final String TOTAL_KEY = "TOTAL_CHAPTERS";
    private static final String READ_KEY = "READ_CHAPTERS";

    private final int totalChapters;
    private final Set<String> readChapters;

    /**
     * 读章节任务
     *
     * @param totalChapters 小于等于0时, 从本地读取配置
     */
    public ReadChaptersMission(int totalChapters) {
        // A non-positive argument reuses the stored total, or 0 if none is stored. With a total of
        // 0, the first event finishes the mission.
        if (totalChapters <= 0) {
            this.totalChapters = PreferenceUtils.getInstance().getInt(TOTAL_KEY, 0);
        } else {
            this.totalChapters = totalChapters;
            PreferenceUtils.getInstance().putInt(TOTAL_KEY, totalChapters);
        }
        // Progress starts from the keys saved earlier, so a recreated mission continues where it
        // stopped.
        readChapters = PreferenceUtils.getInstance().getStringSet(READ_KEY, new HashSet<String>());
        this.value = readChapters.size();
    }

    /**
     * 用`bookId_chapterSequence`作为key
     */
    public static String chapterKey(String bookId, int chapterSequence) {
        // For example, book "abc" and chapter 3 give the key "abc_3".
        return String.format(Locale.getDefault(), "%s_%d", bookId, chapterSequence);
    }

    public static boolean isAllChaptersRead() {
        Set<String> readChapters = PreferenceUtils.getInstance().getStringSet(READ_KEY, new HashSet<String>());
        int totalChapters = PreferenceUtils.getInstance().getInt(TOTAL_KEY, 0);
        return readChapters.size() >= totalChapters;
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        for (Object mi : listeners) {
            if (mi instanceof MissionListener.ChapterListener) {
                ((MissionListener.ChapterListener) mi).onComplete(totalChapters);
            }
        }
        // When refresh re-runs finish on an already finished mission, listeners hear onComplete
        // again but the event is reported only once.
        if (!finished) {
            EventLogger.create("ydzjwc").setPage("reader").put("curpage_id", ReadActivity.currentBookId).report();
        }
    }

    @Override
    public void onEvent(Object message) {
        if (finished) {
            return;
        }
        // A target already reached by restored progress finishes the mission without recording
        // this message.
        if (((Integer) value).intValue() >= totalChapters) {
            finish();
            return;
        }

        if (message instanceof String) {
            LogUtil.log(TAG, "startPassive: " + message);
            // Being a set, a repeated chapter key counts once. With a total of 10, nine stored
            // keys plus one new key give 10 and finish the mission.
            readChapters.add((String) message);
            value = readChapters.size();

            if (((Integer) value).intValue() >= totalChapters) {
                finish();
            } else {
                notifyProgress((Integer) value);
            }
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void save() {
        // Called by finish and by callers that pause the mission, so the stored set tracks
        // in-memory progress.
        PreferenceUtils.getInstance().putStringSet(READ_KEY, readChapters);
    }

    protected void notifyProgress(Integer value) {
        super.notifyProgress(value);
        for (Object l : listeners) {
            if (l instanceof MissionListener.ChapterListener) {
                ((MissionListener.ChapterListener) l).onProgress(value.intValue(), totalChapters);
            }
        }
    }

    @Override
    protected void notifyProgress(Object value) {
        notifyProgress((Integer) value);
    }

    @Override
    public Object getSnapshot() {
        return getTotalChapters();
    }

    public Integer getTotalChapters() {
        return totalChapters;
    }
}
