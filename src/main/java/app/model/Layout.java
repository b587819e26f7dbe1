/*
 * Mutable holder for a title plus book, chapter and verse numbers.
 */
package app.model;

public final class Layout {
    public String title = "";
    public int book;
    public int chapter;
    public int verse;
}
