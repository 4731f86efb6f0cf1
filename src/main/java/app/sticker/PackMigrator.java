package app.sticker;

import prefs.PreferenceHelper;
import ra.g_2;

public class PackMigrator {
    private final PreferenceHelper preferences;

    public PackMigrator(PreferenceHelper preferences) {
        this.preferences = preferences;
    }

    /**
     * Migration runs only while the stored flag is true.
     */
    private boolean needsMigration() {
        return preferences.getBoolean("migration_flag");
    }

    /**
     * Clears g_2 first and then drops the flag, so a later call does nothing.
     */
    public void migrate() {
        if (this.needsMigration()) {
            g_2.c();
            preferences.put("migration_flag", Boolean.FALSE);
        }
    }
}
