/*
 * Carries one book between screens as a Parcelable and into storage as Gson JSON. The Parcel
 * constructor must read the fields in exactly the order writeToParcel writes them, so a new field
 * needs the same place in both. bookChapters is transient, so Gson skips it, and neither Parcel
 * method carries it: after either trip it is null and must be set again. BookShelfManager keeps
 * the chapter list in a file of its own. The fields are package-private, so the BookShelfItem
 * subclass in this package shares them.
 */
package com.ll.fishreader.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A book on the shelf, or on its way to the reader (Intent extra "extra_coll_book"). The same bean
 * is known as BookShelfItem.
 */
public class CollBookBean implements Parcelable {
    String id;
    String title;
    String author;
    String cover;
    String intro;
    /** Tags as one text, e.g. "热血 修仙". */
    String tags;
    /** The splash image of a recommended book; "" when it has none. */
    String recommendImage = "";
    String copyrightCpId;
    String operationCpId;
    /** 1 when the book is finished. */
    int finishState;
    boolean inShelf;
    boolean local;
    boolean needRefresh;
    boolean hasUpdate;
    /** Last read time, "yyyy-MM-dd'T'HH:mm:ss". */
    String lastRead;
    /** The chapter list, kept in memory only. */
    transient List<Chapter> bookChapters;

    public CollBookBean() {
    }

    /**
     * Reads in the same order writeToParcel writes; the booleans come back from single bytes,
     * where any value other than 0 is true.
     */
    protected CollBookBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        author = in.readString();
        cover = in.readString();
        intro = in.readString();
        tags = in.readString();
        recommendImage = in.readString();
        copyrightCpId = in.readString();
        operationCpId = in.readString();
        finishState = in.readInt();
        inShelf = in.readByte() != 0;
        local = in.readByte() != 0;
        needRefresh = in.readByte() != 0;
        hasUpdate = in.readByte() != 0;
        lastRead = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(author);
        dest.writeString(cover);
        dest.writeString(intro);
        dest.writeString(tags);
        dest.writeString(recommendImage);
        dest.writeString(copyrightCpId);
        dest.writeString(operationCpId);
        dest.writeInt(finishState);
        // Each boolean goes in as one byte, 1 or 0, because the constructor reads it back with
        // readByte.
        dest.writeByte((byte) (inShelf ? 1 : 0));
        dest.writeByte((byte) (local ? 1 : 0));
        dest.writeByte((byte) (needRefresh ? 1 : 0));
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        dest.writeString(lastRead);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The Android framework uses this to rebuild beans and bean arrays from a Parcel.
     */
    public static final Creator<CollBookBean> CREATOR = new Creator<CollBookBean>() {
        @Override
        public CollBookBean createFromParcel(Parcel in) {
            return new CollBookBean(in);
        }

        @Override
        public CollBookBean[] newArray(int size) {
            return new CollBookBean[size];
        }
    };

    /** Values a bean built from a book detail starts with: not on the shelf, not local. */
    public void initDefaults() {
        inShelf = false;
        local = false;
        needRefresh = false;
        hasUpdate = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The same id as getId. */
    public String getBookId() {
        // Returns id, the same value BookShelfManager uses as the storage key.
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public String getTags() {
        return tags;
    }

    public String getRecommendImage() {
        return recommendImage;
    }

    public String getCopyrightCpId() {
        return copyrightCpId;
    }

    public String getOperationCpId() {
        return operationCpId;
    }

    public int getFinishState() {
        return finishState;
    }

    public boolean isInShelf() {
        return inShelf;
    }

    public void setInShelf(boolean inShelf) {
        this.inShelf = inShelf;
    }

    public boolean isLocal() {
        return local;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public void setBookChapters(List<Chapter> bookChapters) {
        this.bookChapters = bookChapters;
    }
}
