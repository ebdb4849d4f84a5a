// Stand-in for firebase-config (com.google.firebase.remoteconfig), which no registry here serves.
// It keeps the in-app defaults (the R.xml defaults map), the fetch throttle and the fetched and
// active sets. There is no Remote Config backend here, so a fetch brings no new values: the
// defaults stay in force.
package com.google.firebase.remoteconfig;

/** One parameter's value: the active one, else the default, else "". */
public class FirebaseRemoteConfigValue {
    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value;
    }
}
