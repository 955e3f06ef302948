/*
 * Keeps one process-wide text-to-speech session that reads a book's chapters in order.
 * startStorytelling stops any running session, copies the chapter list and waits for the engine to
 * initialise. read then loads the current chapter's text on an IO thread and queues it in pieces.
 * When the chapter's final piece finishes, next advances the index, posts a StorytellingRecord and
 * reads again, until the last chapter ends or an error calls stop. Engine callbacks post their
 * follow-up work to the main thread.
 */
package com.ll.fishreader.storytelling;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.ll.fishreader.RxBus;
import com.ll.fishreader.bookdetail.api.BookDetailRepository;
import com.ll.fishreader.model.bean.CollBookBean;
import com.ll.fishreader.model.local.BookCache;
import com.ll.fishreader.storytelling.event.StorytellingRecord;
import com.ll.fishreader.utils.ChapterFiles;
import com.ll.fishreader.utils.LogUtil;
import com.ll.fishreader.widget.page.Book;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads chapters aloud (a VIP feature).
 */
public class StorytellingStateManager {
    private static final String TAG = "Storytelling";
    private static final StorytellingStateManager sInstance = new StorytellingStateManager();

    /**
     * Null when no session runs; the load reply compares against it to tell whether its session is
     * still current, and next returns early when it is null.
     */
    private TextToSpeech mSpeech;
    /**
     * The chapter load in flight; stop disposes it so a late text is never spoken.
     */
    private Disposable mLoading;
    private String mBookId;
    private List<Book> mChapters;
    /**
     * Index into mChapters of the chapter being read.
     */
    private int mChapter;

    public static StorytellingStateManager getInstance() {
        return sInstance;
    }

    /**
     * Reads from the chapter given to the end of the book, each chapter from the text the reader
     * keeps (fetched as the reader fetches it when missing). Moving on to a chapter is posted as a
     * {@link StorytellingRecord}. A new start ends the reading before.
     */
    public void startStorytelling(Activity activity, CollBookBean book, int chapterIndex, List<Book> chapters,
                                  String chapterSource, boolean fromReader) {
        stop();
        mBookId = book.getBookId();
        // A copy, so later changes to the caller's list cannot shift the indices used here.
        mChapters = new ArrayList<>(chapters);
        mChapter = chapterIndex;
        // The engine is usable only after this callback reports SUCCESS; reading starts there, and
        // a failed init tears the session down.
        mSpeech = new TextToSpeech(activity.getApplicationContext(), status -> {
            if (status == TextToSpeech.SUCCESS) {
                read();
            } else {
                stop();
            }
        });
        mSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // the chapter's last piece is named after the chapter
                if (String.valueOf(mChapter).equals(utteranceId)) {
                    // Progress callbacks arrive off the main thread, so next is posted to the main
                    // thread, where the other state changes happen.
                    AndroidSchedulers.mainThread().scheduleDirect(() -> next());
                }
            }

            @Override
            public void onError(String utteranceId) {
                // Any failed piece ends the whole session rather than skipping the chapter.
                AndroidSchedulers.mainThread().scheduleDirect(() -> stop());
            }
        });
    }

    private void read() {
        // Engine and index are captured now, so the reply works on the session and chapter that
        // started this load, even if fields change meanwhile.
        TextToSpeech speech = mSpeech;
        int chapter = mChapter;
        mLoading = Single.defer(() -> chapterText(mChapters.get(chapter)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> {
                    // A stop or a new start since the load began replaced mSpeech; the text
                    // belongs to an ended session and is dropped.
                    if (speech != mSpeech) {
                        return;
                    }
                    // The engine takes a limited length at once.
                    int max = TextToSpeech.getMaxSpeechInputLength();
                    int start = 0;
                    do {
                        int end = Math.min(text.length(), start + max);
                        HashMap<String, String> params = new HashMap<>();
                        // With a limit of 4000 and a 9000-character text, the pieces are 0–4000,
                        // 4000–8000 and 8000–9000, and only the last gets the chapter index as its
                        // id. An empty text still queues one empty piece with that id, so onDone
                        // still moves on.
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, end == text.length() ? String.valueOf(chapter) : "");
                        // QUEUE_ADD keeps the pieces in order behind whatever is already queued.
                        speech.speak(text.substring(start, end), TextToSpeech.QUEUE_ADD, params);
                        start = end;
                    } while (start < text.length());
                }, e -> {
                    LogUtil.error(TAG, e);
                    stop();
                });
    }

    private void next() {
        // A stop between the onDone post and this run leaves nothing to continue.
        if (mSpeech == null) {
            return;
        }
        // After the last chapter the session ends; no record is posted for it.
        if (mChapter + 1 >= mChapters.size()) {
            stop();
            return;
        }
        mChapter++;
        // Posted before the text loads, so listeners learn of the new chapter as soon as it is
        // chosen.
        RxBus.getInstance().post(new StorytellingRecord(mBookId, mChapter));
        read();
    }

    private void stop() {
        // The load is cancelled first so its reply cannot reach a shut-down engine; mSpeech then
        // becomes null, which next checks.
        if (mLoading != null) {
            mLoading.dispose();
            mLoading = null;
        }
        if (mSpeech != null) {
            mSpeech.stop();
            mSpeech.shutdown();
            mSpeech = null;
        }
    }

    /**
     * The chapter's text from its file; a chapter without one is fetched and kept first.
     */
    private static Single<String> chapterText(Book chapter) {
        File file = ChapterFiles.getChapterFile(chapter.getBookId(), chapter.getChapterId(), chapter.getTitle(), false);
        // When the file is missing, the chapter is fetched and its content handed to BookCache,
        // and the same file is then read below.
        Single<File> local = file.exists() ? Single.just(file)
                : BookDetailRepository.getInstance().loadChapters(Collections.singletonList(chapter)).map(contents -> {
                    BookCache.getInstance().put(chapter.getBookId(), chapter.getChapterId(), chapter.getTitle(), contents.get(0).getContent());
                    return file;
                });
        return local.map(f -> {
            StringBuilder text = new StringBuilder();
            try (Reader reader = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
                char[] buffer = new char[4096];
                // read returns -1 at the end of the stream, which ends the loop;
                // try-with-resources closes the stream even on failure, and an IOException reaches
                // read's error handler.
                for (int n; (n = reader.read(buffer)) > 0; ) {
                    text.append(buffer, 0, n);
                }
            }
            return text.toString();
        });
    }
}
