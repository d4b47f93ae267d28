// Stand-in for android.arch.lifecycle:common's LifecycleObserver (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

/** Marks a class that follows a Lifecycle. */
public interface LifecycleObserver {
}
