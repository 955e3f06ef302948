/*
 * Renders one recommended book in a list row and sends a statistics event each time the row is
 * bound. The constructor captures the tracking context: source, page id, chapter and page type.
 * initView looks up the cover, name and reader-count views. onBind casts the list item and hands
 * it to bind, which loads the cover, formats the reader count, applies night or day colours and
 * finally calls reportReading.
 */
package com.ll.fishreader.widget.page.templates.recommendbook;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.model.local.ReaderSettings;
import com.ll.fishreader.reader.module.bean.ReaderRecItemBean;
import com.ll.fishreader.stat.EventBuilder;
import com.ll.fishreader.stat.EventReporter;
import com.ll.fishreader.ui.base.adapter.BaseItemHolder;

import java.text.DecimalFormat;

public class RecommendBookHolder extends BaseItemHolder {
    private static final String TAG = "ReaderRecommendBookHolder";

    private TextView nameView;
    private TextView readerCountView;
    private ImageView coverView;
    private int rcSource;
    protected String pageId;
    protected int chapterIndex;
    protected int pageType;

    @Override
    public void onBind(Object item, int pos) {
        // The cast throws ClassCastException if the adapter supplies anything other than a
        // ReaderRecItemBean.
        bind((com.ll.fishreader.reader.module.bean.ReaderRecItemBean) item, pos);
    }

    public RecommendBookHolder(int rcSource, String pageId, int chapterIndex, int pageType){
        super();
        this.rcSource = rcSource;
        this.pageId = pageId;
        this.chapterIndex = chapterIndex;
        this.pageType = pageType;
    }

    @Override
    public void initView() {
        coverView = findById(R.id.recommend_cover_image);
        nameView = findById(R.id.recommend_name_tv);
        readerCountView = findById(R.id.recommend_reader_person_tv);
    }

    public void bind(ReaderRecItemBean data, int pos) {
        Glide.with(getContext())
                .load(data.getCover())
                .asBitmap()
                .placeholder(R.drawable.ic_book_loading)
                .error(R.drawable.ic_book_load_error)
                .into(coverView);
        nameView.setText(TextUtils.isEmpty(data.getBookName()) ? "" : data.getBookName());
        // Counts below 10000 are shown as whole numbers, so 9999 gives "9999人在读". Larger counts
        // are divided by 10000 and shown with one decimal, so 12345 becomes 1.2345 and is
        // formatted as "1.2万人在读".
        if (data.getReaderCount() < 10000) {
            readerCountView.setText(data.getReaderCount() + "人在读");
        }else {
            float count = (float) data.getReaderCount() / 10000;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化小数，不足的补0
            String countText = decimalFormat.format(count);
            readerCountView.setText(countText + "万人在读");
        }
        // The night-mode setting is read afresh at each bind, so a rebound row follows the current
        // setting rather than the one in force when it was created.
        if (ReaderSettings.getInstance().isNightMode()) {
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            readerCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.reader_recommend_text));
        } else {
            nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_dark));
            readerCountView.setTextColor(ContextCompat.getColor(getContext(), R.color.read_new_user_gift));
        }
        reportReading(data);
    }

    /**
     * Sends a readingrc event through EventReporter, built from the holder's constructor fields
     * plus the item's attr. chapter2 is added only when pageType is 3. Because bind calls this, an
     * event goes out on every bind, not only on first display.
     */
    protected void reportReading(ReaderRecItemBean data) {
        EventBuilder builder = EventReporter.create("readingrc")
                .put("attr", data.getAttr())
                .put("curpage_id", pageId)
                .putInt("type", pageType)
                .putInt("chapter1", chapterIndex)
                .putInt("rc_source", rcSource);
        if (pageType == 3) {
            builder.putInt("chapter2", data.getChapterIndex());
        }
        builder.send();
    }



    @Override
    protected int getItemLayoutId() {
        return R.layout.item_reader_recommend;
    }
}
