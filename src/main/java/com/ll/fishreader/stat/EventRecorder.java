/*
 * Single entry point that starts a click event through EventBuilder.click.
 */
package com.ll.fishreader.stat;

/**
 * Starts click events; see {@link EventBuilder}.
 */
public class EventRecorder {
    public static EventBuilder create(String event) { return EventBuilder.click(event); }
}
