/*
 * Hosts a tab bar and seven content fragments that share one container, and switches between them
 * by hiding and showing so each keeps its state while out of view. On a fresh start onCreateView
 * creates and adds all seven. A tab listener then swaps the fragment in presentedFragment for the
 * one matching the selected tab. After recreation, onViewStateRestored rebinds the fields by
 * position in the activity's fragment manager and restores the shown fragment and tab from the
 * bundle that onSaveInstanceState wrote. CHANGE_TAB_NOTIFICATION results select a tab by position
 * and so reach the same tab listener.
 */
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.bible2.StartupCheckViewModel;

import com.google.android.material.tabs.TabLayout;

import net.fennelia.fennelia.R;

public final class MainFragment extends Fragment {
    /**
     * Taken from requireActivity().getSupportFragmentManager() in onCreateView. Every transaction and every restore lookup in
     * this class goes through it.
     */
    public FragmentManager manager;
    /**
     * These seven fields hold the tab fragments, one per tab. They are created in onCreateView on
     * a fresh start or read back from the manager in onViewStateRestored after recreation. Until
     * one of those runs they are null, and a tab event that reaches them throws
     * UninitializedPropertyAccessException.
     */
    public Fragment bibleFragment;
    public Fragment commentaryFragment;
    public Fragment devotionalFragment;
    public Fragment dictionaryFragment;
    public Fragment lexiconFragment;
    public Fragment readingFragment;
    public Fragment referenceFragment;
    /**
     * Holds the tab fragment currently shown. onTabSelected compares it with the target and hides
     * it, and onSaveInstanceState stores a reference to it so onViewStateRestored can show it
     * again.
     */
    public Fragment presentedFragment;
    /**
     * Bound once per view in onCreateView. The tab listener, the CHANGE_TAB_NOTIFICATION listener,
     * onViewStateRestored and onSaveInstanceState all read it.
     */
    public TabLayout tabLayout;

    /**
     * Inflates the layout, binds manager and tabLayout, builds the tab fragments only on a fresh
     * start, and installs the tab listener. The listener reads the fields when a tab is selected,
     * not when it is installed. So on recreation it works once onViewStateRestored has filled them
     * in.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // This is the activity's manager, not this fragment's child manager, so the tab fragments
        // share one list with any other fragments the activity holds. The position-based lookups
        // in onViewStateRestored depend on where the tab fragments fall in that shared list.
        FragmentManager supportManager = requireActivity().getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(supportManager, "requireActivity().supportFragmentManager");
                this.manager = supportManager;
        View findViewById = view.findViewById(R.id.main_tab_layout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.main_tab_layout)");
        this.tabLayout = (TabLayout) findViewById;
        // Only a fresh start creates the tab fragments. After recreation these fields stay null
        // here, and onViewStateRestored fills them in from the manager by position.
        if (savedInstanceState == null) {
            // The fragments are created in a different order from the add() calls below. Only the
            // add order matters for restoring.
            this.bibleFragment = new BibleFragment();
            this.commentaryFragment = new CommentaryFragment();
            this.dictionaryFragment = new DictionaryFragment();
            this.lexiconFragment = new LexiconFragment();
            this.referenceFragment = new ReferenceFragment();
            this.devotionalFragment = new DevotionalFragment();
            this.readingFragment = new ReadingFragment();
            FragmentManager fragmentManager = this.manager;
            if (fragmentManager == null) {
                // throwUninitializedPropertyAccessException always throws, so the throw null after
                // it is never reached. Every such null check in this class works the same way.
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            // All tab fragments are added once; only the Bible fragment stays visible
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Lets the manager reorder and merge this transaction's operations, so the adds, hides
            // and final show take effect as one change.
            transaction.setReorderingAllowed(true);
            Fragment bible = this.bibleFragment;
            if (bible == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                throw null;
            }
            // These add() calls run from bible first to reading last, and onViewStateRestored reads the fragments back
            // as manager entries 1 to 7 in that order. Reordering them, or adding another fragment
            // in between, binds the fields to the wrong tabs.
            transaction.add(R.id.main_fragment_container, bible);
            Fragment commentary = this.commentaryFragment;
            if (commentary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                throw null;
            }
            transaction.add(R.id.main_fragment_container, commentary);
            Fragment hiddenCommentary = this.commentaryFragment;
            if (hiddenCommentary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                throw null;
            }
            // Within this transaction, every fragment except the Bible one is passed to hide() right
            // after it is passed to add().
            transaction.hide(hiddenCommentary);
            Fragment dictionary = this.dictionaryFragment;
            if (dictionary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                throw null;
            }
            transaction.add(R.id.main_fragment_container, dictionary);
            Fragment hiddenDictionary = this.dictionaryFragment;
            if (hiddenDictionary == null) {
                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                throw null;
            }
            transaction.hide(hiddenDictionary);
            Fragment lexicon = this.lexiconFragment;
            if (lexicon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                throw null;
            }
            transaction.add(R.id.main_fragment_container, lexicon);
            Fragment hiddenLexicon = this.lexiconFragment;
            if (hiddenLexicon == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                throw null;
            }
            transaction.hide(hiddenLexicon);
            Fragment reference = this.referenceFragment;
            if (reference == null) {
                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                throw null;
            }
            transaction.add(R.id.main_fragment_container, reference);
            Fragment hiddenReference = this.referenceFragment;
            if (hiddenReference == null) {
                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                throw null;
            }
            transaction.hide(hiddenReference);
            Fragment devotional = this.devotionalFragment;
            if (devotional == null) {
                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                throw null;
            }
            transaction.add(R.id.main_fragment_container, devotional);
            Fragment hiddenDevotional = this.devotionalFragment;
            if (hiddenDevotional == null) {
                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                throw null;
            }
            transaction.hide(hiddenDevotional);
            Fragment reading = this.readingFragment;
            if (reading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                throw null;
            }
            transaction.add(R.id.main_fragment_container, reading);
            Fragment hiddenReading = this.readingFragment;
            if (hiddenReading == null) {
                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                throw null;
            }
            transaction.hide(hiddenReading);
            Fragment shownBible = this.bibleFragment;
            if (shownBible == null) {
                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                throw null;
            }
            // bibleFragment is passed to show() last, and presentedFragment is set to it after commit().
            // This makes tab 0 and presentedFragment agree on a fresh start.
            transaction.show(shownBible);
            // commit() schedules the transaction on the main thread instead of running it now. The
            // fragments are therefore not attached yet when presentedFragment is set below.
            transaction.commit();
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
        // Of the three listener methods, only onTabSelected does anything.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Intrinsics.checkNotNullParameter(tab, "tab");
                // Tab positions 0 to 6 map to bible, commentary, dictionary, lexicon, reference,
                // devotional and reading. That is the same order in which the fragments were
                // added, so tab p matches manager entry p + 1 in onViewStateRestored. For example, tab 3 (lexicon)
                // matches entry 4. Any other position falls to default and changes nothing.
                switch (tab.getPosition()) {
                    case 0: {
                        // Every case from 0 to 6 repeats the same steps for its own field. If the
                        // target already equals presentedFragment by equals, it returns at once.
                        // Otherwise one transaction hides presentedFragment and shows the target,
                        // and after the commit presentedFragment becomes the target. Example: with
                        // lexicon shown, selecting tab 0 hides lexicon, shows bible and sets
                        // presentedFragment to bible.
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.bibleFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            // Allows reordering for the same reason as the fresh-start
                            // transaction, so the hide and show apply together.
                            transaction.setReorderingAllowed(true);
                            // The outgoing fragment comes from presentedFragment, not from a tab
                            // index. So this step depends on presentedFragment matching the
                            // fragment last passed to show().
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            Fragment shown = MainFragment.this.bibleFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.bibleFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("bibleFragment");
                                throw null;
                            }
                            // This is updated only after commit(), so presentedFragment always names
                            // the target of the last transaction built here.
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    case 1: {
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.commentaryFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            // Only the commentary case posts COMMENTARY_REFRESH_NOTIFICATION. It
                            // fires only when switching in from another tab, never when commentary
                            // is reselected. It is sent after the outgoing fragment is passed to
                            // hide() and before commentary is passed to show().
                            FragmentKt.setFragmentResult(MainFragment.this, "COMMENTARY_REFRESH_NOTIFICATION", BundleKt.bundleOf());
                            Fragment shown = MainFragment.this.commentaryFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.commentaryFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("commentaryFragment");
                                throw null;
                            }
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    // Dictionary tab, following the same steps as tab 0.
                    case 2: {
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.dictionaryFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            Fragment shown = MainFragment.this.dictionaryFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.dictionaryFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("dictionaryFragment");
                                throw null;
                            }
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    // Lexicon tab, following the same steps as tab 0; it matches manager entry 4
                    // on restore.
                    case 3: {
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.lexiconFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            Fragment shown = MainFragment.this.lexiconFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.lexiconFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("lexiconFragment");
                                throw null;
                            }
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    // Reference tab, following the same steps as tab 0; it matches manager entry 5
                    // on restore.
                    case 4: {
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.referenceFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            Fragment shown = MainFragment.this.referenceFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.referenceFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("referenceFragment");
                                throw null;
                            }
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    // Devotional tab, following the same steps as tab 0; it matches manager entry
                    // 6 on restore.
                    case 5: {
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.devotionalFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            Fragment shown = MainFragment.this.devotionalFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.devotionalFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("devotionalFragment");
                                throw null;
                            }
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    // Reading tab, the last mapped position. Its manager entry 7 is the highest
                    // index that onViewStateRestored reads.
                    case 6: {
                        Fragment current = MainFragment.this.presentedFragment;
                        if (current == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                            throw null;
                        }
                        Fragment target = MainFragment.this.readingFragment;
                        if (target == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                            throw null;
                        }
                        if (!Intrinsics.areEqual(current, target)) {
                            FragmentManager transactionManager = MainFragment.this.manager;
                            if (transactionManager == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("manager");
                                throw null;
                            }
                            FragmentTransaction transaction = transactionManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            Fragment hidden = MainFragment.this.presentedFragment;
                            if (hidden == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                                throw null;
                            }
                            transaction.hide(hidden);
                            Fragment shown = MainFragment.this.readingFragment;
                            if (shown == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                                throw null;
                            }
                            transaction.show(shown);
                            transaction.commit();
                            Fragment selected = MainFragment.this.readingFragment;
                            if (selected == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("readingFragment");
                                throw null;
                            }
                            MainFragment.this.presentedFragment = selected;
                        }
                        return;
                    }
                    // Positions above 6, including any tab added beyond the seven, end up here. No
                    // transaction runs and presentedFragment keeps its value.
                    default:
                        return;
                }
            }
        });
        // On recreation the tab fragment fields are still unbound when this returns, and
        // onViewStateRestored binds them next.
        return view;
    }

    /**
     * Runs after onCreateView in the fragment lifecycle, so manager and tabLayout are already set
     * when it reads them. With no saved state it does nothing beyond the superclass call.
     */
    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The tab fragments are looked up by the order in which they were added
            FragmentManager fragmentManager = this.manager;
            if (fragmentManager == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            // getFragments() returns the manager's current list, and entry 0 is never read. The
            // seven reads need at least eight entries, with the tab fragments at positions 1 to 7
            // in add order; fewer entries throw IndexOutOfBoundsException. Because the fields are
            // typed Fragment, whatever fragment sits at a position is bound to that field without
            // a type check.
            Fragment restoredBible = fragmentManager.getFragments().get(1);
            Intrinsics.checkNotNullExpressionValue(restoredBible, "manager.fragments[1]");
            this.bibleFragment = restoredBible;
            FragmentManager fragmentManager2 = this.manager;
            if (fragmentManager2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredCommentary = fragmentManager2.getFragments().get(2);
            Intrinsics.checkNotNullExpressionValue(restoredCommentary, "manager.fragments[2]");
            this.commentaryFragment = restoredCommentary;
            FragmentManager fragmentManager3 = this.manager;
            if (fragmentManager3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredDictionary = fragmentManager3.getFragments().get(3);
            Intrinsics.checkNotNullExpressionValue(restoredDictionary, "manager.fragments[3]");
            this.dictionaryFragment = restoredDictionary;
            FragmentManager fragmentManager4 = this.manager;
            if (fragmentManager4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredLexicon = fragmentManager4.getFragments().get(4);
            Intrinsics.checkNotNullExpressionValue(restoredLexicon, "manager.fragments[4]");
            this.lexiconFragment = restoredLexicon;
            FragmentManager fragmentManager5 = this.manager;
            if (fragmentManager5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredReference = fragmentManager5.getFragments().get(5);
            Intrinsics.checkNotNullExpressionValue(restoredReference, "manager.fragments[5]");
            this.referenceFragment = restoredReference;
            FragmentManager fragmentManager6 = this.manager;
            if (fragmentManager6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredDevotional = fragmentManager6.getFragments().get(6);
            Intrinsics.checkNotNullExpressionValue(restoredDevotional, "manager.fragments[6]");
            this.devotionalFragment = restoredDevotional;
            FragmentManager fragmentManager7 = this.manager;
            if (fragmentManager7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            Fragment restoredReading = fragmentManager7.getFragments().get(7);
            Intrinsics.checkNotNullExpressionValue(restoredReading, "manager.fragments[7]");
            this.readingFragment = restoredReading;
            FragmentManager fragmentManager8 = this.manager;
            if (fragmentManager8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            // getFragment resolves the reference that onSaveInstanceState wrote under the same
            // key. When it yields null the method returns here, which leaves presentedFragment
            // unset and the tab selection unrestored.
            Fragment restoredPresented = fragmentManager8.getFragment(savedInstanceState, "presentedFragment");
            if (restoredPresented == null) {
                return;
            }
            this.presentedFragment = restoredPresented;
            FragmentManager fragmentManager9 = this.manager;
            if (fragmentManager9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("manager");
                throw null;
            }
            // This is a separate transaction from the manager's own state restore, committed only
            // after all eight fields are bound.
            FragmentTransaction transaction = fragmentManager9.beginTransaction();
            transaction.setReorderingAllowed(true);
            Fragment presented = this.presentedFragment;
            if (presented == null) {
                Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
                throw null;
            }
            // Only the restored presented fragment is passed to show() here. The other six are not
            // part of this transaction.
            transaction.show(presented);
            transaction.commit();
            TabLayout tabLayout = this.tabLayout;
            if (tabLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
                throw null;
            }
            // Selecting the saved tab calls onTabSelected, which finds presentedFragment already
            // equal to that tab's fragment and builds no transaction. Example: a saved selectedTab
            // of 2 with a restored dictionary gives case 2, where current equals target. If the
            // tab is already selected, onTabReselected runs instead and does nothing. A missing
            // "selectedTab" key makes getInt return 0.
            tabLayout.selectTab(tabLayout.getTabAt(savedInstanceState.getInt("selectedTab")), true);
        }
    }

    /**
     * Registers the CHANGE_TAB_NOTIFICATION listener once per fragment instance, before any view
     * exists.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the StartupCheckViewModel to this fragment. It creates
        // the instance on first use and returns the same one after a configuration change.
        ViewModel viewModel = new ViewModelProvider(this).get(StartupCheckViewModel.class);
        Intrinsics.checkNotNullExpressionValue(viewModel, "ViewModelProvider(this).…entViewModel::class.java)");
        {
            // A two-argument function object used as the fragment result listener; super(2) sets
            // its arity. It receives the request key and the result bundle.
            final class ChangeTabListener extends Lambda implements Function2 {
                @Override
                public final Object invoke(Object obj, Object obj2) {
                    String requestKey = (String) obj;
                    Bundle result = (Bundle) obj2;
                    Intrinsics.checkNotNullParameter(requestKey, "<anonymous parameter 0>");
                    Intrinsics.checkNotNullParameter(result, "result");
                    // A tabPosition of -1 or lower is ignored, and a bundle without the key gives
                    // getInt's default of 0, which selects tab 0. Example: tabPosition 4 selects
                    // the reference tab, and the tab listener then runs the case 4 swap.
                    int idx = result.getInt("tabPosition");
                    if (idx > -1) {
                        // Fragment results are delivered only while this fragment is at least
                        // started, which is after onCreateView has bound tabLayout.
                        TabLayout tabLayout = MainFragment.this.tabLayout;
                        if (tabLayout != null) {
                            TabLayout.Tab tab = tabLayout.getTabAt(idx);
                            // When getTabAt gives no tab for the position, the notification has no
                            // effect.
                            if (tab != null) {
                                // select() on an unselected tab calls onTabSelected, which
                                // switches the shown fragment. On the already selected tab it
                                // calls onTabReselected, which does nothing.
                                tab.select();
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

            // The listener follows this fragment's lifecycle and listens in its parent fragment
            // manager, the same manager through which COMMENTARY_REFRESH_NOTIFICATION is posted.
            FragmentKt.setFragmentResultListener(this, "CHANGE_TAB_NOTIFICATION", new ChangeTabListener());
        }
    }

    /**
     * Writes the two values onViewStateRestored reads back: the presented fragment under "presentedFragment" and the
     * tab position under "selectedTab". The keys on both sides must stay identical.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FragmentManager fragmentManager = this.manager;
        if (fragmentManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("manager");
            throw null;
        }
        // If presentedFragment was never set, saving state stops with an exception here. This
        // happens when onViewStateRestored returned early or when no fresh start ran.
        Fragment presented = this.presentedFragment;
        if (presented != null) {
            // putFragment stores only a reference to a fragment this manager holds, and the
            // manager restores the fragment itself. onViewStateRestored turns the reference back
            // into an instance with getFragment.
            fragmentManager.putFragment(outState, "presentedFragment", presented);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presentedFragment");
            throw null;
        }
        TabLayout tabLayout = this.tabLayout;
        if (tabLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tabLayout");
            throw null;
        }
        // onViewStateRestored reads this position back to pick the tab to reselect.
        outState.putInt("selectedTab", tabLayout.getSelectedTabPosition());
    }
}
