// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings (not served here): developer
// mode, which the app never turns on.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public boolean isDeveloperModeEnabled() {
        // Fixed false here; the real class gives what its builder was set to.
        return false;
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
