/*
 * A builder collects the recommendation, the book being left, its chapter and a dismiss listener,
 * then wraps a new dialog in a DialogUtils.PendingDialog instead of showing it. The static show
 * checks that pending dialog against the activity state and the item list, and only then shows it.
 * On creation the dialog inflates one row per recommended item and reports one readingrc event per
 * item with the book and chapter. A tapped row opens its book in ReadActivity and closes the
 * dialog.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.reader.module.bean.RecommendResponse;
import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DialogUtils;

/**
 * Books recommended on leaving the reader; a tap opens the book in the reader.
 */
public class ReadRecommendDialog extends Dialog {
    private final Activity mActivity;
    private final RecommendResponse mRecommend;
    private final String mBookId;
    private final int mChapterIndex;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ReadRecommendDialog(Activity activity, RecommendResponse recommend, String bookId, int chapterIndex) {
        super(activity, R.style.ReaderDialog);
        mActivity = activity;
        mRecommend = recommend;
        mBookId = bookId;
        mChapterIndex = chapterIndex;
    }

    /** style: the server's look for the dialog; every style shows the same list. */
    public static Builder builder(Activity activity, int style) {
        return new Builder(activity);
    }

    /**
     * Shows the dialog unless the activity is closing or there is nothing to recommend.
     * Returns whether it was shown.
     */
    public static boolean show(Activity activity, DialogUtils.PendingDialog pending) {
        // A finishing activity cannot host a new dialog window, so nothing is shown.
        if (activity.isFinishing() || pending == null) {
            return false;
        }
        // The cast holds for pending dialogs made by Builder.build. Checking the data here means
        // onCreate always sees a non-null recommendation with at least one item.
        RecommendResponse recommend = ((ReadRecommendDialog) pending.getDialog()).mRecommend;
        if (recommend == null || recommend.getItems() == null || recommend.getItems().isEmpty()) {
            return false;
        }
        pending.show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_read_recommend);
        ((TextView) findViewById(R.id.dialog_recommend_title)).setText(mRecommend.getTitle());
        ViewGroup list = findViewById(R.id.dialog_recommend_list);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rows are added in response order. Each item is reported once, when the list is built,
        // not when it is seen or tapped.
        for (ReaderRecItemBean item : mRecommend.getItems()) {
            View row = inflater.inflate(R.layout.item_read_recommend_book, list, false);
            ((TextView) row.findViewById(R.id.recommend_book_name)).setText(item.getBookName());
            ((TextView) row.findViewById(R.id.recommend_book_desc)).setText(item.getDesc());
            row.setOnClickListener(v -> openBook(item));
            list.addView(row);
            reportReading(item);
        }
        findViewById(R.id.dialog_recommend_close).setOnClickListener(v -> dismiss());
    }

    private void reportReading(ReaderRecItemBean item) {
        // curpage_id and chapter1 are the book and chapter being left, taken from the builder.
        // When those were never set, they are null and 0.
        EventReporter.create("readingrc")
                .put("attr", item.getAttr())
                .put("curpage_id", mBookId)
                .putInt("type", mRecommend.getType())
                .putInt("chapter1", mChapterIndex)
                .putInt("rc_source", mRecommend.getRcSource())
                .send();
    }

    private void openBook(ReaderRecItemBean item) {
        ReadActivity.start(mActivity, item.toCollBookBean(), false);
        // Dismissing after the reader starts also runs the dismiss listener given to the builder.
        dismiss();
    }

    /**
     * Every setter is optional, and build passes on whatever was set. show refuses a pending
     * dialog whose recommendation is missing or has no items.
     */
    public static class Builder {
        private final Activity mActivity;
        private RecommendResponse mRecommend;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private String mBookId;
        private int mChapterIndex;

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRecommend(RecommendResponse recommend) {
            mRecommend = recommend;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mOnDismissListener = listener;
            return this;
        }

        /** The book being left. */
        public Builder setBookId(String bookId) {
            mBookId = bookId;
            return this;
        }

        /** The chapter it was left at. */
        public Builder setChapterIndex(int chapterIndex) {
            mChapterIndex = chapterIndex;
            return this;
        }

        public DialogUtils.PendingDialog build() {
            ReadRecommendDialog dialog = new ReadRecommendDialog(mActivity, mRecommend, mBookId, mChapterIndex);
            dialog.setOnDismissListener(mOnDismissListener);
            return new DialogUtils.PendingDialog(dialog);
        }
    }
}
