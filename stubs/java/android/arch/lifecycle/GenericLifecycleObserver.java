// Stand-in for android.arch.lifecycle:common's GenericLifecycleObserver (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

/** An observer told of every lifecycle event; the only kind LifecycleRegistry calls back. */
public interface GenericLifecycleObserver extends LifecycleObserver {

    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
