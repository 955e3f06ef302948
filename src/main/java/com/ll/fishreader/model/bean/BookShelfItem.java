package com.ll.fishreader.model.bean;

/**
 * The shelf bean under its other name; see CollBookBean.
 */
public class BookShelfItem extends CollBookBean {
}
