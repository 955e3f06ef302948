/*
 * Counts down a reading-time target in seconds using a CountDownTimer. value holds the remaining
 * seconds and is persisted under READ_KEY. start builds a timer from the remaining time; each tick
 * updates value and notifies time listeners, and the timer's end finishes the mission. save
 * cancels the timer and stores the remaining seconds, so save pauses the countdown and a later
 * start resumes it. Events are ignored.
 */
package com.ll.fishreader.model.mission;

import android.os.CountDownTimer;

import com.ll.fishreader.stat.EventLogger;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.PreferenceUtils;

public class ReadTimeMission extends Mission {

    private static final String TAG = "ReadTimeMission";
    private static final String TOTAL_KEY = "TOTAL_TIME";
    private static final String READ_KEY = "READ_TIME";

    private final int totalTime;
    private CountDownTimer timer;

    /**
     * 读时长任务
     *
     * @param totalTime 秒数, 大于0时保存, 小于等于0时从本地读取配置
     */
    public ReadTimeMission(int totalTime) {
        if (totalTime <= 0) {
            this.totalTime = PreferenceUtils.getInstance().getInt(TOTAL_KEY, 0);
        } else {
            this.totalTime = totalTime;
            PreferenceUtils.getInstance().putInt(TOTAL_KEY, totalTime);
        }
        // If no remaining time is stored, the full target is used.
        this.value = PreferenceUtils.getInstance().getInt(READ_KEY, this.totalTime);
    }

    public static boolean isTimeUp() {
        // The default of 1 means a countdown that was never saved is not up; it becomes up only
        // once zero or less has been stored.
        int readTime = PreferenceUtils.getInstance().getInt(READ_KEY, 1);
        return readTime <= 0;
    }

    @Override
    protected void beforeFinish() {
        super.beforeFinish();
        for (Object mi : listeners) {
            if (mi instanceof MissionListener.TimeListener) {
                ((MissionListener.TimeListener) mi).onComplete();
            }
        }
        // Reports completion only on the first finish, not when refresh repeats it.
        if (!finished) {
            EventLogger.create("ydscwc").setPage("reader").put("curpage_id", ReadActivity.currentBookId).report();
        }
    }

    @Override
    public void onEvent(Object message) {

    }

    @Override
    public void start() {
        if (finished) {
            return;
        }
        // A restored remaining time of zero finishes the mission immediately.
        if (((Integer) value).intValue() <= 0) {
            finish();
            return;
        }
        // Prevents a second timer from starting. save clears the field, so the next start builds a
        // fresh timer from the saved remaining time.
        if (timer == null) {
            // For example, 90 remaining seconds give a 90000 ms countdown that ticks once per
            // second.
            timer = new CountDownTimer(((Integer) value).intValue() * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 89500 ms left becomes 89 seconds.
                    value = (int) (millisUntilFinished / 1000);
                    notifyProgress((Integer) value);
                }

                @Override
                public void onFinish() {
                    finish();
                }
            };
            timer.start();
        }
    }

    @Override
    public void save() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        PreferenceUtils.getInstance().putInt(READ_KEY, ((Integer) value).intValue());
    }

    protected void notifyProgress(Integer value) {
        super.notifyProgress(value);
        for (Object l : listeners) {
            if (l instanceof MissionListener.TimeListener) {
                ((MissionListener.TimeListener) l).onProgress(value.intValue());
            }
        }
    }

    @Override
    protected void notifyProgress(Object value) {
        notifyProgress((Integer) value);
    }

    @Override
    public Object getSnapshot() {
        // The snapshot is the total target in seconds, not the time remaining.
        return getTotalTime();
    }

    public Integer getTotalTime() {
        return totalTime;
    }
}
