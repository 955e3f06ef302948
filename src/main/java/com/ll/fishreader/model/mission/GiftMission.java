/*
 * Groups several missions into one gift task and forwards start, save, onEvent, refresh and
 * listener changes to each child in the order they were added. Book ids that belong to the gift
 * are kept in a persisted string set: the constructor adds to it, and static methods query it or
 * remove from it. The title is persisted under its own key. Completion can be checked two ways:
 * isFinished asks the in-memory children, while areMissionsComplete reads the stored time and
 * chapter progress without any instance. Add children with addMission before attaching listeners,
 * because addListener only reaches missions already in the list.
 */
package com.ll.fishreader.model.mission;

import android.text.TextUtils;

import com.ll.fishreader.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GiftMission extends Mission {
    private static final String TITLE_KEY = "GIFT_BOOK_TITLE";
    private static final String SET_KEY = "GIFT_BOOK_SET";

    private final List<Mission> missions;
    private String title;

    public GiftMission(String bookId) {
        // Constructing a gift mission registers the book id in the persisted set, and adding an id
        // that is already present leaves the set's contents unchanged.
        Set<String> giftBooksSet = PreferenceUtils.getInstance().getStringSet(SET_KEY, new HashSet<String>());
        giftBooksSet.add(bookId);
        PreferenceUtils.getInstance().putStringSet(SET_KEY, giftBooksSet);

        missions = new ArrayList<>();
    }

    public static boolean containsBook(String bookId) {
        Set<String> giftBooksSet = PreferenceUtils.getInstance().getStringSet(SET_KEY, new HashSet<String>());
        return giftBooksSet.contains(bookId);
    }

    public static void removeBook(String bookId) {
        Set<String> giftBooksSet = PreferenceUtils.getInstance().getStringSet(SET_KEY, new HashSet<String>());
        giftBooksSet.remove(bookId);
        PreferenceUtils.getInstance().putStringSet(SET_KEY, giftBooksSet);
    }

    /**
     * Both stored checks must pass. A countdown that was never saved reads as not up, so this
     * returns false until a ReadTimeMission has stored zero remaining seconds.
     */
    public static boolean areMissionsComplete() {
        boolean timeUp = ReadTimeMission.isTimeUp();
        boolean chaptersUp = ReadChaptersMission.isAllChaptersRead();
        return timeUp && chaptersUp;
    }

    public void addMission(Mission mission) {
        missions.add(mission);
    }

    /**
     * The group keeps no listeners of its own; each listener is attached to the children that
     * exist at the time of the call.
     */
    @Override
    public void addListener(MissionListener listener) {
        for (Mission mi : missions) {
            mi.addListener(listener);
        }
    }

    @Override
    public void removeListener(MissionListener listener) {
        for (Mission mi : missions) {
            mi.removeListener(listener);
        }
    }

    @Override
    public void onEvent(Object message) {
        for (Mission mi : missions) {
            mi.onEvent(message);
        }
    }

    public void setTitle(String title) {
        // A null or empty title is ignored, so it never overwrites a title that is already stored.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
            PreferenceUtils.getInstance().putString(TITLE_KEY, title);
        }
    }

    @Override
    public void start() {
        for (Mission mi : missions) {
            mi.start();
        }
    }

    @Override
    public void save() {
        for (Mission mi : missions) {
            mi.save();
        }
    }

    @Override
    public void clearListeners() {
        // The group's own list stays empty because addListener is overridden, so the real clearing
        // happens in the children.
        super.clearListeners();
        for (Mission mi : missions) {
            mi.clearListeners();
        }
    }

    @Override
    public Object getSnapshot() {
        return getSnapshots();
    }

    @Override
    public boolean isFinished() {
        // A group with no children counts as finished.
        for (Mission mi : missions) {
            if (!mi.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void refresh() {
        for (Mission mi : missions) {
            mi.refresh();
        }
    }

    public String getTitle() {
        // Falls back to the stored title when the field is empty, for example on a fresh instance
        // created after setTitle ran on another one.
        if (TextUtils.isEmpty(title)) {
            title = PreferenceUtils.getInstance().getString(TITLE_KEY);
        }
        return title;
    }

    public Map<Class, ?> getSnapshots() {
        Map<Class, Object> snapshots = new HashMap<>();
        for (Mission mi : missions) {
            // Snapshots are keyed by the child's class, so a second child of the same class
            // replaces the first one's entry.
            snapshots.put(mi.getClass(), mi.getSnapshot());
        }
        return snapshots;
    }
}
