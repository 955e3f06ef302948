/*
 * Entry points that start a show event; newEvent simply calls create, which goes to
 * EventBuilder.show.
 */
package com.ll.fishreader.stat;

/**
 * Starts exposure (show) events; see {@link EventBuilder}.
 */
public class EventLogger {
    public static EventBuilder create(String event) { return EventBuilder.show(event); }

    public static EventBuilder newEvent(String event) { return create(event); }
}
