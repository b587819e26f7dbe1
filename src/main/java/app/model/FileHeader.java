/*
 * Describes one file by path, display name, title, a numeric type and feature flags that start
 * false. The path constructor first runs the no-argument constructor for its defaults, then stores
 * the path and derives type from the path's extension. Name and title remain empty until they are
 * assigned directly.
 */
package app.model;

import java.io.File;
import java.time.LocalDate;
import java.util.Locale;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * The no-argument form leaves name, path and title empty and type at 1.
 */
public final class FileHeader {
    public String title;
    public int type;
    public boolean strongs;
    public boolean rightToLeft;
    public boolean parallel;
    public boolean graphics;
    public boolean apocrypha;
    public boolean compared;
    public String name;
    public String path;
    
    public FileHeader() {
        this.name = "";
        this.path = "";
        this.title = "";
        this.type = 1;
        LocalDate referenceDate = LocalDate.now();
        Intrinsics.checkNotNullExpressionValue(referenceDate, "now()");
    }

    public FileHeader(String path) {
        this();
        Intrinsics.checkNotNullParameter(path, "path");
        this.path = path;
        // The extension is the text after the last dot of the file name, or empty when there is
        // none. It is upper-cased with the root locale so matching ignores case: notes.bbli gives
        // BBLI and type 2, a.tar.cmti gives CMTI and type 3, and a name with no dot gives an empty
        // string and type 1.
        String extension = FilesKt.getExtension(new File(this.path)).toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(extension, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        // Type is chosen from the file extension; unknown extensions map to 1
        int type;
        switch (extension) {
            case "BBLI":
                type = 2;
                break;
            case "BRPI":
                type = 8;
                break;
            case "CMTI":
                type = 3;
                break;
            case "DCTI":
                type = 4;
                break;
            case "DEVI":
                type = 7;
                break;
            case "LEXI":
                type = 5;
                break;
            case "REFI":
                type = 6;
                break;
            default:
                type = 1;
                break;
        }
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public boolean getRightToLeft() {
        return this.rightToLeft;
    }

    public boolean getStrongs() {
        return this.strongs;
    }
}
