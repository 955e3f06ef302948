/*
 * One-method contract that lets a holder ask a page to reload without knowing its concrete type.
 */
package com.ll.fishreader.page.refresh;

/**
 * A page whose content can be reloaded from the top.
 */
public interface Refreshable {
    void refresh();
}
