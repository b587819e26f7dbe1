package app.ui;

import java.util.List;

/**
 * Posts a Bible search request built from a split component list.
 */
public final class BibleSearchRunnable implements Runnable {
    public final int type;
    public final List components;
    public final LexiconFragment fragment;

    /**
     * list must hold at least two entries. Entry 1 becomes the search value.
     */
    public BibleSearchRunnable(LexiconFragment lexiconFragment, List list, int i) {
        this.type = i;
        this.fragment = lexiconFragment;
        this.components = list;
    }

    @Override
    public final void run() {
        // Every type value takes the same path. Both send entry 1 under "biblesearch" with
        // "BIBLE_SEARCH_NOTIFICATION".
        switch (this.type) {
            case 0: {
                o2.a_2.r(this.fragment, "this$0");
                o2.a_2.r(this.components, "$components");
                w4.b_2[] pairs = new w4.b_2[1];
                Object query = this.components.get(1);
                pairs[0] = new w4.b_2<>("biblesearch", query);
                a3.a_2.s(this.fragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(pairs));
                return;
            }
            default: {
                o2.a_2.r(this.fragment, "this$0");
                o2.a_2.r(this.components, "$components");
                w4.b_2[] pairs = new w4.b_2[1];
                Object query = this.components.get(1);
                pairs[0] = new w4.b_2<>("biblesearch", query);
                a3.a_2.s(this.fragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(pairs));
                return;
            }
        }
    }
}
