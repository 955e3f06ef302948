/*
 * Shows one book as a row: a cover loaded through Glide into a reusable target, plus title, intro,
 * author and a strip of small labels. The row is inflated once in the constructor and can be
 * rebound many times through setBookDetailBean. Each bind fills the text views, starts or clears
 * the cover load, and rebuilds the labels from scratch.
 */
package com.ll.fishreader.modulation.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.utils.ColorUtils;
import com.ll.fishreader.utils.DisplayUtils;
import com.ll.fishreader.widget.ShadowImageView;

public class DisplayMoreListItemView extends ConstraintLayout {

  private ShadowImageView cover;
  private AppCompatTextView title;
  private AppCompatTextView shortIntro;
  private AppCompatTextView author;
  private LinearLayout labelsContainer;
  /**
   * Created once per view and reused on every bind, so each new Glide load goes to the same target
   * as the previous one.
   */
  private ViewTarget<ShadowImageView, Bitmap> coverTarget;

  public DisplayMoreListItemView(Context context) {
    this(context, null);
  }

  public DisplayMoreListItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The one- and two-argument constructors chain here, so inflation and the view lookups run once
   * whichever constructor is used.
   */
  public DisplayMoreListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Attaches the layout's children directly to this view, which the findViewById calls below
    // depend on.
    inflate(context, R.layout.display_more_list_item_view, this);

    cover = findViewById(R.id.book_cover);
    title = findViewById(R.id.book_title);
    shortIntro = findViewById(R.id.book_short_intro);
    author = findViewById(R.id.book_author_tv);
    labelsContainer = findViewById(R.id.book_labels);

    // Every callback writes straight into the cover view, so the placeholder, the error drawable
    // and the loaded bitmap all show in the same image; the animation argument is ignored, so the
    // bitmap appears without a transition.
    coverTarget = new ViewTarget<ShadowImageView, Bitmap>(cover) {

      @Override
      public void onLoadFailed(Exception e, Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
      }

      @Override
      public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
      }

      @Override
      public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        view.setImageBitmap(resource);
      }
    };
  }

  /**
   * Builds the separator between labels: a fixed-colour block 1.5 by 2.5 dp, centred vertically
   * with a 4 dp gap on its left.
   */
  static View createDividerView(Context context) {
    View dividerView = new View(context);
    dividerView.setBackgroundColor(ColorUtils.getColor(context.getResources(), R.color.common_text_light));
    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(DisplayUtils.dp2px(1.5f), DisplayUtils.dp2px(2.5f));
    labelParams.gravity = Gravity.CENTER_VERTICAL;
    labelParams.leftMargin = DisplayUtils.dp2px(4f);
    dividerView.setLayoutParams(labelParams);
    return dividerView;
  }

  /**
   * Builds the labels in the order category, divider, sub-category, divider, word count, leaving
   * out any empty name. With a category but no sub-category the strip is category, divider, word
   * count; with neither it is only the word count.
   */
  private void setLabels(@NonNull Book bookDetailBean) {
    int marginLeft = DisplayUtils.dp2px(4f);
    // has cat name?
    labelsContainer.removeAllViews();
    if (!TextUtils.isEmpty(bookDetailBean.getCategoryName())) {
      AppCompatTextView catName = new AppCompatTextView(getContext());
      catName.setTextSize(10f);
      catName.setTextColor(Color.parseColor("#FF9EA7AF"));
      catName.setMaxLines(1);
      catName.setText(bookDetailBean.getCategoryName());
      LayoutParams catParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      catParams.leftMargin = marginLeft;
      catName.setLayoutParams(catParams);
      labelsContainer.addView(catName);
    }

    // Only the category label can have been added by now, so this divider appears exactly when a
    // category exists.
    if (labelsContainer.getChildCount() > 0) {
      labelsContainer.addView(createDividerView(getContext()));
    }

    if (!TextUtils.isEmpty(bookDetailBean.getSubCategoryName())) {
      AppCompatTextView subCategoryName = new AppCompatTextView(getContext());
      subCategoryName.setTextSize(10f);
      subCategoryName.setTextColor(Color.parseColor("#FF9EA7AF"));
      subCategoryName.setMaxLines(1);
      subCategoryName.setText(bookDetailBean.getSubCategoryName());
      LayoutParams catParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      catParams.leftMargin = marginLeft;
      subCategoryName.setLayoutParams(catParams);
      labelsContainer.addView(subCategoryName);
    }

    // This divider follows the sub-category only, so two never stand side by side.
    if (!TextUtils.isEmpty(bookDetailBean.getSubCategoryName())) {
      labelsContainer.addView(createDividerView(getContext()));
    }

    // totalLength
    AppCompatTextView textLength = new AppCompatTextView(getContext());
    // Counts above 10000 are shown in units of ten thousand: 123456 words becomes 12万字. A count of
    // exactly 10000 is not above the limit, so it shows as 10000字.
    if (bookDetailBean.getWordCount() > 10000) {
      // Integer division drops the remainder, so 19999 words shows as 1万字.
      int tenThousand = (int) (bookDetailBean.getWordCount() / 10000L);
      textLength.setText(tenThousand + "万字");
    } else {
      textLength.setText(bookDetailBean.getWordCount() + "字");
    }

    textLength.setTextSize(10f);
    textLength.setTextColor(Color.parseColor("#FF9EA7AF"));
    textLength.setMaxLines(1);
    LayoutParams catParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    catParams.leftMargin = marginLeft;
    textLength.setLayoutParams(catParams);
    // The word-count label is always added last, so the strip is never empty after a bind.
    labelsContainer.addView(textLength);
  }

  /**
   * Binds a book to this row. A book with no cover URL cancels any earlier load and shows the
   * placeholder.
   */
  public void setBookDetailBean(@NonNull Book bookDetailBean) {
    // A non-empty URL is loaded as a bitmap, and the loading drawable shows until the target
    // receives the result.
    if (!TextUtils.isEmpty(bookDetailBean.getCover())) {
      Glide.with(getContext())
          .load(bookDetailBean.getCover())
          .asBitmap()
          .placeholder(R.drawable.ic_book_loading)
          .into(coverTarget);
    } else {
      Glide.clear(coverTarget);
      cover.setImageResource(R.drawable.ic_book_loading);
    }
    title.setText(bookDetailBean.getTitle());
    shortIntro.setText(bookDetailBean.getShortIntro());
    author.setText(bookDetailBean.getAuthor());
    // Labels can be rebuilt on every bind because setLabels first removes the previous views.
    setLabels(bookDetailBean);
  }
}
