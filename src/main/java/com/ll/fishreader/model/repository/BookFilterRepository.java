/*
 * Static alias in another package: getInstance returns the same remote BookFilterRepository
 * singleton, and this class cannot be instantiated.
 */
package com.ll.fishreader.model.repository;

/**
 * The filter repository under its other package; see com.ll.fishreader.model.remote.BookFilterRepository.
 */
public final class BookFilterRepository {
    private BookFilterRepository() {
    }

    public static com.ll.fishreader.model.remote.BookFilterRepository getInstance() {
        return com.ll.fishreader.model.remote.BookFilterRepository.getInstance();
    }
}
