/*
 * Checks StartupManager's queue: tasks carry a name, priority, runner and ready flag. Only the
 * highest-priority ready task runs, and equal priorities go to the task added first.
 */
package com.ll.fishreader.startup;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class StartupManagerTest {
    private final List<String> started = new ArrayList<>();
    private StartupManager manager;

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared by reflection, so each test starts with a manager holding no
        // tasks from another test.
        Field instance = StartupManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = StartupManager.getInstance();
    }

    @Test
    public void onlyTheTopTaskRunsAndOnlyWhenItIsReady() {
        manager.addTask("gift", StartupManager.PRIORITY_NORMAL, started::add, true);
        manager.addTask("splash", StartupManager.PRIORITY_URGENT, started::add, false);

        manager.runNextTask();
        assertEquals(0, started.size());

        manager.updateTask("splash", StartupManager.PRIORITY_URGENT, true);
        manager.runNextTask();
        // The second call starts nothing: gift was ready, yet it is gone once splash has run.
        manager.runNextTask();
        assertEquals(1, started.size());
        assertEquals("splash", started.get(0));
        assertNull(manager.findTask("gift"));
    }

    @Test
    public void tiesGoToTheEarlierTask() {
        manager.addTask("first", StartupManager.PRIORITY_HIGH, started::add, true);
        manager.addTask("second", StartupManager.PRIORITY_HIGH, started::add, true);

        assertSame(manager.findTask("first"), manager.pickNextTask());
    }
}
