package com.ll.fishreader.bookstore.category.data;

import a.a.ak;

import com.ll.fishreader.bookstore.data.bean.BookListResponse;
import com.ll.fishreader.bookstore.data.bean.CategoryResponse;

import f.c.f_2;
import f.c.t;
import f.c.u;

import java.util.Map;

/**
 * Book-store endpoints; fetchBooksByMajor takes type separately from the map of other parameters.
 */
public interface BookStoreApi {
    @f_2(a = "/Rank/getBookByMajorId")
    ak<BookListResponse> fetchBooksByMajor(@t(a = "type") String type, @u Map<String, String> param);

    @f_2(a = "/Rank/getBookCategory")
    ak<CategoryResponse> fetchBookCategory();
}
