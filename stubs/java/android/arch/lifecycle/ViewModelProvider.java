// Stand-in for android.arch.lifecycle:viewmodel's ViewModelProvider (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

import android.app.Application;

/** Gets a ViewModel from a store, creating it with the factory the first time. */
public class ViewModelProvider {

    private static final String DEFAULT_KEY = "android.arch.lifecycle.ViewModelProvider.DefaultKey";

    private final Factory mFactory;
    private final ViewModelStore mViewModelStore;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        mFactory = factory;
        mViewModelStore = store;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        return get(DEFAULT_KEY + ":" + modelClass.getCanonicalName(), modelClass);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel viewModel = mViewModelStore.get(key);
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        }
        viewModel = mFactory.create(modelClass);
        mViewModelStore.put(key, viewModel);
        return (T) viewModel;
    }

    /** Creates ViewModels. */
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /** Creates ViewModels through their no-argument constructor. */
    public static class NewInstanceFactory implements Factory {
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    /** Creates AndroidViewModels through their (Application) constructor, other ViewModels as NewInstanceFactory. */
    public static class AndroidViewModelFactory extends NewInstanceFactory {

        private final Application mApplication;

        /** A new factory each time: a cached one would keep a stale Application across Robolectric tests. */
        public static AndroidViewModelFactory getInstance(Application application) {
            return new AndroidViewModelFactory(application);
        }

        public AndroidViewModelFactory(Application application) {
            mApplication = application;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            if (AndroidViewModel.class.isAssignableFrom(modelClass)) {
                try {
                    return modelClass.getConstructor(Application.class).newInstance(mApplication);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create an instance of " + modelClass, e);
                }
            }
            return super.create(modelClass);
        }
    }
}
