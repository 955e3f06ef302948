/*
 * Entry points that start a click event: newEvent, event and track all go through create to
 * EventBuilder.click, so each builds the same event.
 */
package com.ll.fishreader.stat;

/**
 * Starts click events; see {@link EventBuilder}.
 */
public class EventTracker {
    public static EventBuilder create(String event) { return EventBuilder.click(event); }

    public static EventBuilder newEvent(String event) { return create(event); }

    public static EventBuilder event(String event) { return create(event); }

    public static EventBuilder track(String event) { return create(event); }
}
