// Stand-in for Firebase Instance ID's InstanceIdResult (firebase-iid is not served here and needs Google's servers).
package com.google.firebase.iid;

/** An instance ID and its token. */
public interface InstanceIdResult {

    String getId();

    String getToken();
}
