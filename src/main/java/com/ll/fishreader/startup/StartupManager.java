/*
 * Arbitrates among competing startup actions by name and priority. Callers add tasks with a ready
 * flag, update them as conditions settle, and call runNextTask. runNextTask takes the
 * highest-priority task and starts it only if that task is ready, has a listener and has not
 * started before. Starting it discards every other task. If the top task is not ready, nothing
 * starts, and lower tasks wait until a later call.
 */
package com.ll.fishreader.startup;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;

public class StartupManager {

    public interface StartListener {
        void handleStart(String task);
    }

    /**
     * started guards against a second handleStart for the same task when runNextTask is called
     * again.
     */
    public class Task {

        public Task(String name, int priority, StartListener listener, boolean ready) {
            this.name = name;
            this.priority = priority;
            this.listener = listener;
            this.ready = ready;
        }

        public String name;
        public boolean ready;
        public int priority;
        public boolean started = false;
        public StartListener listener;
    }

    public static final String TASK_DEEPLINK = "deeplink";
    public static final String TASK_CHECK_UPGRADE = "check_upgrade";
    public static final String TASK_NEW_USER_GIFT = "new_user_grift";
    public static final String TASK_NEW_USER_READ_GIFT = "new_user_read_gift";
    public static final String TASK_RESTORE_LAST_READ = "restore_user_last_read_book";
    public static final String TASK_CHANNEL_BOOK = "channel_book";
    public static final String TASK_SPLASH_RECOMMEND = "start_action_splash_recommend";

    public static final int PRIORITY_LOWEST = 80;
    public static final int PRIORITY_LOW = 90;
    public static final int PRIORITY_LOW_MID = 91;
    public static final int PRIORITY_NORMAL = 100;
    public static final int PRIORITY_HIGH = 200;
    public static final int PRIORITY_HIGHEST = 1000;
    public static final int PRIORITY_URGENT = 10000;

    private StartupManager() {
    }

    private static StartupManager instance;

    public static StartupManager getInstance() {
        if (instance == null) {
            synchronized (StartupManager.class) {
                if (instance == null) {
                    instance = new StartupManager();
                }
            }
        }
        return instance;
    }

    private ArrayList<Task> tasks = new ArrayList<>();

    /**
     * Removal goes through the iterator, and tasks are compared by identity, so only the exact
     * started instance survives.
     */
    private void removeOthers(Task excluded) {
        if (tasks != null && tasks.size() > 0) {
            Iterator<Task> itr = tasks.iterator();
            while (itr.hasNext()) {
                Task cursor = itr.next();
                if (cursor != excluded) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * An empty list counts as not ready.
     */
    private boolean allTasksReady() {
        if (tasks == null || tasks.size() <= 0) {
            return false;
        }

        for (int i = 0; i < tasks.size(); i++) {
            if (!tasks.get(i).ready) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only the first task with that name is removed, which suffices because addTask never stores
     * two tasks with one name.
     */
    public void removeTask(String name) {
        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        for (int i = 0; i < tasks.size(); i++) {
            Task each = tasks.get(i);
            if (!each.name.equals(name)) {
                continue;
            }

            tasks.remove(each);
            break;
        }
    }

    /**
     * Names act as keys. Re-adding an existing name overwrites its priority, listener and ready
     * flag in place but keeps started, so a task that already ran is not started again.
     */
    public void addTask(String name, int priority, StartListener listener, boolean ready) {
        Task task = findTask(name);
        if (task != null) {
            task.priority = priority;
            task.listener = listener;
            task.ready = ready;
            return;
        }
        tasks.add(new Task(name, priority, listener, ready));
    }

    /**
     * An unknown name is ignored; it does not create a task.
     */
    public void updateTask(String name, int priority, boolean ready) {
        Task task = findTask(name);
        if (task != null) {
            task.priority = priority;
            task.ready = ready;
        }
    }

    @Nullable
    public Task findTask(String name) {
        if (tasks == null || tasks.size() <= 0) {
            return null;
        }

        for (int i = 0; i < tasks.size(); i++) {
            if (tasks.get(i).name.equals(name)) {
                return tasks.get(i);
            }
        }

        return null;
    }

    public void runNextTask() {
        Task next = pickNextTask();
        if (next == null) {
            return;
        }

        if (next.ready && next.listener != null && !next.started) {
            next.listener.handleStart(next.name);
            next.started = true;
            removeOthers(next);
        }
    }

    /**
     * The comparison is strict and starts from 0, so ties go to the earliest-added task and tasks
     * with priority 0 or below are never picked. For example, priorities [100, 200, 200] pick the
     * first 200.
     */
    public Task pickNextTask() {
        if (tasks == null || tasks.size() <= 0) {
            return null;
        }

        Task ret = null;
        int priority = 0;
        for (int i = 0; i < tasks.size(); i++) {
            Task each = tasks.get(i);
            if (each.priority > priority) {
                priority = each.priority;
                ret = each;
            }
        }

        return ret;
    }
}
