/*
 * Builds a reader page template that shows one recommended image with a title, filled from a
 * network request, and opens the recommended book when the image is tapped. createView inflates
 * and themes the view, creates a new CompositeDisposable and starts loadRecommend, returning the
 * view before any data arrives. The request runs on the IO scheduler and its result is delivered
 * on the main thread, where the view is either filled or hidden. The shared fields bookId,
 * chapterIndex, pageType and disposables, and the statistics helpers, come from
 * RecommendBaseLoader, whose release disposes the pending request.
 */
package com.ll.fishreader.widget.page.templates.recommendloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.R;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.reader.data.remote.RecommendRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResponse;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RecommendActivityLoader extends RecommendBaseLoader {

    public static final String ACTIVITY_TEMPLATE_NAME = "RecommendActivityTemplateViewLoader";

    public RecommendActivityLoader(String bookId, int chapterIndex, int pageType) {
        super(bookId,chapterIndex, pageType);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_photo, parent, false);
        TextView tip = view.findViewById(R.id.recommend_title_tv);
        ImageView image =  view.findViewById(R.id.recommend_image);
        // Night mode uses the night page background whatever page style is chosen; otherwise the
        // current page style's background is used.
        if (ReaderSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            tip.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        }else {
            view.setBackgroundResource(ReaderSettings.getInstance().getPageStyle().getBgColor());
            tip.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
        }
        // A fresh container is needed before loadRecommend runs, because onSubscribe adds the
        // request's Disposable to it and release in the base class disposes it.
        disposables = new CompositeDisposable();
        loadRecommend(context,view, tip,image);
        return view;
    }

    private void loadRecommend(final Context context , final View view, final TextView tip, final ImageView image) {
        // With no book id, no request is made and the view is left INVISIBLE, so it keeps its
        // space in the layout.
        if (!TextUtils.isEmpty(bookId)) {
            RecommendRepository.getInstance().getRecommend(bookId,chapterIndex).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<RecommendResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(final RecommendResponse response) {
                    // GONE, which takes no space, is used when the response is absent, its type
                    // doesn't match this loader's pageType, or its items are null or empty. Only
                    // the first item is ever displayed.
                    if (response == null || response.getType() != pageType || response.getItems() == null || response.getItems().size() <= 0) {
                        view.setVisibility(View.GONE);
                    }else {
                        // Reporting runs only after the items check, because reportReading reads
                        // item 0.
                        reportReading(response);
                        final ReaderRecItemBean bean = response.getItems().get(0);
                        tip.setText(TextUtils.isEmpty(response.getTitle()) ? "十年老书虫诚意推荐" : response.getTitle());
                        Glide.with(context)
                                .load(bean.getImage())
                                .into(image);
                        // A tap records the click through recordReading and then routes to the
                        // gotoReadBook function with the item's book id.
                        image.setOnClickListener(v -> onRecommendClick(response, context, bean, v));
                    }
                }

                private void onRecommendClick(RecommendResponse response, Context context, ReaderRecItemBean bean, View view) {
                    recordReading(response);
                    UrlRouter.route(context, "function@gotoReadBook?book_id=" + bean.getBookId(), null);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request hides the view but keeps its space, and sends a
                    // readingrcneterror event.
                    view.setVisibility(View.INVISIBLE);
                    reportError();
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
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
        return ACTIVITY_TEMPLATE_NAME;
    }
}
