/*
 * Names the module kinds and converts between the 1-based ints the code stores and 0-based
 * indexes. Every helper is plain arithmetic: ordinalOf, toMode and toIndex all delegate to
 * ordinal.
 */
package modes;

/**
 * The module kinds, in the order of FileHeader.type - 1: 1 Bible, 2 commentary, 3 dictionary,
 * 4 lexicon, 5 reference book, 6 devotional, 7 reading plan. The static helpers work on the
 * int forms the code stores (a kind, a layout mode or a search type, each counted from 1).
 */
public enum BibleModes {
    DEFAULT, VERSION, COMMENTARY, DICTIONARY, LEXICON, EBOOK, EVENT, READING;

    /** The values 1..count. */
    public static int[] values(int count) {
        // For example, values(3) is {1, 2, 3}. A count of 0 gives an empty array, and a negative
        // count throws NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = i + 1;
        return values;
    }

    /** The 0-based index of a value counted from 1. */
    public static int ordinal(int value) {
        // There is no range check: for example, ordinal(3) is 2, and ordinal(0) is -1.
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int toMode(int value) {
        return ordinal(value);
    }

    public static int toIndex(int value) {
        return ordinal(value);
    }
}
