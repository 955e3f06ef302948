package com.ll.fishreader.model.repository;

/**
 * The filter repository under its other package; see com.ll.fishreader.model.remote.BookFilterRepository.
 */
public class BookFilterRepository extends com.ll.fishreader.model.remote.BookFilterRepository {
    private static BookFilterRepository sInstance;

    public static synchronized BookFilterRepository getInstance() {
        if (sInstance == null) {
            sInstance = new BookFilterRepository();
        }
        return sInstance;
    }
}
