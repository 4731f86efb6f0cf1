/*
 * Robolectric tests of session settings. MetaDataSessionConfigs reads three optional values from
 * the application's manifest meta-data, and SessionConfigs has value equality over its five
 * constructor arguments.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionConfigsTest {

    @Test
    public void metaDataGivesEachValueOrNullWhenAbsent() {
        Context context = RuntimeEnvironment.getApplication();
        // With no meta-data bundle, every getter should return null instead of a default.
        MetaDataSessionConfigs none = new MetaDataSessionConfigs(context);
        assertNull(none.getSessionEnabled());
        assertNull(none.getSessionRestartTimeout());
        assertNull(none.getSamplingRate());

        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_sessions_enabled", false);
        metaData.putInt("firebase_sessions_sessions_restart_timeout", 30);
        metaData.putDouble("firebase_sessions_sampling_rate", 0.25);
        // The package info held by Robolectric's shadow package manager is edited in place, and a
        // new instance is built afterwards to read the bundle.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = metaData;
        MetaDataSessionConfigs configs = new MetaDataSessionConfigs(context);
        assertEquals(false, configs.getSessionEnabled());
        // The restart timeout is stored as a whole number of seconds, 30 here, and read back as a
        // 30-second duration.
        assertEquals(time.Duration.box(time.DurationKt.toDuration(30, time.DurationUnit.SECONDS)), configs.getSessionRestartTimeout());
        // A delta of 0 requires the exact double value.
        assertEquals(0.25, configs.getSamplingRate(), 0);
    }

    @Test
    public void equalityAndHashFollowAllFiveValues() {
        SessionConfigs configs = new SessionConfigs(true, 0.5, 30, 3600, 100L);
        assertEquals(configs, new SessionConfigs(true, 0.5, 30, 3600, 100L));
        assertEquals(configs.hashCode(), new SessionConfigs(true, 0.5, 30, 3600, 100L).hashCode());
        // Two all-null instances must be equal, so equals has to cope with null fields.
        assertEquals(new SessionConfigs(null, null, null, null, null), new SessionConfigs(null, null, null, null, null));
        // Each line from here changes exactly one of the five values, so every value must take
        // part in equals.
        assertNotEquals(configs, new SessionConfigs(false, 0.5, 30, 3600, 100L));
        assertNotEquals(configs, new SessionConfigs(true, 0.75, 30, 3600, 100L));
        assertNotEquals(configs, new SessionConfigs(true, 0.5, 31, 3600, 100L));
        assertNotEquals(configs, new SessionConfigs(true, 0.5, 30, 60, 100L));
        assertNotEquals(configs, new SessionConfigs(true, 0.5, 30, 3600, 101L));
        // Hash codes are expected to differ as well, checked here for the last value only.
        assertNotEquals(configs.hashCode(), new SessionConfigs(true, 0.5, 30, 3600, 101L).hashCode());
    }
}
