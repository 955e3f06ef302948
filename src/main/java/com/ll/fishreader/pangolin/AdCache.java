/*
 * Keeps two bounded queues of ads: pending ads that arrive through offer or addAll, and consumed
 * ads that fillConsumed moves out of the pending queue. When nothing is pending, fillConsumed can
 * request a load and wait up to 800 ms. The lock serves only as a wait and notify point between
 * that waiter and the threads adding ads.
 */
package com.ll.fishreader.pangolin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ll.fishreader.utils.LogUtil;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class AdCache<T> implements AdWaiter {

  /**
   * Both queues drop their oldest ad through onAdDropped when an add finds them full.
   */
  private ConcurrentLinkedQueue<T> consumedQueue = new ConcurrentLinkedQueue<T>() {
    @Override
    public boolean add(T t) {
      // beyond capacity
      if (size() >= capacity()) {
        // remove head ad
        T polledAd = poll();
        if (polledAd != null) {
          onAdDropped(polledAd);
        }
      }
      return super.add(t);
    }
  };

  private ConcurrentLinkedQueue<T> pendingQueue = new ConcurrentLinkedQueue<T>() {
    @Override
    public boolean add(T t) {
      // beyond capacity
      if (size() >= capacity()) {
        // remove the head
        T polledAd = poll();
        if (polledAd != null) {
          onAdDropped(polledAd);
        }
      }
      return super.add(t);
    }
  };

  protected abstract void requestLoad(int count);

  private final Object lock = new Object();

  /**
   * Asks for enough ads to refill the pending queue: with capacity 3 and one ad pending this is 2,
   * and with a full queue it is 0.
   */
  protected int countToLoad() {
    return capacity() - pendingQueue.size();
  }

  public abstract int capacity();

  protected abstract void onAdDropped(@NonNull T ad);

  @Override
  public boolean fillConsumed(boolean loadIfNeeded) {
    boolean isWaited = false;
    synchronized (lock) {

      if (pendingQueue.isEmpty() && loadIfNeeded) {
        requestLoad(countToLoad());
        if (LogUtil.DEBUG) {
          LogUtil.d("AbstractMutableADLoader", "Start waiting AD load...");
        }
        try {
          // Waits at most 800 ms. offer, addAll or notifyWaiters can wake it early, and an
          // interrupt is swallowed, so the method still goes on to poll.
          lock.wait(800);
        } catch (InterruptedException ignore) {
        }
        isWaited = true;
      }
    }
    if (LogUtil.DEBUG && isWaited) {
      LogUtil.d("AbstractMutableADLoader", "End of AD load");
    }
    // move one pending ad to the consumed queue; polled once, as another thread may take it
    T ad = pendingQueue.poll();
    if (ad == null) {
      return false;
    }

    consumedQueue.add(ad);
    if (loadIfNeeded) {
      requestLoad(countToLoad());
    }

    return true;
  }

  public void offer(@Nullable T ad) {
    if (ad != null) {
      pendingQueue.add(ad);
    }
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public void notifyWaiters() {
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public void addAll(@Nullable List<T> ads) {
    if (ads != null) {
      // one at a time, so each add keeps the queue within capacity
      for (T ad : ads) {
        pendingQueue.add(ad);
      }
    }
    synchronized (lock) {
      lock.notifyAll();
    }
  }

  public void releaseAll() {
    for (T ad : consumedQueue) {
      onAdDropped(ad);
    }
    for (T ad : pendingQueue) {
      onAdDropped(ad);
    }
    consumedQueue.clear();
    pendingQueue.clear();
  }

  @Nullable
  public T nextAd() {
    // Consumed ads are taken first, and a pending ad is used only when none are left; every call
    // also requests a reload.
    T ad = consumedQueue.poll();
    if (ad == null) {
      ad = pendingQueue.poll();
    }
    requestLoad(countToLoad());
    return ad;
  }
}
