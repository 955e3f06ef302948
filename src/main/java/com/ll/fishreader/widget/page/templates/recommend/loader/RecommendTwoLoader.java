/*
 * Builds the chapter-end card that recommends up to two books. createView inflates the layout and
 * colours it for the current mode. It then fetches recommendations for the book and chapter on an
 * io thread and fills the card on the main thread, adding one item view per book. The card hides
 * when there is no book id, when the response type differs from this loader's page type, when no
 * items come back, or when the request fails. createConfig fixes the template height, and getName
 * gives the template's name.
 */
package com.ll.fishreader.widget.page.templates.recommend.loader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.UrlRouter;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.reader.data.remote.RecommendRepository;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.widget.page.PageStyle;
import com.ll.fishreader.widget.page.templates.recommendbook.RecommendBookHolder;
import com.ll.fishreader.widget.page.templates.recommendloader.RecommendBaseLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

// 双本推荐
public class RecommendTwoLoader extends RecommendBaseLoader {

    /**
     * Returned by getName as this template's name.
     */
    public static final String TWO_TEMPLATE_NAME = "RecommendTwoTemplateViewLoader";

    public RecommendTwoLoader(String bookId, int chapterIndex, int pageType) {
        super(bookId, chapterIndex, pageType);
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        View view = LayoutInflater.from(context).inflate(R.layout.reader_template_view_recommend_two, parent, false);
        TextView tip = view.findViewById(R.id.recommend_title_tv);
        LinearLayout books = view.findViewById(R.id.recommend_books_ll);
        // The colours are fixed when the view is made, as in the one-book card.
        boolean night = ReaderSettings.getInstance().isNightMode();
        view.setBackgroundResource(night ? PageStyle.NIGHT.getBgColor() : ReaderSettings.getInstance().getPageStyle().getBgColor());
        tip.setTextColor(ContextCompat.getColor(context, night ? R.color.read_new_user_gift : R.color.common_text_dark));
        // A fresh CompositeDisposable per view, held in the inherited field, keeps the
        // recommendation request so it can be disposed. A second createView replaces the field.
        disposables = new CompositeDisposable();
        // Without a book id no request is made. INVISIBLE keeps the card's room while showing
        // nothing, whereas an unusable response below uses GONE.
        if (TextUtils.isEmpty(bookId)) {
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        disposables.add(RecommendRepository.getInstance().getRecommend(bookId, chapterIndex)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Another page type or no items: the card goes. Each book shown reports itself.
                    if (response == null || response.getType() != pageType || response.getItems() == null || response.getItems().isEmpty()) {
                        view.setVisibility(View.GONE);
                        return;
                    }
                    // An empty title in the response falls back to a fixed default heading.
                    tip.setText(TextUtils.isEmpty(response.getTitle()) ? "看过这本书的人还会看" : response.getTitle());
                    // At most two books are shown: with five items i runs over 0 and 1, and with
                    // one item only over 0.
                    for (int i = 0; i < Math.min(2, response.getItems().size()); i++) {
                        ReaderRecItemBean bean = response.getItems().get(i);
                        // The holder builds its item view inside the books row, then initView
                        // runs, and only then does onBind fill in the book at index i.
                        RecommendBookHolder holderOfBook = new RecommendBookHolder(response.getRcSource(), bookId, chapterIndex, pageType);
                        View item = holderOfBook.createItemView(books);
                        holderOfBook.initView();
                        holderOfBook.onBind(bean, i);
                        // A click records the read for this response, then routes to open the
                        // clicked book by its id.
                        item.setOnClickListener(v -> {
                            recordReading(response);
                            UrlRouter.route(context, "function@gotoReadBook?book_id=" + bean.getBookId(), null);
                        });
                        books.addView(item);
                    }
                }, e -> {
                    // On failure the card keeps its room but shows nothing, and the error is
                    // reported.
                    view.setVisibility(View.INVISIBLE);
                    reportError();
                }));
        return view;
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        TemplateConfig templateConfig = new TemplateConfig();
        // A fixed height that does not change with how many books the response holds.
        templateConfig.setHeight(204);
        return templateConfig;
    }

    @Override
    public String getName() {
        return TWO_TEMPLATE_NAME;
    }
}
