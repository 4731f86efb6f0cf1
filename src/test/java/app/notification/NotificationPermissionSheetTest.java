/*
 * Drives HomeActivity under Robolectric with notifications switched off through the shadow
 * NotificationManager. It then checks when the permission sheet appears and how each button
 * removes it. The open counter lives in the AppPrefs file under appOpens, and the tests read and
 * set it directly. Each sheet lookup idles the main looper first so that pending fragment
 * transactions have run. The API 32 test changes the static SDK_INT, and the @After method puts it
 * back.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;
import com.valrino.sloth_stickersapp.ui.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The notification prompt that HomeActivity shows while notifications are off. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionSheetTest {

    @Before
    public void notificationsOff() {
        TestBackend.reset();
        // Off by default so the sheet can appear; withNotificationsOnNothingIsShownOrCounted turns
        // them back on.
        notifications(false);
    }

    @After
    public void realSdk() {
        // SDK_INT is a static field, so the value forced to 32 would otherwise carry into later
        // tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private static void notifications(boolean enabled) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(enabled);
    }

    private static int opens() {
        // Reads 0 when no open has been counted.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).getInt("appOpens", 0);
    }

    private static NotificationPermissionSheet sheet(HomeActivity home) {
        // Runs posted work so that a sheet added after launch is already in the fragment manager;
        // null means no sheet was shown.
        shadowOf(Looper.getMainLooper()).idle();
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NotificationPermissionSheet) {
                return (NotificationPermissionSheet) fragment;
            }
        }
        return null;
    }

    private static HomeActivity open() {
        return TestBackend.launch(HomeActivity.class, new Intent());
    }

    @Test
    public void theSheetShowsOnTheFirstOpenAndEveryThirdOpenAfter() {
        // Expected run: the sheet shows on the first and fourth opens, and the counts 1, 3 and 2
        // after the first, third and fifth opens show the counter restarting after three.
        boolean[] shown = new boolean[5];
        int[] counts = new int[5];
        for (int i = 0; i < 5; i++) {
            shown[i] = sheet(open()) != null;
            counts[i] = opens();
        }
        assertTrue(shown[0]);
        assertFalse(shown[1]);
        assertFalse(shown[2]);
        assertTrue(shown[3]);
        assertFalse(shown[4]);
        assertEquals(1, counts[0]);
        assertEquals(3, counts[2]);
        assertEquals(2, counts[4]);
    }

    @Test
    public void withNotificationsOnNothingIsShownOrCounted() {
        notifications(true);
        assertNull(sheet(open()));
        // With notifications on, the launch neither shows the sheet nor changes the counter.
        assertEquals(0, opens());
    }

    @Test
    public void activateAsksForThePermissionAndAnyAnswerDismisses() {
        HomeActivity home = open();
        NotificationPermissionSheet sheet = sheet(home);
        sheet.getView().findViewById(R.id.activate_notifications).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED; even a refusal must remove the sheet.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {-1});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void belowApi33ActivateOpensTheSettingsAndTheReturnDismisses() {
        // Below API 33 there is no POST_NOTIFICATIONS runtime permission, so activating goes to
        // the system settings instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        // start returns the controller, which is needed to walk the activity away and back.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = TestBackend.start(HomeActivity.class, new Intent());
        HomeActivity home = controller.get();
        NotificationPermissionSheet sheet = sheet(home);
        sheet.getView().findViewById(R.id.activate_notifications).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("com.valrino.sloth_stickersapp", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The sheet stays while the user is in the settings screen.
        assertTrue(sheet.isAdded());
        // Returning from settings through restart and resume is what removes the sheet.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void closeAndNotNowDismiss() {
        NotificationPermissionSheet sheet = sheet(open());
        sheet.getView().findViewById(R.id.close_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        // With three opens counted, the next open shows the sheet again, following the cycle the
        // first test expects.
        setOpens(3);
        NotificationPermissionSheet again = sheet(open());
        again.getView().findViewById(R.id.not_activate_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isAdded());
    }

    private static void setOpens(int count) {
        RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putInt("appOpens", count).commit();
    }
}
