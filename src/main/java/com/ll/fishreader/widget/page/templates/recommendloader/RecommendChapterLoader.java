/*
 * Builds a reader page template that shows a recommended book's name and a chapter description
 * under a title, inside a tappable panel. createView inflates and themes the view, creates the
 * CompositeDisposable and calls loadRecommend. loadRecommend requests the recommendation on the IO
 * scheduler and updates the view on the main thread, or hides the view when nothing usable comes
 * back. A tap records the click and posts a StorytellingRecord on RxBus; no screen is opened here,
 * so subscribers to that event decide what follows.
 */
package com.ll.fishreader.widget.page.templates.recommendloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.R;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.reader.data.remote.RecommendRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResponse;
import com.ll.fishreader.storytelling.event.StorytellingRecord;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RecommendChapterLoader extends RecommendBaseLoader {

    public static final String CHAPTER_TEMPLATE_NAME = "RecommendChapterTemplateViewLoader";

    public RecommendChapterLoader(String bookId, int chapterIndex, int pageType) {
        super(bookId,chapterIndex, pageType);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_chapter, parent, false);
        TextView tip = view.findViewById(R.id.recommend_title_tv);
        TextView name =  view.findViewById(R.id.recommend_name_tv);
        TextView desc = view.findViewById(R.id.recommend_dec_tv);
        ConstraintLayout layout = view.findViewById(R.id.recommend_cl);
        // Night mode swaps the page background, the panel's drawable and all three text colours.
        // Day mode uses the current page style's background.
        if (ReaderSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend_dark));
            tip.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
            desc.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
        }else {
            view.setBackgroundResource(ReaderSettings.getInstance().getPageStyle().getBgColor());
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend));
            tip.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            name.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            desc.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        }
        // Created before loadRecommend, because onSubscribe adds the request's Disposable to it so
        // that release can dispose it.
        disposables = new CompositeDisposable();
        loadRecommend(view, tip, name,desc,layout);
        return view;
    }

    private void loadRecommend(final View view, final TextView tip, final TextView name, final TextView desc, final ConstraintLayout constraintLayout) {
        // Without a book id, no request is made and the view stays invisible but keeps its space.
        if (!TextUtils.isEmpty(bookId)) {
            RecommendRepository.getInstance().getRecommend(bookId,chapterIndex).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<RecommendResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(final RecommendResponse response) {
                    // An absent response, a type other than pageType, or null or empty items hides
                    // the view with GONE so it takes no space. Otherwise only the first item is
                    // shown.
                    if (response == null || response.getType() != pageType || response.getItems() == null || response.getItems().size() <= 0) {
                        view.setVisibility(View.GONE);
                    }else {
                        reportReading(response);
                        final ReaderRecItemBean bean = response.getItems().get(0);
                        // A non-empty response title is used; otherwise a built-in default title
                        // is shown. A missing name or description becomes empty text.
                        tip.setText(TextUtils.isEmpty(response.getTitle()) ? "精彩后续呈现…" : response.getTitle());
                        name.setText(TextUtils.isEmpty(bean.getBookName()) ? "" : bean.getBookName());
                        desc.setText(TextUtils.isEmpty(bean.getChapterDesc()) ? "" : bean.getChapterDesc());
                        // The listener is on the panel, not the whole view, so only taps inside
                        // the panel count.
                        constraintLayout.setOnClickListener(v -> onRecommendClick(response,bean, v));
                    }
                }

                // The click event is recorded first, then the storytelling record is posted.
                private void onRecommendClick(RecommendResponse response, ReaderRecItemBean bean, View view) {
                    recordReading(response);
                    recordStorytelling(bean);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the view keeps its layout space but is hidden, and
                    // readingrcneterror is reported.
                    view.setVisibility(View.INVISIBLE);
                    reportError();
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Pairs this loader's own bookId with the recommended item's chapter index; the item's book id
     * is not used. For example, bookId "b1" and an item chapter of 12 post
     * StorytellingRecord("b1", 12) on RxBus.
     */
    private void recordStorytelling(ReaderRecItemBean bean) {
        StorytellingRecord storytellingRecord = new StorytellingRecord(bookId, bean.getChapterIndex());
        RxBus.getInstance().post(storytellingRecord);
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        TemplateConfig templateConfig = new TemplateConfig();
        templateConfig.setHeight(204);
        return templateConfig;
    }

    @Override
    public String getName() {
        return CHAPTER_TEMPLATE_NAME;
    }
}
