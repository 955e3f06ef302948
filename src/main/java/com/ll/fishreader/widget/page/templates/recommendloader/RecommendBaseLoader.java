/*
 * Shared base for recommendation page templates. It holds the book id, chapter index and page type
 * given at construction, the disposables container that subclasses create in createView, and the
 * statistics events sent about a recommendation. On its own it supplies no view, config or name
 * (all return null) and never asks for a refresh. On release it disposes whatever requests
 * subclasses registered.
 */
package com.ll.fishreader.widget.page.templates.recommendloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResponse;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventRecorder;
import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.widget.page.templates.view.TemplateConfig;
import com.ll.fishreader.widget.page.templates.view.TemplateLoader;
import com.ll.fishreader.widget.page.templates.view.TemplateViewContainer;
import com.ll.fishreader.widget.page.templates.view.TemplateViewHolder;

import io.reactivex.disposables.CompositeDisposable;

public class RecommendBaseLoader extends TemplateLoader {

    public static final String BASE_TEMPLATE_NAME = "RecommendBaseTemplateViewLoader";
    /**
     * Null until a subclass's createView assigns it. Subclasses add each request's Disposable
     * here.
     */
    protected CompositeDisposable disposables;
    protected String bookId;
    protected int chapterIndex;
    protected int pageType;

    public RecommendBaseLoader(String bookId, int chapterIndex,int pageType) {
        super();
        this.bookId = bookId;
        this.chapterIndex = chapterIndex;
        this.pageType = pageType;
    }

    @Override
    public void release(@NonNull View view) {
        // The null check covers release being called before any createView. Disposing cancels a
        // pending recommendation request, so its callbacks are no longer delivered to the view.
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    @Override
    public void onDetach() {
    }

    @Nullable
    @Override
    public View createView(@NonNull Context context, @NonNull TemplateViewContainer parent, @Nullable TemplateViewHolder holder) {
        return null;
    }

    @Nullable
    @Override
    public TemplateConfig createConfig() {
        return null;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * Precondition: the response has at least one item, since item 0 supplies attr and, when
     * pageType is 3, chapter2. Subclasses call this only after checking that. It uses
     * EventReporter, while recordReading sends the same fields through EventRecorder on a click.
     */
    protected void reportReading(RecommendResponse response) {
        ReaderRecItemBean bean = response.getItems().get(0);
        EventBuilder builder = EventReporter.create("readingrc")
                .put("attr", bean.getAttr())
                .put("curpage_id", bookId)
                .putInt("type", pageType)
                .putInt("chapter1", chapterIndex)
                .putInt("rc_source", response.getRcSource());
        if (pageType == 3) {
            builder.putInt("chapter2", bean.getChapterIndex());
        }
        builder.send();
    }

    protected void recordReading(RecommendResponse response) {
        ReaderRecItemBean bean = response.getItems().get(0);
        EventBuilder builder = EventRecorder.create("readingrc")
                .put("attr", bean.getAttr())
                .put("curpage_id", bookId)
                .putInt("type", pageType)
                .putInt("chapter1", chapterIndex)
                .putInt("rc_source", response.getRcSource());
        if (pageType == 3) {
            builder.putInt("chapter2", bean.getChapterIndex());
        }
        builder.send();
    }

    /**
     * Sent when the request fails, so it carries only the loader's own fields and no attr or
     * rc_source.
     */
    protected void reportError() {
        EventReporter.create("readingrcneterror")
                .put("curpage_id", bookId)
                .putInt("type", pageType)
                .putInt("chapter1", chapterIndex)
                .send();
    }
}
