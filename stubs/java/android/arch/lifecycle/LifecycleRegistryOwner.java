// Stand-in for android.arch.lifecycle:runtime's LifecycleRegistryOwner (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

/** A LifecycleOwner whose lifecycle is a LifecycleRegistry (lifecycle-extensions checks for it). */
public interface LifecycleRegistryOwner extends LifecycleOwner {

    @Override
    LifecycleRegistry getLifecycle();
}
