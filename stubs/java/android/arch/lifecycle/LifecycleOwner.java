// Stand-in for android.arch.lifecycle:common's LifecycleOwner (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

/** A class that has a Lifecycle. */
public interface LifecycleOwner {

    Lifecycle getLifecycle();
}
