/*
 * Builds a reader page template recommending a single book: cover, name, description, major and
 * minor category, and a title, all inside a tappable panel that opens the book. createView
 * inflates and themes the view, creates the CompositeDisposable and calls loadRecommend.
 * loadRecommend requests the recommendation on the IO scheduler and fills the views on the main
 * thread, or hides the view when nothing usable comes back. A tap records the click through the
 * base class, then starts ReadActivity via openBook.
 */
package com.ll.fishreader.widget.page.templates.recommendloader;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.reader.data.remote.RecommendRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResponse;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

// 单本推荐
public class RecommendOneLoader extends RecommendBaseLoader {

    public static final String ONE_TEMPLATE_NAME = "RecommendOneTemplateViewLoader";

    public RecommendOneLoader(String bookId, int chapterIndex, int pageType) {
        super(bookId, chapterIndex,pageType);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        // All child views are looked up once here and passed into loadRecommend, whose callbacks
        // capture them.
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_one, parent, false);
        TextView tip = view.findViewById(R.id.recommend_title_tv);
        ImageView image = view.findViewById(R.id.recommend_cover_image);
        TextView name = view.findViewById(R.id.recommend_name_tv);
        TextView desc = view.findViewById(R.id.recommend_dec_tv);
        TextView major = view.findViewById(R.id.recommend_major_type_tv);
        TextView minor = view.findViewById(R.id.recommend_minor_type_tv);
        ConstraintLayout layout = view.findViewById(R.id.recommend_cl);
        // Night mode applies the night background, the dark panel drawable and night colours to
        // all five text views. Day mode uses the current page style's background and the light
        // drawable.
        if (ReaderSettings.getInstance().isNightMode()) {
            view.setBackgroundResource(PageStyle.NIGHT.getBgColor());
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend_dark));
            tip.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            name.setTextColor(ContextCompat.getColor(context, R.color.white));
            desc.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
            major.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
            minor.setTextColor(ContextCompat.getColor(context, R.color.reader_recommend_text));
        } else {
            view.setBackgroundResource(ReaderSettings.getInstance().getPageStyle().getBgColor());
            layout.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_reader_recommend));
            tip.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            name.setTextColor(ContextCompat.getColor(context, R.color.common_text_dark));
            desc.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            major.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
            minor.setTextColor(ContextCompat.getColor(context, R.color.read_new_user_gift));
        }
        // This must exist before loadRecommend subscribes, because onSubscribe adds the Disposable
        // to it and release disposes it.
        disposables = new CompositeDisposable();
        loadRecommend(context, view, tip, image, name, desc, major, minor, layout);
        return view;
    }

    private void loadRecommend(final Context context, final View view, final TextView tip, final ImageView image, final TextView name, final TextView desc, final TextView major, final TextView minor, final ConstraintLayout layout) {
        // An empty bookId skips the request and leaves the view invisible, so it still occupies
        // its height.
        if (!TextUtils.isEmpty(bookId)) {
            RecommendRepository.getInstance().getRecommend(bookId, chapterIndex).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<RecommendResponse>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // Registering the Disposable lets release cancel the request if the page goes
                    // away before the result arrives.
                    disposables.add(d);
                }

                @Override
                public void onSuccess(final RecommendResponse response) {
                    // The view is removed from the layout with GONE when the response is null, its
                    // type differs from pageType, or items is null or empty. This check also
                    // guarantees that reportReading and get(0) have an item to read.
                    if (response == null || response.getType() != pageType || response.getItems() == null || response.getItems().size() <= 0) {
                        view.setVisibility(View.GONE);
                    } else {
                        reportReading(response);
                        final ReaderRecItemBean bean = response.getItems().get(0);
                        tip.setText(TextUtils.isEmpty(response.getTitle()) ? "看过这本书的人还会看" : response.getTitle());
                        // Glide shows the loading drawable while the cover is fetched and the
                        // error drawable if the load fails.
                        Glide.with(context)
                                .load(bean.getCover())
                                .asBitmap()
                                .placeholder(R.drawable.ic_book_loading)
                                .error(R.drawable.ic_book_load_error)
                                .into(image);
                        name.setText(TextUtils.isEmpty(bean.getBookName()) ? "" : bean.getBookName());
                        desc.setText(TextUtils.isEmpty(bean.getDesc()) ? "" : bean.getDesc());
                        major.setText(TextUtils.isEmpty(bean.getMajorCategory()) ? "" : bean.getMajorCategory());
                        minor.setText(TextUtils.isEmpty(bean.getMinorCategory()) ? "" : bean.getMinorCategory());
                        // The category label is shown only when both categories are non-empty. For
                        // example, a set major and an empty minor hide the label, while the major
                        // text itself is still shown.
                        if (TextUtils.isEmpty(bean.getMinorCategory()) || TextUtils.isEmpty(bean.getMajorCategory())) {
                            view.findViewById(R.id.recommend_type_tip_tv).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.recommend_type_tip_tv).setVisibility(View.VISIBLE);
                        }
                        // The click target is the panel, and the lambda captures this response and
                        // item, so a click acts on the data from this load.
                        layout.setOnClickListener(v -> onRecommendClick(response, bean, context, v));
                    }
                }

                // The click event is recorded before the activity is started.
                private void onRecommendClick(RecommendResponse response, ReaderRecItemBean bean, Context context, View view) {
                    recordReading(response);
                    openBook(bean, bean, context);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the view is hidden but keeps its space, and readingrcneterror is
                    // reported.
                    view.setVisibility(View.INVISIBLE);
                    reportError();
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void openBook(ReaderRecItemBean bean, ReaderRecItemBean data, @NonNull Context context) {
        CollBookBean collBookBean = data.toCollBookBean();
        final Intent intent = new Intent(context, ReadActivity.class)
                .putExtra("extra_is_collected", false)
                .putExtra("extra_coll_book", collBookBean)
                .putExtra("extra_copyright_CpId", collBookBean.getCopyrightCpId())
                .putExtra("extra_operation_CpId", collBookBean.getOperationCpId());
        // NEW_TASK allows the activity to be started from a context that is not an Activity.
        // CLEAR_TOP means that if ReadActivity is already in the target task, the activities above
        // it are cleared rather than a new copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        TemplateConfig templateConfig = new TemplateConfig();
        templateConfig.setHeight(196);
        return templateConfig;
    }

    @Override
    public String getName() {
        return ONE_TEMPLATE_NAME;
    }
}
