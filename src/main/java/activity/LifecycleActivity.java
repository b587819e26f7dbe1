/*
 * Activity base that keeps its own LifecycleRegistry as its lifecycle. ReportFragment feeds
 * lifecycle events into that registry, and key events go through KeyEventDispatcher so that
 * decor-view listeners see them before the view hierarchy does.
 */
package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.view.KeyEventDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ReportFragment;

public class LifecycleActivity extends Activity implements LifecycleOwner, KeyEventDispatcher.Component
{
    /**
     * This registry is the object getLifecycle() returns.
     */
    public LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The injected ReportFragment reports this activity's lifecycle
        // events to the registry that getLifecycle() returns.
        ReportFragment.injectIfNeededIn(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The registry drops to CREATED before super saves the state, so observers stop treating
        // the activity as started or resumed from this point.
        this.mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Lifecycle getLifecycle() {
        return this.mLifecycleRegistry;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decor = this.getWindow().getDecorView();
        // A decor-view listener that consumes the event ends dispatch with true. Otherwise
        // KeyEventDispatcher handles the event and can reach Activity's own dispatch through
        // superDispatchKeyEvent.
        return decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event) ? true : KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decor = this.getWindow().getDecorView();
        return decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event) ? true : super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
