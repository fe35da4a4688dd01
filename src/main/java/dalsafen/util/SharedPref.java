package dalsafen.util;

import java.util.prefs.Preferences;

public class SharedPref {
    private static final Preferences prefs = Preferences.userRoot().node(Constants.SHARED_PREF_DB_NAME);

    public static String getPrefVal(String key) {
        return prefs.get(key, "");
    }

    public static void setPrefVal(String key, String value) {
        prefs.put(key, value);
        try {
            prefs.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
