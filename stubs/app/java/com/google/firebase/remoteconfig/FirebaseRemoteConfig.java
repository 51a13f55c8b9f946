// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served here):
// only the members the app calls. Values come from the defaults XML resource the app sets; there
// is no Remote Config server, so a fetch fails and the defaults stay active.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The app's instance; like the real SDK it needs no context from the caller. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                instance = new FirebaseRemoteConfig(app);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application to read the defaults from", e);
            }
        }
        return instance;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Reads a defaults XML resource: {@code <defaultsMap><entry><key/><value/></entry>…}. */
    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("Bad Remote Config defaults resource", e);
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        // Always fails here; the real SDK fetches from the Remote Config server.
        return Tasks.forException(new IOException("No Remote Config server here"));
    }

    /** Nothing is ever fetched, so there is nothing to activate. */
    public boolean activateFetched() {
        // Always false here; the real SDK returns true when fetched values were activated.
        return false;
    }

    /** The value for the key as a number, 0 when it is missing or not a number. */
    public long getLong(String key) {
        try {
            return Long.parseLong(defaults.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
