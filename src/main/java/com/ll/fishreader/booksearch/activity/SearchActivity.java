/*
 * The editor listener trims the typed text and calls search. search requests the first page on an
 * IO thread and shows it on the main thread; each answer replaces the list and toggles the empty
 * view.
 */
package com.ll.fishreader.booksearch.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ll.fishreader.R;
import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.model.bean.packages.DataPackage;
import com.ll.fishreader.modulation.activity.displaymore.DisplayMoreListAdapter;
import com.ll.fishreader.network.api.ApiClient;
import com.ll.fishreader.ui.base.BaseRxActivity;
import com.ll.fishreader.utils.ToastUtils;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Book search screen: a search box over the result list. The keyboard's search action sends the
 * keyword (an empty one is not sent); a result opens the book's detail page.
 */
public class SearchActivity extends BaseRxActivity {
    /**
     * Only the first page is ever fetched: start is always 0 and limit is 20.
     */
    private static final int PAGE_SIZE = 20;

    private final DisplayMoreListAdapter mAdapter = new DisplayMoreListAdapter();
    private View mEmptyView;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        // Starting an activity from a non-Activity context needs NEW_TASK; from an Activity the
        // screen joins the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initWidget() {
        findViewById(R.id.search_back).setOnClickListener(v -> finish());
        mEmptyView = findViewById(R.id.search_empty);
        RecyclerView list = findViewById(R.id.search_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(mAdapter);
        ((EditText) findViewById(R.id.search_input)).setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for other actions leaves them to the default handling; returning
            // true consumes the search action.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                return false;
            }
            // Trimming turns input of only spaces into an empty keyword, which search ignores.
            search(v.getText().toString().trim());
            return true;
        });
    }

    private void search(String keyword) {
        if (keyword.isEmpty()) {
            return;
        }
        // A failure, including a null payload that RxJava 2's map rejects, shows a toast and
        // leaves the previous results and empty view as they were.
        addDisposable(ApiClient.getInstance().create(SearchApi.class).search(keyword, 0, PAGE_SIZE)
                .map(DataPackage::getDataOrThrow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResults, e -> ToastUtils.show(R.string.search_failed)));
    }

    private void showResults(List<Book> books) {
        mAdapter.setBooks(books);
        // The empty view follows the adapter's count after setBooks, so a search with no hits
        // shows it and any later hit hides it again.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    interface SearchApi {
        @GET("/Book/search")
        Single<DataPackage<List<Book>>> search(@Query("keyword") String keyword, @Query("start") int start,
                                               @Query("limit") int limit);
    }
}
