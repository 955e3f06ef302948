/*
 * Fills the gift dialog from a NewUserReadGiftActivity bean and records each showing in
 * preferences. On the read button it marks the gift as taken and opens the gift book in
 * ReadActivity with mission info. Use show(bean) rather than plain show(), because show(bean) sets
 * the content and listeners before showing.
 */
package com.ll.fishreader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ll.fishreader.R;
import com.ll.fishreader.model.mission.MissionKeys;
import com.ll.fishreader.modulation.model.bean.activity.NewUserReadGiftActivity;
import com.ll.fishreader.ui.activity.ReadActivity;
import com.ll.fishreader.utils.DateUtils;
import com.ll.fishreader.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 新用户阅读赠书弹窗。Each showing is counted in the "new_user_read_gift" record that the book
 * store reads: {isRead, date (yyyy-MM-dd of the last showing), numOfDay (showings on that date)}.
 */
public class NewUserReadGiftDialog extends Dialog {
    private static final String RECORD_KEY = "new_user_read_gift";

    public NewUserReadGiftDialog(Context context) {
        super(context);
    }

    public void show(NewUserReadGiftActivity bean) {
        setContentView(R.layout.dialog_new_user_read_gift);
        ImageView coverIv = findViewById(R.id.new_user_read_gift_cover);
        ((TextView) findViewById(R.id.new_user_read_gift_title)).setText(bean.getTitleGift());
        ((TextView) findViewById(R.id.new_user_read_gift_desc)).setText(bean.getDesc());
        // The bean's own cover wins; the gift book's cover is loaded only when that is null.
        Glide.with(getContext()).load(bean.getCover() != null ? bean.getCover() : bean.getBookBean().getCover())
                .placeholder(R.drawable.ic_book_loading).error(R.drawable.ic_book_load_error).into(coverIv);
        findViewById(R.id.new_user_read_gift_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.new_user_read_gift_read).setOnClickListener(v -> {
            // The record is saved before the reader starts, so the taken flag is stored whatever
            // happens next.
            saveRecord(true);
            openBook(bean);
            dismiss();
        });
        // Written before show(), so every call counts as a showing even if the reader closes the
        // dialog at once.
        saveRecord(false);
        show();
    }

    /**
     * Opens the gift book with the mission info the reader turns into a read-time gift mission.
     */
    private void openBook(NewUserReadGiftActivity bean) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(MissionKeys.FROM, 1);
        info.put(MissionKeys.READ_TIME, bean.getReadTime());
        info.put(MissionKeys.TITLE_GIFT, bean.getTitleGift());
        Intent intent = new Intent(getContext(), ReadActivity.class)
                .putExtra(ReadActivity.EXTRA_COLL_BOOK, bean.getBookBean().getCollBook())
                .putExtra(MissionKeys.XRTSLB_INFO, info);
        getContext().startActivity(intent);
    }

    /**
     * read=false counts one more showing for today; read=true only marks the gift as taken.
     */
    private static void saveRecord(boolean read) {
        String today = DateUtils.getToday();
        try {
            String stored = PreferenceUtils.getInstance().getString(RECORD_KEY);
            JSONObject record = stored.equals("") ? new JSONObject() : new JSONObject(stored);
            // Example: a record from today with numOfDay 2 becomes 3 when the dialog is shown, and
            // stays 3 when read is tapped. A record from an earlier date restarts at 0, so the
            // first showing today stores 1.
            int numOfDay = today.equals(record.optString("date")) ? record.optInt("numOfDay") : 0;
            // Once isRead is set it never goes back to false.
            record.put("isRead", read || record.optBoolean("isRead"));
            record.put("date", today);
            record.put("numOfDay", read ? numOfDay : numOfDay + 1);
            PreferenceUtils.getInstance().putString(RECORD_KEY, record.toString());
        } catch (JSONException e) {
            // When the stored record cannot be parsed, nothing is written and the preference keeps
            // its old value.
            e.printStackTrace();
        }
    }
}
