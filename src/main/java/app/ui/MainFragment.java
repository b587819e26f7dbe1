package app.ui;

import android.os.Bundle;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.fragment.app.FragmentKt;
import androidx.core.os.BundleKt;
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
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        FragmentManager supportManager = T().q();
        Intrinsics.checkNotNullExpressionValue(supportManager, "requireActivity().supportFragmentManager");
        // This cast assumes the manager is a z_2. Any other type throws ClassCastException here.
        this.manager = (androidx.fragment.app.z_2) supportManager;
        View findViewById = view.findViewById(R.id.main_tab_layout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.main_tab_layout)");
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
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            // All tab fragments are added once; only the Bible fragment stays visible
            androidx.fragment.app.a_2 fm = new androidx.fragment.app.a_2(fragmentManager);
            fm.e();
            Fragment bible = this.bibleFragment;
            if (bible == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                throw null;
            }
            // These i() calls run from bible first to reading last, and M reads the fragments back
            // as manager entries 1 to 7 in that order. Reordering them, or adding another fragment
            // in between, binds the fields to the wrong tabs.
            fm.i(R.id.main_fragment_container, bible, null, 1);
            Fragment commentary = this.commentaryFragment;
            if (commentary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, commentary, null, 1);
            Fragment hiddenCommentary = this.commentaryFragment;
            if (hiddenCommentary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                throw null;
            }
            // Within this transaction, every fragment except the Bible one is passed to k() right
            // after it is passed to i().
            fm.k(hiddenCommentary);
            Fragment dictionary = this.dictionaryFragment;
            if (dictionary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, dictionary, null, 1);
            Fragment hiddenDictionary = this.dictionaryFragment;
            if (hiddenDictionary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                throw null;
            }
            fm.k(hiddenDictionary);
            Fragment lexicon = this.lexiconFragment;
            if (lexicon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, lexicon, null, 1);
            Fragment hiddenLexicon = this.lexiconFragment;
            if (hiddenLexicon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                throw null;
            }
            fm.k(hiddenLexicon);
            Fragment reference = this.referenceFragment;
            if (reference == null) {
                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, reference, null, 1);
            Fragment hiddenReference = this.referenceFragment;
            if (hiddenReference == null) {
                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                throw null;
            }
            fm.k(hiddenReference);
            Fragment devotional = this.devotionalFragment;
            if (devotional == null) {
                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, devotional, null, 1);
            Fragment hiddenDevotional = this.devotionalFragment;
            if (hiddenDevotional == null) {
                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                throw null;
            }
            fm.k(hiddenDevotional);
            Fragment reading = this.readingFragment;
            if (reading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                throw null;
            }
            fm.i(R.id.main_fragment_container, reading, null, 1);
            Fragment hiddenReading = this.readingFragment;
            if (hiddenReading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                throw null;
            }
            fm.k(hiddenReading);
            Fragment shownBible = this.bibleFragment;
            if (shownBible == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                throw null;
            }
            // bibleFragment is passed to n() last, and presentedFragment is set to it after g().
            // This makes tab 0 and presentedFragment agree on a fresh start.
            fm.n(shownBible);
            fm.g();
            Fragment initialBible = this.bibleFragment;
            if (initialBible == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                throw null;
            }
            this.presentedFragment = initialBible;
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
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
                Intrinsics.checkNotNullParameter(tab, "tab");
                // Tab positions 0 to 6 map to bible, commentary, dictionary, lexicon, reference,
                // devotional and reading. That is the same order in which the fragments were
                // added, so tab p matches manager entry p + 1 in M. For example, tab 3 (lexicon)
                // matches entry 4. Any other position falls to default and changes nothing.
                switch (tab.d) {
                    case 0: {
                        MainFragment mainFragment = MainFragment.this;
                        Fragment current = mainFragment.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment.bibleFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                            throw null;
                        }
                        // Reselecting the tab whose fragment is already presented builds no
                        // transaction at all.
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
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
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm.k(hidden);
                            Fragment shown = mainFragment2.bibleFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                                throw null;
                            }
                            fm.n(shown);
                            fm.g();
                            Fragment selected = mainFragment2.bibleFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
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
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment3.commentaryFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm2 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment4 = MainFragment.this;
                            fm2.e();
                            Fragment hidden = mainFragment4.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm2.k(hidden);
                            // Only the commentary case posts COMMENTARY_REFRESH_NOTIFICATION. It
                            // fires only when switching in from another tab, never when commentary
                            // is reselected. It is sent after the outgoing fragment is passed to
                            // k() and before commentary is passed to n().
                            FragmentKt.setFragmentResult(mainFragment4, "COMMENTARY_REFRESH_NOTIFICATION", BundleKt.bundleOf());
                            Fragment shown = mainFragment4.commentaryFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                                throw null;
                            }
                            fm2.n(shown);
                            fm2.g();
                            Fragment selected = mainFragment4.commentaryFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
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
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment5.dictionaryFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm3 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment6 = MainFragment.this;
                            fm3.e();
                            Fragment hidden = mainFragment6.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm3.k(hidden);
                            Fragment shown = mainFragment6.dictionaryFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                                throw null;
                            }
                            fm3.n(shown);
                            fm3.g();
                            Fragment selected = mainFragment6.dictionaryFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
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
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment7.lexiconFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm4 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment8 = MainFragment.this;
                            fm4.e();
                            Fragment hidden = mainFragment8.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm4.k(hidden);
                            Fragment shown = mainFragment8.lexiconFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                                throw null;
                            }
                            fm4.n(shown);
                            fm4.g();
                            Fragment selected = mainFragment8.lexiconFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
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
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment9.referenceFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm5 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment10 = MainFragment.this;
                            fm5.e();
                            Fragment hidden = mainFragment10.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm5.k(hidden);
                            Fragment shown = mainFragment10.referenceFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                                throw null;
                            }
                            fm5.n(shown);
                            fm5.g();
                            Fragment selected = mainFragment10.referenceFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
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
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment11.devotionalFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm6 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment12 = MainFragment.this;
                            fm6.e();
                            Fragment hidden = mainFragment12.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm6.k(hidden);
                            Fragment shown = mainFragment12.devotionalFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                                throw null;
                            }
                            fm6.n(shown);
                            fm6.g();
                            Fragment selected = mainFragment12.devotionalFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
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
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = mainFragment13.readingFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            androidx.fragment.app.z_2 transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            androidx.fragment.app.a_2 fm7 = new androidx.fragment.app.a_2(transactionManager);
                            MainFragment mainFragment14 = MainFragment.this;
                            fm7.e();
                            Fragment hidden = mainFragment14.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            fm7.k(hidden);
                            Fragment shown = mainFragment14.readingFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                                throw null;
                            }
                            fm7.n(shown);
                            fm7.g();
                            Fragment selected = mainFragment14.readingFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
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
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            // Entry 0 is never read here. Entries 1 to 7 must be the tab fragments, in the order
            // onCreateView added them: 1 is bible, 4 is lexicon, 7 is reading.
            Fragment restoredBible = fragmentManager.I().get(1);
            Intrinsics.checkNotNullExpressionValue(restoredBible, "manager.fragments[1]");
            this.bibleFragment = restoredBible;
            androidx.fragment.app.z_2 fragmentManager2 = this.manager;
            if (fragmentManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredCommentary = fragmentManager2.I().get(2);
            Intrinsics.checkNotNullExpressionValue(restoredCommentary, "manager.fragments[2]");
            this.commentaryFragment = restoredCommentary;
            androidx.fragment.app.z_2 fragmentManager3 = this.manager;
            if (fragmentManager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredDictionary = fragmentManager3.I().get(3);
            Intrinsics.checkNotNullExpressionValue(restoredDictionary, "manager.fragments[3]");
            this.dictionaryFragment = restoredDictionary;
            androidx.fragment.app.z_2 fragmentManager4 = this.manager;
            if (fragmentManager4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredLexicon = fragmentManager4.I().get(4);
            Intrinsics.checkNotNullExpressionValue(restoredLexicon, "manager.fragments[4]");
            this.lexiconFragment = restoredLexicon;
            androidx.fragment.app.z_2 fragmentManager5 = this.manager;
            if (fragmentManager5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredReference = fragmentManager5.I().get(5);
            Intrinsics.checkNotNullExpressionValue(restoredReference, "manager.fragments[5]");
            this.referenceFragment = restoredReference;
            androidx.fragment.app.z_2 fragmentManager6 = this.manager;
            if (fragmentManager6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredDevotional = fragmentManager6.I().get(6);
            Intrinsics.checkNotNullExpressionValue(restoredDevotional, "manager.fragments[6]");
            this.devotionalFragment = restoredDevotional;
            androidx.fragment.app.z_2 fragmentManager7 = this.manager;
            if (fragmentManager7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredReading = fragmentManager7.I().get(7);
            Intrinsics.checkNotNullExpressionValue(restoredReading, "manager.fragments[7]");
            this.readingFragment = restoredReading;
            androidx.fragment.app.z_2 fragmentManager8 = this.manager;
            if (fragmentManager8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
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
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            androidx.fragment.app.a_2 fm = new androidx.fragment.app.a_2(fragmentManager9);
            fm.e();
            Fragment presented = this.presentedFragment;
            if (presented == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                throw null;
            }
            // Only the restored presented fragment is passed to n() here. The other six are not
            // part of this transaction.
            fm.n(presented);
            fm.g();
            TabLayout tabLayout = this.tabLayout;
            if (tabLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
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
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…entViewModel::class.java)");
        StartupCheckViewModel startupCheckViewModel = (StartupCheckViewModel) viewModel;
        {
            final class ChangeTabListener extends Lambda implements Function2 {
                @Override
                public final Object i(Object obj, Object obj2) {
                    String str = (String) obj;
                    Bundle b = (Bundle) obj2;
                    Intrinsics.checkNotNullParameter(str, "<anonymous parameter 0>");
                    Intrinsics.checkNotNullParameter(b, "result");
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
                            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
                            throw null;
                        }
                    }
                    return Unit.INSTANCE;
                }

                public ChangeTabListener() {
                    super(2);
                }
            }

            FragmentKt.setFragmentResultListener(this, "CHANGE_TAB_NOTIFICATION", new ChangeTabListener());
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
            Intrinsics.throwUninitializedPropertyAccessException("manager");
            throw null;
        }
        // If presentedFragment was never set, saving state stops with an exception here. This
        // happens when M returned early or when no fresh start ran.
        Fragment presented = this.presentedFragment;
        if (presented != null) {
            fragmentManager.V(outState, "presentedFragment", presented);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
            throw null;
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
            throw null;
        }
        outState.putInt("selectedTab", tabLayout.getSelectedTabPosition());
    }
}
