package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.bible2.StartupCheckViewModel;

import com.google.android.material.tabs.TabLayout;

import net.fennelia.fennelia.R;

public final class MainFragment extends Fragment {
    /**
     * Taken from T().q() in onCreateView and cast. Every transaction and every restore lookup in
     * this class goes through it.
     */
    public androidx.fragment.app.z_2 manager;
    public Fragment bibleFragment;
    public Fragment commentaryFragment;
    public Fragment devotionalFragment;
    public Fragment dictionaryFragment;
    public Fragment lexiconFragment;
    public Fragment readingFragment;
    public Fragment referenceFragment;
    /**
     * Always one of the seven tab fragments in this code. On a fresh start it is set to
     * bibleFragment.
     */
    public Fragment presentedFragment;
    public TabLayout tabLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        o2.a_2.r(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        FragmentManager supportManager = T().q();
        o2.a_2.q(supportManager, "requireActivity().supportFragmentManager");
        // This cast assumes the manager is a z_2. Any other type throws ClassCastException here.
        this.manager = (androidx.fragment.app.z_2) supportManager;
        View findViewById = view.findViewById(R.id.main_tab_layout);
        o2.a_2.q(findViewById, "view.findViewById(R.id.main_tab_layout)");
        this.tabLayout = (TabLayout) findViewById;
        // Only a fresh start creates the tab fragments. After recreation these fields stay null
        // here, and M fills them in from the manager by position.
        if (savedInstanceState == null) {
            this.bibleFragment = new BibleFragment();
            this.commentaryFragment = new CommentaryFragment();
            this.dictionaryFragment = new DictionaryFragment();
            this.lexiconFragment = new LexiconFragment();
            this.referenceFragment = new ReferenceFragment();
            this.devotionalFragment = new DevotionalFragment();
            this.readingFragment = new ReadingFragment();
            androidx.fragment.app.z_2 fragmentManager = this.manager;
            // Each field read in this class is followed by a null check ending in throw null. So
            // an unset field always stops with an exception, NullPointerException at the least,
            // and never reaches a transaction.
            if (fragmentManager == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            // All tab fragments are added once; only the Bible fragment stays visible
            androidx.fragment.app.a_2 fm = new androidx.fragment.app.a_2(fragmentManager);
            fm.e();
            Fragment bible = this.bibleFragment;
            if (bible == null) {
                o2.a_2.Y("bibleFragment");
                throw null;
            }
            // These i() calls run from bible first to reading last, and M reads the fragments back
            // as manager entries 1 to 7 in that order. Reordering them, or adding another fragment
            // in between, binds the fields to the wrong tabs.
            fm.i(R.id.main_fragment_container, bible, null, 1);
            Fragment commentary = this.commentaryFragment;
            if (commentary == null) {
                o2.a_2.Y("commentaryFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, commentary, null, 1);
            Fragment hiddenCommentary = this.commentaryFragment;
            if (hiddenCommentary == null) {
                o2.a_2.Y("commentaryFragment");
                throw null;
            }
            // Within this transaction, every fragment except the Bible one is passed to k() right
            // after it is passed to i().
            fm.k(hiddenCommentary);
            Fragment dictionary = this.dictionaryFragment;
            if (dictionary == null) {
                o2.a_2.Y("dictionaryFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, dictionary, null, 1);
            Fragment hiddenDictionary = this.dictionaryFragment;
            if (hiddenDictionary == null) {
                o2.a_2.Y("dictionaryFragment");
                throw null;
            }
            fm.k(hiddenDictionary);
            Fragment lexicon = this.lexiconFragment;
            if (lexicon == null) {
                o2.a_2.Y("lexiconFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, lexicon, null, 1);
            Fragment hiddenLexicon = this.lexiconFragment;
            if (hiddenLexicon == null) {
                o2.a_2.Y("lexiconFragment");
                throw null;
            }
            fm.k(hiddenLexicon);
            Fragment reference = this.referenceFragment;
            if (reference == null) {
                o2.a_2.Y("referenceFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, reference, null, 1);
            Fragment hiddenReference = this.referenceFragment;
            if (hiddenReference == null) {
                o2.a_2.Y("referenceFragment");
                throw null;
            }
            fm.k(hiddenReference);
            Fragment devotional = this.devotionalFragment;
            if (devotional == null) {
                o2.a_2.Y("devotionalFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, devotional, null, 1);
            Fragment hiddenDevotional = this.devotionalFragment;
            if (hiddenDevotional == null) {
                o2.a_2.Y("devotionalFragment");
                throw null;
            }
            fm.k(hiddenDevotional);
            Fragment reading = this.readingFragment;
            if (reading == null) {
                o2.a_2.Y("readingFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, reading, null, 1);
            Fragment hiddenReading = this.readingFragment;
            if (hiddenReading == null) {
                o2.a_2.Y("readingFragment");
                throw null;
            }
            fm.k(hiddenReading);
            Fragment shownBible = this.bibleFragment;
            if (shownBible == null) {
                o2.a_2.Y("bibleFragment");
                throw null;
            }
            // bibleFragment is passed to n() last, and presentedFragment is set to it after g().
            // This makes tab 0 and presentedFragment agree on a fresh start.
            fm.n(shownBible);
            fm.g();
            Fragment initialBible = this.bibleFragment;
            if (initialBible == null) {
                o2.a_2.Y("bibleFragment");
                throw null;
            }
            this.presentedFragment = initialBible;
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            o2.a_2.Y("tabLayout");
            throw null;
        }
        // Of the three listener methods, only c() does anything.
        tabLayout.a(new TabLayout.d_2() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }

            @Override
            public void c(TabLayout.f_2 tab) {
                o2.a_2.r(tab, "tab");
                // Tab positions 0 to 6 map to bible, commentary, dictionary, lexicon, reference,
                // devotional and reading. That is the same order in which the fragments were
                // added, so tab p matches manager entry p + 1 in M. For example, tab 3 (lexicon)
                // matches entry 4. Any other position falls to default and changes nothing.
                switch (tab.d) {
                    case 0: {
                        MainFragment mainFragment = MainFragment.this;
                        Fragment current = mainFragment.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment.bibleFragment;
                        if (target == null) {
                            o2.a_2.Y("bibleFragment");
                            throw null;
                        }
                        // Reselecting the tab whose fragment is already presented builds no
                        // transaction at all.
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment2 = MainFragment.this;
                            fm.e();
                            // The outgoing fragment comes from presentedFragment, not from a tab
                            // index. So this step depends on presentedFragment matching the
                            // fragment last passed to n().
                            Fragment hidden = mainFragment2.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm.k(hidden);
                            Fragment shown = mainFragment2.bibleFragment;
                            if (shown == null) {
                                o2.a_2.Y("bibleFragment");
                                throw null;
                            }
                            fm.n(shown);
                            fm.g();
                            Fragment selected = mainFragment2.bibleFragment;
                            if (selected == null) {
                                o2.a_2.Y("bibleFragment");
                                throw null;
                            }
                            // This is updated only after g(), so presentedFragment always names
                            // the target of the last transaction built here.
                            mainFragment2.presentedFragment = selected;
                        }
                        return;
                    }
                    case 1: {
                        MainFragment mainFragment3 = MainFragment.this;
                        Fragment current = mainFragment3.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment3.commentaryFragment;
                        if (target == null) {
                            o2.a_2.Y("commentaryFragment");
                            throw null;
                        }
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm2 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment4 = MainFragment.this;
                            fm2.e();
                            Fragment hidden = mainFragment4.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm2.k(hidden);
                            // Only the commentary case posts COMMENTARY_REFRESH_NOTIFICATION. It
                            // fires only when switching in from another tab, never when commentary
                            // is reselected. It is sent after the outgoing fragment is passed to
                            // k() and before commentary is passed to n().
                            a3.a_2.s(mainFragment4, "COMMENTARY_REFRESH_NOTIFICATION", o2.a_2.i());
                            Fragment shown = mainFragment4.commentaryFragment;
                            if (shown == null) {
                                o2.a_2.Y("commentaryFragment");
                                throw null;
                            }
                            fm2.n(shown);
                            fm2.g();
                            Fragment selected = mainFragment4.commentaryFragment;
                            if (selected == null) {
                                o2.a_2.Y("commentaryFragment");
                                throw null;
                            }
                            mainFragment4.presentedFragment = selected;
                        }
                        return;
                    }
                    case 2: {
                        MainFragment mainFragment5 = MainFragment.this;
                        Fragment current = mainFragment5.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment5.dictionaryFragment;
                        if (target == null) {
                            o2.a_2.Y("dictionaryFragment");
                            throw null;
                        }
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm3 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment6 = MainFragment.this;
                            fm3.e();
                            Fragment hidden = mainFragment6.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm3.k(hidden);
                            Fragment shown = mainFragment6.dictionaryFragment;
                            if (shown == null) {
                                o2.a_2.Y("dictionaryFragment");
                                throw null;
                            }
                            fm3.n(shown);
                            fm3.g();
                            Fragment selected = mainFragment6.dictionaryFragment;
                            if (selected == null) {
                                o2.a_2.Y("dictionaryFragment");
                                throw null;
                            }
                            mainFragment6.presentedFragment = selected;
                        }
                        return;
                    }
                    case 3: {
                        MainFragment mainFragment7 = MainFragment.this;
                        Fragment current = mainFragment7.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment7.lexiconFragment;
                        if (target == null) {
                            o2.a_2.Y("lexiconFragment");
                            throw null;
                        }
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm4 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment8 = MainFragment.this;
                            fm4.e();
                            Fragment hidden = mainFragment8.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm4.k(hidden);
                            Fragment shown = mainFragment8.lexiconFragment;
                            if (shown == null) {
                                o2.a_2.Y("lexiconFragment");
                                throw null;
                            }
                            fm4.n(shown);
                            fm4.g();
                            Fragment selected = mainFragment8.lexiconFragment;
                            if (selected == null) {
                                o2.a_2.Y("lexiconFragment");
                                throw null;
                            }
                            mainFragment8.presentedFragment = selected;
                        }
                        return;
                    }
                    case 4: {
                        MainFragment mainFragment9 = MainFragment.this;
                        Fragment current = mainFragment9.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment9.referenceFragment;
                        if (target == null) {
                            o2.a_2.Y("referenceFragment");
                            throw null;
                        }
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm5 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment10 = MainFragment.this;
                            fm5.e();
                            Fragment hidden = mainFragment10.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm5.k(hidden);
                            Fragment shown = mainFragment10.referenceFragment;
                            if (shown == null) {
                                o2.a_2.Y("referenceFragment");
                                throw null;
                            }
                            fm5.n(shown);
                            fm5.g();
                            Fragment selected = mainFragment10.referenceFragment;
                            if (selected == null) {
                                o2.a_2.Y("referenceFragment");
                                throw null;
                            }
                            mainFragment10.presentedFragment = selected;
                        }
                        return;
                    }
                    case 5: {
                        MainFragment mainFragment11 = MainFragment.this;
                        Fragment current = mainFragment11.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment11.devotionalFragment;
                        if (target == null) {
                            o2.a_2.Y("devotionalFragment");
                            throw null;
                        }
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm6 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment12 = MainFragment.this;
                            fm6.e();
                            Fragment hidden = mainFragment12.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm6.k(hidden);
                            Fragment shown = mainFragment12.devotionalFragment;
                            if (shown == null) {
                                o2.a_2.Y("devotionalFragment");
                                throw null;
                            }
                            fm6.n(shown);
                            fm6.g();
                            Fragment selected = mainFragment12.devotionalFragment;
                            if (selected == null) {
                                o2.a_2.Y("devotionalFragment");
                                throw null;
                            }
                            mainFragment12.presentedFragment = selected;
                        }
                        return;
                    }
                    case 6: {
                        MainFragment mainFragment13 = MainFragment.this;
                        Fragment current = mainFragment13.presentedFragment;
                        if (current == null) {
                            o2.a_2.Y("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment13.readingFragment;
                        if (target == null) {
                            o2.a_2.Y("readingFragment");
                            throw null;
                        }
                        if (!o2.a_2.d(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                o2.a_2.Y("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm7 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment14 = MainFragment.this;
                            fm7.e();
                            Fragment hidden = mainFragment14.presentedFragment;
                            if (hidden == null) {
                                o2.a_2.Y("presentedFragment");
                                throw null;
                            }
                            fm7.k(hidden);
                            Fragment shown = mainFragment14.readingFragment;
                            if (shown == null) {
                                o2.a_2.Y("readingFragment");
                                throw null;
                            }
                            fm7.n(shown);
                            fm7.g();
                            Fragment selected = mainFragment14.readingFragment;
                            if (selected == null) {
                                o2.a_2.Y("readingFragment");
                                throw null;
                            }
                            mainFragment14.presentedFragment = selected;
                        }
                        return;
                    }
                    // Positions outside 0 to 6 leave presentedFragment and the manager untouched.
                    default:
                        return;
                }
            }
        });
        return view;
    }

    /**
     * Used after recreation. It rebinds the seven fields by manager position, then restores the
     * presented fragment from the bundle, then restores the tab.
     */
    @Override
    public final void M(Bundle savedInstanceState) {
        this.H = true;
        if (savedInstanceState != null) {
            // The tab fragments are looked up by the order in which they were added
            androidx.fragment.app.z_2 fragmentManager = this.manager;
            if (fragmentManager == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            // Entry 0 is never read here. Entries 1 to 7 must be the tab fragments, in the order
            // onCreateView added them: 1 is bible, 4 is lexicon, 7 is reading.
            Fragment restoredBible = fragmentManager.I().get(1);
            o2.a_2.q(restoredBible, "manager.fragments[1]");
            this.bibleFragment = restoredBible;
            androidx.fragment.app.z_2 fragmentManager2 = this.manager;
            if (fragmentManager2 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredCommentary = fragmentManager2.I().get(2);
            o2.a_2.q(restoredCommentary, "manager.fragments[2]");
            this.commentaryFragment = restoredCommentary;
            androidx.fragment.app.z_2 fragmentManager3 = this.manager;
            if (fragmentManager3 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredDictionary = fragmentManager3.I().get(3);
            o2.a_2.q(restoredDictionary, "manager.fragments[3]");
            this.dictionaryFragment = restoredDictionary;
            androidx.fragment.app.z_2 fragmentManager4 = this.manager;
            if (fragmentManager4 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredLexicon = fragmentManager4.I().get(4);
            o2.a_2.q(restoredLexicon, "manager.fragments[4]");
            this.lexiconFragment = restoredLexicon;
            androidx.fragment.app.z_2 fragmentManager5 = this.manager;
            if (fragmentManager5 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredReference = fragmentManager5.I().get(5);
            o2.a_2.q(restoredReference, "manager.fragments[5]");
            this.referenceFragment = restoredReference;
            androidx.fragment.app.z_2 fragmentManager6 = this.manager;
            if (fragmentManager6 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredDevotional = fragmentManager6.I().get(6);
            o2.a_2.q(restoredDevotional, "manager.fragments[6]");
            this.devotionalFragment = restoredDevotional;
            androidx.fragment.app.z_2 fragmentManager7 = this.manager;
            if (fragmentManager7 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredReading = fragmentManager7.I().get(7);
            o2.a_2.q(restoredReading, "manager.fragments[7]");
            this.readingFragment = restoredReading;
            androidx.fragment.app.z_2 fragmentManager8 = this.manager;
            if (fragmentManager8 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            Fragment restoredPresented = fragmentManager8.F(savedInstanceState, "presentedFragment");
            // Without a saved presented fragment, the method stops here. presentedFragment is then
            // left unset, and the tab selection is not restored.
            if (restoredPresented == null) {
                return;
            }
            this.presentedFragment = restoredPresented;
            androidx.fragment.app.z_2 fragmentManager9 = this.manager;
            if (fragmentManager9 == null) {
                o2.a_2.Y("manager");
                throw null;
            }
            androidx.fragment.app.a_2 fm = new androidx.fragment.app.a_2(fragmentManager9);
            fm.e();
            Fragment presented = this.presentedFragment;
            if (presented == null) {
                o2.a_2.Y("presentedFragment");
                throw null;
            }
            // Only the restored presented fragment is passed to n() here. The other six are not
            // part of this transaction.
            fm.n(presented);
            fm.g();
            TabLayout tabLayout = this.tabLayout;
            if (tabLayout == null) {
                o2.a_2.Y("tabLayout");
                throw null;
            }
            tabLayout.k(tabLayout.h(savedInstanceState.getInt("selectedTab")), true);
        }
    }

    /**
     * Registers the CHANGE_TAB_NOTIFICATION listener each time this runs.
     */
    @Override
    public final void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);
        ViewModel viewModel = new ViewModelProvider(this).get(StartupCheckViewModel.class);
        o2.a_2.q(viewModel, "ViewModelProvider(this).…entViewModel::class.java)");
        StartupCheckViewModel startupCheckViewModel = (StartupCheckViewModel) viewModel;
        {
            final class ChangeTabListener extends h5.h_2 implements g5.p_2 {
                @Override
                public final Object i(Object obj, Object obj2) {
                    String str = (String) obj;
                    Bundle b = (Bundle) obj2;
                    o2.a_2.r(str, "<anonymous parameter 0>");
                    o2.a_2.r(b, "result");
                    // getInt returns 0 when "tabPosition" is missing. That 0 passes the check and
                    // acts on the first tab. Only a negative value, such as -1, is ignored.
                    int idx = b.getInt("tabPosition");
                    if (idx > -1) {
                        // tabLayout is set in onCreateView. A notification handled while it is
                        // still null ends in an exception instead of being dropped.
                        TabLayout tabLayout = MainFragment.this.tabLayout;
                        if (tabLayout != null) {
                            TabLayout.f_2 tab = tabLayout.h(idx);
                            // When h() gives no tab for the position, the notification has no
                            // effect.
                            if (tab != null) {
                                tab.a();
                            }
                        } else {
                            o2.a_2.Y("tabLayout");
                            throw null;
                        }
                    }
                    return w4.f_2.a;
                }

                public ChangeTabListener() {
                    super(2);
                }
            }

            a3.a_2.t(this, "CHANGE_TAB_NOTIFICATION", new ChangeTabListener());
        }
    }

    /**
     * Writes the two values M reads back: the presented fragment under "presentedFragment" and the
     * tab position under "selectedTab". The keys on both sides must stay identical.
     */
    @Override
    public final void I(Bundle outState) {
        androidx.fragment.app.z_2 fragmentManager = this.manager;
        if (fragmentManager == null) {
            o2.a_2.Y("manager");
            throw null;
        }
        // If presentedFragment was never set, saving state stops with an exception here. This
        // happens when M returned early or when no fresh start ran.
        Fragment presented = this.presentedFragment;
        if (presented != null) {
            fragmentManager.V(outState, "presentedFragment", presented);
        } else {
            o2.a_2.Y("presentedFragment");
            throw null;
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            o2.a_2.Y("tabLayout");
            throw null;
        }
        outState.putInt("selectedTab", tabLayout.getSelectedTabPosition());
    }
}
