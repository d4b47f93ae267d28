// Stand-in for Firebase Instance ID's FirebaseInstanceId (firebase-iid is not served here and needs Google's servers).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

/**
 * The app instance's ID and push token, generated locally (no server): the same until
 * deleteInstanceId(), then new ones. getInstanceId() returns a completed task, whose listeners
 * play-services-tasks calls on the main thread.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId sInstance;

    private String mId;
    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (mToken == null) {
            mId = UUID.randomUUID().toString().replace("-", "").substring(0, 11);
            mToken = mId + ":" + UUID.randomUUID().toString().replace("-", "");
        }
        String id = mId;
        String token = mToken;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    /** Forgets the ID and token: the next getInstanceId() makes new ones. */
    public synchronized void deleteInstanceId() throws IOException {
        mId = null;
        mToken = null;
    }
}
