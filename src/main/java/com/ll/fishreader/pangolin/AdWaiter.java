package com.ll.fishreader.pangolin;

/**
 * Lets a caller move a loaded ad into the consumed queue on demand.
 */
public interface AdWaiter {
  /**
   * @param loadIfNeeded whether to request more ads and wait when no ad is pending
   * @return whether an ad has been moved to the consumed queue
   */
  boolean fillConsumed(boolean loadIfNeeded);
}
