// Stand-in for android.arch.lifecycle:viewmodel's AndroidViewModel (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

import android.app.Application;

/** A ViewModel that knows the Application. */
public class AndroidViewModel extends ViewModel {

    private final Application mApplication;

    public AndroidViewModel(Application application) {
        mApplication = application;
    }

    @SuppressWarnings("unchecked")
    public <T extends Application> T getApplication() {
        return (T) mApplication;
    }
}
