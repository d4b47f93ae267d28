// Stand-in for android.arch.lifecycle:viewmodel's ViewModelStore (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

import java.util.HashMap;

/** Keeps ViewModels by key; clear() tells each it is no longer used. */
public class ViewModelStore {

    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel old = mMap.put(key, viewModel);
        if (old != null) {
            old.onCleared();
        }
    }

    final ViewModel get(String key) {
        return mMap.get(key);
    }

    public final void clear() {
        for (ViewModel viewModel : mMap.values()) {
            viewModel.onCleared();
        }
        mMap.clear();
    }
}
