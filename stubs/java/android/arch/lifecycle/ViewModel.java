// Stand-in for android.arch.lifecycle:viewmodel's ViewModel (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

/** Screen data that outlives configuration changes; cleared when its store is cleared. */
public abstract class ViewModel {

    protected void onCleared() {
    }
}
