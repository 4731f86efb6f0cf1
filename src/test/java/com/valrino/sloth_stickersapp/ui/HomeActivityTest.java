/*
 * Tests HomeActivity as launched from the launcher against the TestBackend server. It covers the
 * toolbar, drawer, pager and bubble navigation, the session-driven header and menu items, the
 * floating button, search, the go-pro purchase flow, and what back does: closing the drawer, the
 * exit dialog and the rating dialog. Each test resets the backend and writes the session through
 * PreferenceHelper before launching, because HomeActivity reads login, subscription and rating
 * state as it starts. BillingHelper's test purchase result is static, so it is set back to false
 * after every test. Started activities are read back from the Robolectric shadow of the home
 * activity, one intent per call.
 */
package com.valrino.sloth_stickersapp.ui;

import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.notification.RatingDialogFragment;

import billing.BillingHelper;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.hawk.Hawk;
import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private PreferenceHelper session;

    /**
     * Starts each test from the backend's data file and a session store on the application
     * context.
     */
    @Before
    public void start() {
        TestBackend.reset();
        session = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * BillingHelper keeps the paid flag outside any activity, so a test that sets it must not
     * leave it set for the next one.
     */
    @After
    public void unpaid() {
        BillingHelper.setPaidForTest(false);
    }

    /**
     * Resolves the package's launcher activity through the package manager, failing if none is
     * declared, and points the intent at it as the launcher would.
     */
    static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.valrino.sloth_stickersapp");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(launcher);
        return intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    }

    private HomeActivity launch() {
        return TestBackend.launch(HomeActivity.class, launcherIntent());
    }

    /**
     * The stored name has surrounding spaces and two words, so the header's trimming and its
     * choice of the first word are both exercised.
     */
    private void logIn(String code) {
        session.putString("LOGGED", "TRUE");
        session.putString("ID_USER", "1");
        session.putString("NAME_USER", "  Ana Maria ");
        session.putString("IMAGE_USER", TestBackend.server().url() + "files/avatar.png");
        session.putString("CODE_USER", code);
    }

    private static Menu drawer(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Selects a drawer item and returns the next started activity's short class name, or its
     * action when the intent has no component, as with the share chooser. Each call consumes one
     * started intent.
     */
    private static String startedFrom(HomeActivity home, int item) {
        home.onNavigationItemSelected(drawer(home).findItem(item));
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() : next.getComponent().getShortClassName();
    }

    @Test
    public void launcherOpensHomeWithToolbarDrawerPagerAndBubbleNavigation() {
        HomeActivity home = launch();

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertEquals("Sloth Stickers", toolbar.getTitle().toString());
        assertNotNull(home.<DrawerLayout>findViewById(R.id.drawer_layout));
        ViewPager2 pager = home.findViewById(R.id.vp_horizontal_ntb);
        // The pager holds four pages.
        assertEquals(4, pager.getAdapter().getItemCount());

        BubbleNavigationConstraintView bubbles = home.findViewById(R.id.top_navigation_constraint);
        // Tapping the third bubble moves the pager to page 2, and moving the pager selects the
        // matching bubble, so the two stay in step both ways.
        bubbles.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3, false);
        assertTrue(bubbles.getChildAt(3).isSelected());
        // Launching subscribes the app to the StickersAppTopic messaging topic.
        assertTrue(FirebaseMessaging.m().topics.contains("StickersAppTopic"));
    }

    @Test
    public void packMigrationClearsTheStoredPacksOnceWhileTheFlagIsSet() {
        // With the flag set, launch removes the stored packs and clears the flag, so a later
        // launch keeps them.
        session.put("migration_flag", true);
        Hawk.put("pack_normal_key", "local_1234567");
        launch();
        assertFalse(Hawk.contains("pack_normal_key"));
        assertFalse(session.getBoolean("migration_flag"));
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        logIn("A1B2");
        HomeActivity home = launch();
        // Each selection starts one activity, and the started intents are read back in turn.
        assertEquals(".ui.SettingsActivity", startedFrom(home, R.id.nav_settings));
        assertEquals(".ui.LoginActivity", startedFrom(home, R.id.login));
        assertEquals(".ui.SupportActivity", startedFrom(home, R.id.nav_help));
        assertEquals(".ui.PolicyActivity", startedFrom(home, R.id.nav_policy));
        assertEquals(".ui.DeleteAccountActivity", startedFrom(home, R.id.menu_delete_account));
        home.onNavigationItemSelected(drawer(home).findItem(R.id.my_profile));
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        // My profile opens UserActivity for the stored user id and passes the stored name
        // untrimmed.
        assertEquals(1, profile.getIntExtra("id", 0));
        assertEquals("  Ana Maria ", profile.getStringExtra("name"));

        // Sharing starts a chooser; the item is selected again below because reading the started
        // intent consumed it.
        assertEquals(Intent.ACTION_CHOOSER, startedFrom(home, R.id.nav_share));
        home.onNavigationItemSelected(drawer(home).findItem(R.id.nav_share));
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's store details link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.valrino.sloth_stickersapp"));

        home.onNavigationItemSelected(drawer(home).findItem(R.id.nav_rate));
        // The rating dialog fragment is added asynchronously, so the looper must run before the
        // fragment can be found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("ratingDialog"));
    }

    @Test
    public void headerAndItemsFollowTheSessionAndLogoutResetsThem() {
        logIn("");
        HomeActivity home = launch();
        assertEquals("Ana", ((TextView) home.findViewById(R.id.text_view_name_nave_header)).getText());
        // An empty user code is shown as a dash.
        assertEquals("User-code: -", ((TextView) home.findViewById(R.id.text_view_user_code_header)).getText());
        assertTrue(drawer(home).findItem(R.id.logout).isVisible());
        assertFalse(drawer(home).findItem(R.id.login).isVisible());

        // Logout clears the stored session and updates the header and the drawer items at once,
        // without a relaunch.
        home.onNavigationItemSelected(drawer(home).findItem(R.id.logout));
        assertEquals("", session.getString("LOGGED"));
        assertEquals("", session.getString("ID_USER"));
        assertEquals("Please login", ((TextView) home.findViewById(R.id.text_view_name_nave_header)).getText());
        assertEquals(View.GONE, home.findViewById(R.id.text_view_user_code_header).getVisibility());
        assertTrue(drawer(home).findItem(R.id.login).isVisible());
        assertFalse(drawer(home).findItem(R.id.my_profile).isVisible());
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
    }

    /** The titles of the drawer list's rows, as it shows them below the header. */
    private static List<String> drawerRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row instanceof TextView ? (TextView) row
                    : row.findViewById(com.google.android.material.R.id.design_menu_item_text);
            if (title != null) {
                rows.add(title.getText().toString());
            }
        }
        return rows;
    }

    @Test
    public void logoutTappedInTheDrawerListShowsTheLoggedOutRows() {
        logIn("A1B2");
        HomeActivity home = launch();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        RecyclerView list = home.findViewById(com.google.android.material.R.id.design_navigation_view);
        // The list fills in after layout, so the test waits for the Logout row.
        waitFor(() -> drawerRows(list).contains("Logout"));
        list.getChildAt(drawerRows(list).indexOf("Logout") + 1).performClick(); // the header row comes first
        // Clicking the row changes which items are visible; waiting until no layout is pending
        // lets the rows read below reflect that change.
        waitFor(() -> !list.isLayoutRequested());
        // The logged-out drawer: Login first, then the general items down to Exit.
        assertEquals(List.of("Login", "Settings", "Help", "Privacy policy", "Share the app", "Rate the app",
                "Go pro", "Exit"), drawerRows(list));
    }

    @Test
    public void fabOpensUploadWhenLoggedInAndLoginOtherwise() {
        // The button checks the session on each click: when logged out it opens LoginActivity, and
        // after logIn, with no relaunch, it opens UploadActivity.
        HomeActivity home = launch();
        home.findViewById(R.id.fab).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        logIn("A1B2");
        home.findViewById(R.id.fab).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchSubmitOpensSearchOnceASecond() {
        HomeActivity home = launch();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The toolbar menu is inflated after launch, so the test waits for the search item.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search_home) != null);
        toolbar.getMenu().findItem(R.id.action_search_home).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search_home).getActionView();
        // Submitting the query opens SearchActivity with the text as the "query" extra.
        search.setQuery("sloth", true);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("sloth", opened.getStringExtra("query"));
        // A second submit right after is dropped, so no activity starts.
        search.setQuery("cat", true);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void goProShowsThePriceAndAnUnpaidPurchaseFails() {
        HomeActivity home = launch();
        home.showGoProDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the test billing left unpaid, the cost line reads as asserted, and a tap on go-pro
        // only toasts the failure and leaves SUBSCRIBED unset.
        assertEquals("Error per month, no ads", ((TextView) dialog.findViewById(R.id.billing_cost_message)).getText());
        dialog.findViewById(R.id.text_view_go_pro).performClick();
        assertEquals("The purchase did not go through", ShadowToast.getTextOfLatestToast());
        assertEquals("", session.getString("SUBSCRIBED"));
        dialog.findViewById(R.id.close_button_pro).performClick();
        // The close button dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPaidPurchaseSubscribesAndHidesGoPro() {
        // Set before launch so the purchase succeeds.
        BillingHelper.setPaidForTest(true);
        HomeActivity home = launch();
        home.startPurchase();
        // A paid purchase stores SUBSCRIBED as TRUE straight away.
        assertEquals("TRUE", session.getString("SUBSCRIBED"));
        assertEquals("Thank you, you are now pro", ShadowToast.getTextOfLatestToast());
        // A fresh launch reads the stored flag and hides go-pro in the drawer.
        HomeActivity again = launch();
        assertFalse(drawer(again).findItem(R.id.nav_go_pro).isVisible());
    }

    @Test
    public void goProItemsShowOnlyWhileNotSubscribed() {
        // Only the exact string TRUE hides the go-pro items; FALSE and any other value, such as
        // maybe, leave them shown. The value doubles as the assertion message, so a failure names
        // its case.
        for (String subscribed : new String[] {"FALSE", "TRUE", "maybe"}) {
            session.putString("SUBSCRIBED", subscribed);
            HomeActivity home = launch();
            Toolbar toolbar = home.findViewById(R.id.toolbar);
            // The toolbar menu is inflated after launch, so each launch waits for the go-pro item.
            waitFor(() -> toolbar.getMenu().findItem(R.id.action_go_pro) != null);
            boolean shown = !subscribed.equals("TRUE");
            assertEquals(subscribed, shown, toolbar.getMenu().findItem(R.id.action_go_pro).isVisible());
            assertEquals(subscribed, shown, drawer(home).findItem(R.id.nav_go_pro).isVisible());
        }
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        HomeActivity home = launch();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open only starts closing it, and the activity stays open.
        home.getOnBackPressedDispatcher().onBackPressed();
        // the close animation runs on the drawer's scroll steps, which only frames drive
        for (int frame = 0; frame < 40; frame++) {
            // 40 frames of 16 ms give the close about 640 ms.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
    }

    @Test
    public void backShowsTheExitDialogOnceRatingIsDone() {
        // Marks rating as done, which makes back show the exit dialog instead of the rating one.
        session.putString("NOT_RATE_APP", "TRUE");
        HomeActivity home = launch();
        home.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The ad container's first child is a text view that reads Ad.
        assertEquals("Ad", ((TextView) ((android.view.ViewGroup) exit.findViewById(R.id.ad_view)).getChildAt(0)).getText());
        exit.findViewById(R.id.btnCancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        // A second back shows the exit dialog again, and its exit button finishes the activity.
        home.getOnBackPressedDispatcher().onBackPressed();
        exit.findViewById(R.id.btnExit).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSubscriberLeavesAtOnce() {
        // A subscriber who has finished rating gets no exit dialog; back finishes the activity at
        // once.
        session.putString("NOT_RATE_APP", "TRUE");
        session.putString("SUBSCRIBED", "TRUE");
        HomeActivity home = launch();
        home.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backOtherwiseAsksForARatingWhoseDismissalFinishes() {
        // With no rating recorded, back shows the rating dialog fragment and keeps the activity
        // open until the user answers it.
        HomeActivity home = launch();
        home.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RatingDialogFragment rating = (RatingDialogFragment) home.getSupportFragmentManager().findFragmentByTag("ratingDialog");
        assertFalse(home.isFinishing());
        // Choosing later dismisses the rating and finishes the activity once the looper runs.
        rating.getDialog().findViewById(R.id.button_later).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
