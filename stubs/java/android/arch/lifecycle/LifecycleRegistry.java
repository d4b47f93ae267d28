// Stand-in for android.arch.lifecycle:runtime's LifecycleRegistry (the 1.1.x artifacts are not served here).
package android.arch.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The lifecycle of an activity or fragment: moves to the state its owner reports and steps each
 * observer up or down one event at a time. Only GenericLifecycleObservers are called back
 * (no @OnLifecycleEvent reflection).
 */
public class LifecycleRegistry extends Lifecycle {

    /**
     * This stub holds the owner strongly, whereas the library's LifecycleRegistry keeps it in a
     * WeakReference.
     */
    private final LifecycleOwner mOwner;
    private final Map<LifecycleObserver, State> mObservers = new LinkedHashMap<>();
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        mOwner = provider;
    }

    public void markState(State state) {
        mState = state;
        sync();
    }

    public void handleLifecycleEvent(Event event) {
        markState(stateAfter(event));
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (mObservers.containsKey(observer)) {
            return;
        }
        mObservers.put(observer, mState == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        sync();
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        mObservers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    private void sync() {
        for (LifecycleObserver observer : new ArrayList<>(mObservers.keySet())) {
            State state = mObservers.get(observer);
            while (state != null && state != mState) {
                if (state == State.INITIALIZED && mState == State.DESTROYED) {
                    mObservers.put(observer, State.DESTROYED);
                    break;
                }
                Event event = state.compareTo(mState) < 0 ? upEvent(state) : downEvent(state);
                mObservers.put(observer, stateAfter(event));
                if (observer instanceof GenericLifecycleObserver) {
                    ((GenericLifecycleObserver) observer).onStateChanged(mOwner, event);
                }
                state = mObservers.get(observer);
            }
        }
    }

    private static State stateAfter(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            default:
                return State.DESTROYED;
        }
    }

    private static Event upEvent(State state) {
        switch (state) {
            case INITIALIZED:
                return Event.ON_CREATE;
            case CREATED:
                return Event.ON_START;
            default:
                return Event.ON_RESUME;
        }
    }

    private static Event downEvent(State state) {
        switch (state) {
            case RESUMED:
                return Event.ON_PAUSE;
            case STARTED:
                return Event.ON_STOP;
            default:
                return Event.ON_DESTROY;
        }
    }
}
