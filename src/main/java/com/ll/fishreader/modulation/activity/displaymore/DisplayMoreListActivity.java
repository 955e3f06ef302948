/*
 * Shows a titled book list in one of two modes, chosen by its extras. startActivityWithLocalData
 * passes the books themselves, while startActivity passes a source that is then fetched from
 * ModulationRepository. initWidget wires the title, the back button and the RecyclerView to a
 * single adapter. processLogic fills that adapter from whichever extra is present.
 */
package com.ll.fishreader.modulation.activity.displaymore;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.modulation.model.remote.ModulationRepository;
import com.ll.fishreader.ui.base.BaseRxActivity;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * "More" list of a card: the card's own books, or the books of a source from /List/getBooks.
 */
public class DisplayMoreListActivity extends BaseRxActivity {
    /**
     * Extra keys shared by the start methods and the lifecycle methods that read them; renaming
     * one must change both sides.
     */
    private static final String EXTRA_SOURCE = "source";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BOOKS = "books";

    private final DisplayMoreListAdapter mAdapter = new DisplayMoreListAdapter();

    public static void startActivity(Context context, String source, String title) {
        context.startActivity(newIntent(context, title).putExtra(EXTRA_SOURCE, source));
    }

    public static void startActivityWithLocalData(Context context, ArrayList<Book> books, String title) {
        // The ArrayList goes in as a Serializable extra, so its Book elements must be Serializable
        // too.
        context.startActivity(newIntent(context, title).putExtra(EXTRA_BOOKS, books));
    }

    private static Intent newIntent(Context context, String title) {
        Intent intent = new Intent(context, DisplayMoreListActivity.class).putExtra(EXTRA_TITLE, title);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity, such as the application.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_display_more_list;
    }

    @Override
    protected void initWidget() {
        ((TextView) findViewById(R.id.display_more_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.display_more_back).setOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.display_more_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void processLogic() {
        ArrayList<Book> local = (ArrayList<Book>) getIntent().getSerializableExtra(EXTRA_BOOKS);
        // Local books win: when they are present, no request is made and the source extra is
        // ignored.
        if (local != null) {
            mAdapter.setBooks(local);
            return;
        }
        // The subscription is handed to addDisposable; a failed request calls setBooks with null,
        // which shows an empty list.
        addDisposable(ModulationRepository.getInstance()
                .getDisplayMoreData(getIntent().getStringExtra(EXTRA_SOURCE))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pack -> mAdapter.setBooks(pack.getBookDetailBeanList()), e -> mAdapter.setBooks(null)));
    }
}
