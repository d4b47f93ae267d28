// Stand-in for android.arch.lifecycle:viewmodel's ViewModelStoreOwner (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

/** A class that keeps a ViewModelStore (activities, fragments). */
public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
