package com.ll.fishreader.event;

/**
 * Posted on the RxBus when the reader screen stops.
 */
public class ReaderStopEvent {
}
