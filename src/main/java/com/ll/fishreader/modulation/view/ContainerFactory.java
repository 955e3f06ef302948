/*
 * Turns a container id into an inflated view container. create reads the card and item types from
 * fixed positions in the id and picks a class, and buildAndInflate then inflates its layout so the
 * views exist before any bind. An unparseable or unknown id gives null, which callers must handle.
 */
package com.ll.fishreader.modulation.view;

import android.content.Context;
import android.support.annotation.Nullable;

import com.ll.fishreader.modulation.view.base.ContainerBase;
import com.ll.fishreader.modulation.view.impl.ContainerCard2711;
import com.ll.fishreader.modulation.view.impl.ContainerCard2721;
import com.ll.fishreader.modulation.view.impl.ContainerCard7010;
import com.ll.fishreader.modulation.view.impl.ContainerCard7020;
import com.ll.fishreader.modulation.view.impl.ContainerCard7022;
import com.ll.fishreader.modulation.view.impl.ContainerCard7023;
import com.ll.fishreader.modulation.view.impl.ContainerCard7030;
import com.ll.fishreader.modulation.view.impl.ContainerCard7050;
import com.ll.fishreader.modulation.view.impl.ContainerCard7060;
import com.ll.fishreader.modulation.view.impl.ContainerCard7121;
import com.ll.fishreader.modulation.view.impl.ContainerItem220500;
import com.ll.fishreader.modulation.view.impl.ContainerItem271000;
import com.ll.fishreader.modulation.view.impl.ContainerItem710000;
import com.ll.fishreader.modulation.view.impl.ContainerItem710100;
import com.ll.fishreader.utils.LogUtil;

/**
 * Builds the container of a container id (the form of IdGenerator): cards by card type, items by
 * item type.
 */
public class ContainerFactory {

    @Nullable
    public static ContainerBase buildAndInflate(Context context, String containerId) {
        ContainerBase container = create(containerId);
        // Only a created container is inflated; a null result goes straight back to the caller.
        if (container != null) {
            container.inflate(context);
        }
        return container;
    }

    @Nullable
    private static ContainerBase create(String containerId) {
        int cardType;
        int itemType;
        try {
            // Characters 6 to 9 hold the card type and 14 to 17 the item type. A null or short id,
            // or a slice that is not a number, throws, and the catch below turns that into a
            // logged null.
            cardType = Integer.parseInt(containerId.substring(6, 10));
            itemType = Integer.parseInt(containerId.substring(14, 18));
        } catch (Exception e) {
            // Any failure while parsing is logged and ends in null, so a malformed id never
            // reaches the switch.
            LogUtil.logError(e.toString());
            return null;
        }
        // A non-zero item type wins, so an item id selects its item container and a card id, whose
        // item part is 0000, selects by card type. Example: 010000703000007100 gives item 7100 and
        // ContainerItem710000, while 010000703000000000 gives card 7030 and ContainerCard7030.
        switch (itemType != 0 ? itemType : cardType) {
            case 2711: return new ContainerCard2711();
            case 2721: return new ContainerCard2721();
            case 7010: return new ContainerCard7010();
            case 7020: return new ContainerCard7020();
            case 7022: return new ContainerCard7022();
            case 7023: return new ContainerCard7023();
            case 7030: return new ContainerCard7030();
            case 7050: return new ContainerCard7050();
            case 7060: return new ContainerCard7060();
            case 7121: return new ContainerCard7121();
            case 7100: return new ContainerItem710000();
            case 7101: return new ContainerItem710100();
            // Item types 2710 and 2720 share the one banner container.
            case 2710:
            case 2720: return new ContainerItem271000();
            case 2205: return new ContainerItem220500();
            // Any type not listed, such as card 7021, gives null.
            default: return null;
        }
    }
}
