/*
 * Enum of emoji, each pairing a primary resource id, an alternate id, its Unicode string and a
 * Category. ofCategory filters values() by category into a new list, and getIconResId prefers the
 * alternate id unless it is zero while getPrimaryResId always gives the first. The constants are
 * not sorted by name or id, so any code that relies on values() order sees this declaration order.
 */
package de.syvolio.chat;

import java.util.ArrayList;

public enum Emoji {
    S_0a(2131231099, 2131231100, "\uD800\uDE0A", Category.SYVOLIO),
    S_0b(2131231101, 2131231102, "\uD800\uDE0B", Category.SYVOLIO),
    S_0d(2131231103, 2131231104, "\uD800\uDE0D", Category.SYVOLIO),
    S_1b(2131231121, 2131231122, "\uD800\uDE1B", Category.SYVOLIO),
    S_1d(2131231125, 2131231126, "\uD800\uDE1D", Category.SYVOLIO),
    S_1e(2131231127, 2131231128, "\uD800\uDE1E", Category.SYVOLIO),
    S_1f(2131231129, 2131231130, "\uD800\uDE1F", Category.SYVOLIO),
    S_02(2131231089, 2131231090, "\uD800\uDE02", Category.SYVOLIO),
    S_2d(2131231153, 2131231154, "\uD800\uDE2D", Category.SYVOLIO),
    S_03(2131231091, 2131231092, "\uD800\uDE03", Category.SYVOLIO),
    S_3a(2131231169, 2131231170, "\uD800\uDE3A", Category.SYVOLIO),
    S_3b(2131231171, 2131231172, "\uD800\uDE3B", Category.SYVOLIO),
    S_3c(2131231173, 2131231174, "\uD800\uDE3C", Category.SYVOLIO),
    S_3d(2131231175, 2131231176, "\uD800\uDE3D", Category.SYVOLIO),
    S_3e(2131231177, 2131231178, "\uD800\uDE3E", Category.SYVOLIO),
    S_3f(2131231179, 2131231180, "\uD800\uDE3F", Category.SYVOLIO),
    S_4a(2131231201, 2131231202, "\uD800\uDE4A", Category.SYVOLIO),
    S_4b(2131231203, 2131231204, "\uD800\uDE4B", Category.SYVOLIO),
    S_4c(2131231205, 2131231206, "\uD800\uDE4C", Category.SYVOLIO),
    S_4d(2131231207, 2131231208, "\uD800\uDE4D", Category.SYVOLIO),
    S_4e(2131231209, 2131231210, "\uD800\uDE4E", Category.SYVOLIO),
    S_4f(2131231211, 2131231212, "\uD800\uDE4F", Category.SYVOLIO),
    S_07(2131231093, 2131231094, "\uD800\uDE07", Category.SYVOLIO),
    S_08(2131231095, 2131231096, "\uD800\uDE08", Category.SYVOLIO),
    S_09(2131231097, 2131231098, "\uD800\uDE09", Category.SYVOLIO),
    S_10(2131231107, 2131231108, "\uD800\uDE10", Category.SYVOLIO),
    S_12(2131231109, 2131231110, "\uD800\uDE12", Category.SYVOLIO),
    S_15(2131231113, 2131231114, "\uD800\uDE15", Category.SYVOLIO),
    S_16(2131231115, 2131231116, "\uD800\uDE16", Category.SYVOLIO),
    S_17(2131231117, 2131231118, "\uD800\uDE17", Category.SYVOLIO),
    S_20(2131231131, 2131231132, "\uD800\uDE20", Category.SYVOLIO),
    S_21(2131231133, 2131231134, "\uD800\uDE21", Category.SYVOLIO),
    S_22(2131231135, 2131231136, "\uD800\uDE22", Category.SYVOLIO),
    S_24(2131231137, 2131231138, "\uD800\uDE24", Category.SYVOLIO),
    S_25(2131231139, 2131231140, "\uD800\uDE25", Category.SYVOLIO),
    S_27(2131231143, 2131231144, "\uD800\uDE27", Category.SYVOLIO),
    S_30(2131231155, 2131231156, "\uD800\uDE30", Category.SYVOLIO),
    S_31(2131231157, 2131231158, "\uD800\uDE31", Category.SYVOLIO),
    S_34(2131231159, 2131231160, "\uD800\uDE34", Category.SYVOLIO),
    S_37(2131231163, 2131231164, "\uD800\uDE37", Category.SYVOLIO),
    S_38(2131231165, 2131231166, "\uD800\uDE38", Category.SYVOLIO),
    S_39(2131231167, 2131231168, "\uD800\uDE39", Category.SYVOLIO),
    S_40(2131231181, 2131231182, "\uD800\uDE40", Category.SYVOLIO),
    S_41(2131231183, 2131231184, "\uD800\uDE41", Category.SYVOLIO),
    S_42(2131231185, 2131231186, "\uD800\uDE42", Category.SYVOLIO),
    S_43(2131231187, 2131231188, "\uD800\uDE43", Category.SYVOLIO),
    S_44(2131231189, 2131231190, "\uD800\uDE44", Category.SYVOLIO),
    S_45(2131231191, 2131231192, "\uD800\uDE45", Category.SYVOLIO),
    S_46(2131231193, 2131231194, "\uD800\uDE46", Category.SYVOLIO),
    S_47(2131231195, 2131231196, "\uD800\uDE47", Category.SYVOLIO),
    S_48(2131231197, 2131231198, "\uD800\uDE48", Category.SYVOLIO),
    S_49(2131231199, 2131231200, "\uD800\uDE49", Category.SYVOLIO),
    S_00(2131231085, 2131231086, "\uD800\uDE00", Category.SYVOLIO),
    S_0f(2131231105, 2131231106, "\uD800\uDE0F", Category.SYVOLIO),
    S_13(2131231111, 2131231112, "\uD800\uDE13", Category.SYVOLIO),
    S_1c(2131231123, 2131231124, "\uD800\uDE1C", Category.SYVOLIO),
    S_26(2131231141, 2131231142, "\uD800\uDE26", Category.SYVOLIO),
    S_28(2131231145, 2131231146, "\uD800\uDE28", Category.SYVOLIO),
    S_29(2131231147, 2131231148, "\uD800\uDE29", Category.SYVOLIO),
    S_2a(2131231149, 2131231150, "\uD800\uDE2A", Category.SYVOLIO),
    S_2b(2131231151, 2131231152, "\uD800\uDE2B", Category.SYVOLIO),
    S_36(2131231161, 2131231162, "\uD800\uDE36", Category.SYVOLIO),
    S_01(2131231087, 2131231088, "\uD800\uDE01", Category.SYVOLIO),
    S_1a(2131231119, 2131231120, "\uD800\uDE1A", Category.SYVOLIO),
    ;
    public static final int DEFAULT_SIZE = 2;
    /**
     * resId is returned by getPrimaryResId, and altResId replaces it in getIconResId whenever it
     * is nonzero.
     */
    private final int resId, altResId;
    private final String unicode;
    private final Category category;

    /**
     * Assigns each field as given, with no validation of the ids or the category.
     */
    Emoji(int resId, int altResId, String unicode, Category category) {
        this.resId = resId;
        this.altResId = altResId;
        this.unicode = unicode;
        this.category = category;
    }

    /**
     * Builds a new list on each call. The list is empty when nothing matches, as for FAV here,
     * since every constant is SYVOLIO.
     */
    public static ArrayList<Emoji> ofCategory(Category category) {
        // Walks every constant in declaration order, so the result keeps that order.
        ArrayList<Emoji> emojis = new ArrayList<>();
        for (Emoji emoji : Emoji.values()) {
            // Reference comparison suffices because enum constants are singletons; passing null
            // matches no constant and yields an empty list.
            if (emoji.category == category) {
                emojis.add(emoji);
            }
        }
        return emojis;
    }

    public Category getCategory() {
        return category;
    }

    public String getUnicode() {
        return unicode;
    }

    public int getIconResId() {
        // Falls back to resId only when altResId is 0; every constant here has a nonzero
        // alternate, so for example S_0a yields 2131231100 rather than 2131231099.
        return altResId == 0 ? resId : altResId;
    }

    public int getPrimaryResId() {
        return resId;
    }
}
