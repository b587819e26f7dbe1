package app.model;

/**
 * Plain holder: abbreviation and title start empty and id starts at zero.
 */
public final class Record {
    public String abbreviation = "";
    public int id;
    public String title = "";
}
