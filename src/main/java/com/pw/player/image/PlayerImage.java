/*
 * Holds a fixed set of player images as Base64 text, decodes each into a bitmap once on first use,
 * and wraps that bitmap in a drawable scaled to a density derived from the screen's horizontal
 * dpi.
 */
package com.pw.player.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.pw.bu.util.StringDecoder;

public enum PlayerImage {
  video_close(StringDecoder.decode("")),
  
  video_empty_icon(StringDecoder.decode("")),
  video_empty_image(StringDecoder.decode("")),
  video_endpage_background(StringDecoder.decode("")),
  video_skip_background(StringDecoder.decode("")),
  video_star_blank(StringDecoder.decode("")),
  video_star_full(StringDecoder.decode("")),
  video_star_half(StringDecoder.decode("")),
  video_top_background(StringDecoder.decode("")),
  video_voice_close(StringDecoder.decode("")),
  video_voice_open(StringDecoder.decode("")),
  landing_page_back(StringDecoder.decode("")),
  ;

  /**
   * base64编码后的数据
   */
  private final String encodedData;
  /**
   * Stays null until getBitmap decodes successfully, and is then shared by every later getBitmap
   * and createDrawable call on this constant.
   */
  private Bitmap cachedBitmap;
  private PlayerImage(String encodedData) {
    this.encodedData = encodedData;
  }  
  
  public Bitmap getBitmap() {
    // Decodes only while nothing is cached, so if BitmapFactory returns null the decode is tried
    // again on the next call.
    if (this.cachedBitmap == null) {
      byte[] data = Base64.decode(this.encodedData, Base64.DEFAULT);
      this.cachedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    } 
    return this.cachedBitmap;
  }
  
  public Drawable createDrawable(Context context) {
    Bitmap bitmap = getBitmap();
    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    // The target density makes the drawable scale its bitmap by the ratio of this density to the
    // bitmap's own density when drawn.
    drawable.setTargetDensity(DisplayUtil.calculateDensity(metrics.xdpi, context));
    return drawable;
  }
}
