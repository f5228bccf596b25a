/*
 * Enum of keyboard categories, each tying together an index, a chooser view id, two resource ids
 * and a regex pattern. All lookups walk values() in declaration order: by chooser id, first,
 * second, last, and next or previous with an option to skip SYVOLIO. The scans compare index
 * fields rather than constants, so every index must stay distinct.
 */
package de.syvolio.chat;

import de.syvolio.R;

public enum Category {

    FAV(
            0,
            R.id.smiley_keyboard_chooser_0,
            2131231067,
            2131231068,
            ""),

    SYVOLIO(
            1,
            R.id.smiley_keyboard_chooser_1,
            2131231069,
            2131231070,
            "([\uD800\uDE00-\uD800\uDF00])"),

    ;

    private final int index, chooserId, iconResId, labelResId;
    private final String pattern;

    Category(int index, int chooserId, int iconResId, int labelResId, String pattern) {
        this.index = index;
        this.chooserId = chooserId;
        this.pattern = pattern;
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }

    /**
     * Linear scan that returns null when no constant has this chooser id, so callers must handle
     * null.
     */
    public static Category fromChooserId(int resId) {
        for (Category c : Category.values()) {
            if (c.chooserId == resId) {
                return c;
            }
        }
        return null;
    }

    /**
     * Relies on declaration order and throws ArrayIndexOutOfBoundsException if fewer than two
     * constants exist.
     */
    public static Category getSecond() {
        return Category.values()[1];
    }

    /**
     * Returns the first category after the given one, skipping SYVOLIO if asked. It returns null
     * when there is none, e.g. getNext(FAV, true).
     */
    public static Category getNext(Category category, boolean ignoreSyvolio) {
        Category[] categories = Category.values();
        boolean after = false;
        for (Category c : categories) {
            if (after && !(ignoreSyvolio && c.equals(SYVOLIO))) {
                return c;
            }
            // The flag is set after the check, so the given category itself is never returned,
            // only a later one.
            if (c.index == category.index) after = true;
        }
        return null;
    }

    public static Category getFirst() {
        return Category.values()[0];
    }

    /**
     * Remembers the last non-skipped constant seen before the match; getPrevious(FAV, false)
     * returns null because FAV is first, and getPrevious(SYVOLIO, true) returns FAV.
     */
    public static Category getPrevious(Category category, boolean ignoreSyvolio) {
        Category res = null;
        Category[] categories = Category.values();
        for (Category c : categories) {
            if (c.index == category.index) return res;
            if (!(ignoreSyvolio && c.equals(SYVOLIO))) res = c;
        }
        return category;
    }

    public static Category getLast() {
        return Category.values()[Category.values().length - 1];
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public int getChooserId() {
        return chooserId;
    }

    public int getIndex() {
        return index;
    }

    public String getPattern() {
        return pattern;
    }
}
