/*
 * Holds the parameters and outcome of one ad request: position, position id, extras, count, scene,
 * the chosen strategy and whether loading finished, all changeable through setters.
 */
package com.ll.fishreader.pangolin;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.ll.fishreader.pangolin.advert.strategy.BaseAdStrategy;

public class AdRequest {

  private int position;
  private String posId;
  private Bundle extras;
  /**
   * Stays null until setAdData is called, so getAdData may return null.
   */
  @Nullable
  private BaseAdStrategy adData;
  /**
   * Stays -1 unless the three-argument constructor or setCount sets it.
   */
  private int count = -1;
  /**
   * This default holds unless the three-argument constructor or setScene replaces it.
   */
  private String scene = "2";
  private boolean loaded = false;

  public AdRequest(int position) {
    this.position = position;
  }

  public AdRequest(int position, int count, String scene) {
    this.position = position;
    this.count = count;
    this.scene = scene;
  }

  public String getPosId() {
    return posId;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public void setAdData(@Nullable BaseAdStrategy adData) {
    this.adData = adData;
  }

  public void setPosId(String posId) {
    this.posId = posId;
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
  }

  public int getPosition() {
    return position;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public void setScene(String scene) {
    this.scene = scene;
  }

  public int getCount() {
    return count;
  }

  public String getScene() {
    return scene;
  }

  @Nullable
  public Bundle getExtras() {
    return extras;
  }

  @Nullable
  public BaseAdStrategy getAdData() {
    return adData;
  }

  public boolean isLoaded() {
    return loaded;
  }
}
