package activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.h_2;
import androidx.lifecycle.m_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.v_2;
import input.KeyEventDispatcher;

public class LifecycleActivity extends Activity implements m_2, KeyEventDispatcher.Component
{
    /**
     * This registry is the object a() returns.
     */
    public n_2 mLifecycleRegistry = new n_2(this);

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        v_2.c(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        n_2 lifecycleRegistry = this.mLifecycleRegistry;
        lifecycleRegistry.d("markState");
        lifecycleRegistry.j();
        super.onSaveInstanceState(outState);
    }

    @Override
    public h_2 a() {
        return this.mLifecycleRegistry;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        View decor = this.getWindow().getDecorView();
        // With no decor view, the pre-hierarchy step is skipped. If that step consumes the event,
        // true is returned without further dispatch.
        return decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event) ? true : KeyEventDispatcher.dispatchKeyEvent(this, decor, this, event);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent event) {
        View decor = this.getWindow().getDecorView();
        // Shortcut events that are not consumed go straight to Activity's own handling.
        return decor != null && KeyEventDispatcher.dispatchBeforeHierarchy(decor, event) ? true : super.dispatchKeyShortcutEvent(event);
    }

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        // This gives the dispatcher Activity's default dispatchKeyEvent. Calling dispatchKeyEvent
        // here would re-enter the override above.
        return super.dispatchKeyEvent(event);
    }
}
