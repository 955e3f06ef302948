package com.ll.fishreader.reader.module.event;

/**
 * Posted when the reader is about to close; the reader then offers recommendations and finishes.
 */
public class ReaderFinishEvent {
}
