package app.sticker;

import prefs.PreferenceHelper;
import com.orhanobut.hawk.Hawk;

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
     * Clears Hawk first and then drops the flag, so a later call does nothing.
     */
    public void migrate() {
        if (this.needsMigration()) {
            Hawk.deleteAll();
            preferences.put("migration_flag", Boolean.FALSE);
        }
    }
}
