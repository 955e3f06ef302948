/*
 * Receives the name of the ad loader whose ad was clicked.
 */
package com.ll.fishreader.pangolin;

public interface AdClickListener {
  void onAdClicked(String adLoaderName);
}
