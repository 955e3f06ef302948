/*
 * Formats a card type and an item type into the fixed-width id strings that ContainerFactory later
 * slices apart again.
 */
package com.ll.fishreader.modulation.utils;

import java.util.Locale;

/**
 * Builds the ids of TemplateDefine: "010000" + 4-digit card type + "0000" + 4-digit item type
 * (0 for the card itself).
 */
public class IdGenerator {

    public static String buildAppstoreTemplateId(int cardType, int itemType) {
        // Example: (7030, 100) gives 010000703000000100. %04d only pads, so a type above 9999
        // makes the id longer and shifts every later field.
        return String.format(Locale.US, "010000%04d0000%04d", cardType, itemType);
    }

    /**
     * Container ids use the same form as template ids.
     */
    public static String buildAppstoreContainerId(int cardType, int itemType) {
        return buildAppstoreTemplateId(cardType, itemType);
    }
}
