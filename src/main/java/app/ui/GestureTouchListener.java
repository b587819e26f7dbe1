/*
 * Routes each touch on a view to the gesture detector of its owning fragment, picking the owner's
 * type from action, then passes the touch on as a click through performClick.
 */
package app.ui;

import android.view.GestureDetector;
import kotlin.jvm.internal.Intrinsics;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

public final class GestureTouchListener implements View.OnTouchListener {
    // 0 for a BibleFragment owner, anything else for a ReferenceFragment owner.
    public final int action;
    public final Fragment owner;

    public GestureTouchListener(Fragment fragment, int action) {
        this.action = action;
        this.owner = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Any nonzero action casts owner to ReferenceFragment, so pairing it with another fragment
        // type fails here with ClassCastException.
        if (this.action != 0) {
            ReferenceFragment referenceFragment = (ReferenceFragment) this.owner;
            Intrinsics.checkNotNullParameter(referenceFragment, "this$0");
            GestureDetector gestureDetector = referenceFragment.gestureDetector;
            if (gestureDetector != null) {
                gestureDetector.onTouchEvent(motionEvent);
                // The touch counts as consumed only when performClick reports that a click
                // listener ran.
                return view.performClick();
            }
            // A detector not yet set throws UninitializedPropertyAccessException naming
            // gestureDetector, so the owner must create it before touches arrive; the throw null
            // after it is never reached.
            Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");
            throw null;
        }
        BibleFragment bibleFragment = (BibleFragment) this.owner;
        Intrinsics.checkNotNullParameter(bibleFragment, "this$0");
        GestureDetector gestureDetector2 = bibleFragment.gestureDetector;
        if (gestureDetector2 != null) {
            gestureDetector2.onTouchEvent(motionEvent);
            return view.performClick();
        }
        Intrinsics.throwUninitializedPropertyAccessException("gestureDetector");
        throw null;
    }
}
