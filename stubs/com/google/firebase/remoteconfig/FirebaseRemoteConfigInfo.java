// Stand-in for firebase-config (com.google.firebase.remoteconfig), which no registry here serves.
// It keeps the in-app defaults (the R.xml defaults map), the fetch throttle and the fetched and
// active sets. There is no Remote Config backend here, so a fetch brings no new values: the
// defaults stay in force.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    private final FirebaseRemoteConfigSettings settings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return settings;
    }
}
