/*
 * Entry points that start a show event; event simply calls create, which delegates to
 * EventBuilder.show.
 */
package com.ll.fishreader.stat;

/**
 * Starts exposure (show) events; see {@link EventBuilder}.
 */
public class EventReporter {
    public static EventBuilder create(String event) { return EventBuilder.show(event); }

    public static EventBuilder event(String event) { return create(event); }
}
