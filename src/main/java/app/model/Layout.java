package app.model;

public final class Layout {
    public String caption = "";
    public int width;
    public int height;
    public int depth;
}
