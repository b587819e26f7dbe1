package app.model;

/**
 * Plain holder: label and tag start empty and count starts at zero.
 */
public final class Record {
    public String label = "";
    public int count;
    public String tag = "";
}
