/*
 * Turns a template's child items into a list of book beans, keeping item order and skipping any
 * item that is not a book item.
 */
package com.ll.fishreader.modulation.view.support;

import android.support.annotation.Nullable;

import com.ll.fishreader.model.bean.Book;
import com.ll.fishreader.modulation.protocol.base.BookTemplateItemBase;
import com.ll.fishreader.modulation.protocol.base.TemplateBase;

import java.util.ArrayList;
import java.util.List;

public class DisplayMoreHelper {
  @Nullable
  public static ArrayList<Book> gatherBooksInfo(@Nullable TemplateBase templateBase) {
    // A null template or null item list gives null, but a list without book items gives an empty
    // list, so callers must handle both.
    if (templateBase == null || templateBase.getItems() == null) {
      return null;
    }
    List<TemplateBase> items = templateBase.getItems();
    ArrayList<Book> resultList = new ArrayList<>();
    for (TemplateBase item : items) {
      if (!(item instanceof BookTemplateItemBase)) {
        continue;
      }
      resultList.add(((BookTemplateItemBase) item).getBookDetailBean());
    }
    return resultList;
  }
}
