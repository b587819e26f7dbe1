/*
 * Forwards each touch on a view to the gesture detector of the fragment that owns it, then calls
 * performClick on the view and returns that result as the consumed flag. The kind fixed at
 * construction decides which fragment type the owner is cast to.
 */
package app.ui;

import android.view.GestureDetector;
import kotlin.jvm.internal.Intrinsics;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Routes touches to the owner's gesture detector. Kind 0 expects a CommentaryFragment, 1 a
 * DevotionalFragment, 2 a DictionaryFragment, 3 a LexiconFragment, and any other kind a
 * BibleFragment.
 */
public final class TouchListener implements View.OnTouchListener
{
    /**
     * Every value outside 0 to 3 means BibleFragment.
     */
    public final int kind;
    public final Fragment owner;

    public TouchListener(final Fragment instance, final int kind)
    {
        this.kind = kind;
        owner = instance;
    }

    @Override
    public final boolean onTouch(final View view,
                                 final MotionEvent event)
    {
        switch (kind)
        {
            case 0:
                final CommentaryFragment fragment = (CommentaryFragment) owner;

                Objects.requireNonNull(fragment, "this$0");

                final GestureDetector detector = fragment.gestureDetector;

                if (detector == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");

                    throw null;
                }

                // The detector sees every event of the gesture, so its own callbacks decide what a
                // swipe or a tap does.
                detector.onTouchEvent(event);

                // performClick runs for every event passed in, not only on release; it returns
                // true only when a click listener is attached to the view, and that value tells
                // the view whether the touch was consumed.
                return view.performClick();

            case 1:
                final DevotionalFragment fragment2 = (DevotionalFragment) owner;

                Objects.requireNonNull(fragment2, "this$0");

                final GestureDetector detector2 = fragment2.gestureDetector;

                if (detector2 == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");

                    throw null;
                }

                detector2.onTouchEvent(event);

                return view.performClick();

            // These two branches skip the uninitialised check, so a null detector, like a null
            // owner, throws NullPointerException.
            case 2:
                ((DictionaryFragment) owner).gestureDetector.onTouchEvent(event);

                return view.performClick();

            case 3:
                ((LexiconFragment) owner).gestureDetector.onTouchEvent(event);

                return view.performClick();

            default:

                final BibleFragment fragment3 = (BibleFragment) owner;

                Objects.requireNonNull(fragment3, "this$0");

                final GestureDetector detector3 = fragment3.gestureDetector;

                if (detector3 == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");

                    throw null;
                }

                detector3.onTouchEvent(event);

                return view.performClick();
        }
    }
}
