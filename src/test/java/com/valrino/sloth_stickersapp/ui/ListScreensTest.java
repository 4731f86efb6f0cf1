/*
 * Robolectric tests that start the category, search and user list screens, wait for their first
 * load and then check rows, paging requests, back navigation and the error and empty states. Each
 * test starts from a reset backend. Every screen is launched through open(), which blocks until
 * the first page has been handled. Assertions on request paths read the test server's log of
 * request paths, so they also prove which endpoint a screen chose.
 */
package com.valrino.sloth_stickersapp.ui;

import static com.valrino.sloth_stickersapp.TestBackend.rowTypes;
import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.PreferenceHelper;

/** CategoryActivity, SearchActivity and UserActivity, started with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * Runs before every test so that the request log and the unavailable flag from one test, for
     * example the search error test, do not leak into the next.
     */
    @Before
    public void freshServer() {
        TestBackend.reset();
    }

    /**
     * setClass points the caller's intent at the screen inside the test application, so callers
     * only supply extras. The wait treats the list's refresh spinner stopping as the sign that the
     * first request has been answered, whether it succeeded or failed.
     */
    private static <T extends AppCompatActivity> T open(Class<T> screen, Intent extras) {
        T activity = TestBackend.launch(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen));
        waitFor(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout_list)).isRefreshing());
        return activity;
    }

    /**
     * Category 4 titled "Sloths"; from_notification decides where back leads.
     */
    private static Intent category(boolean fromNotification) {
        return new Intent().putExtra("id", 4).putExtra("title", "Sloths").putExtra("from_notification", fromNotification);
    }

    @Test
    public void categoryListsItsPacksWithAnAdAfterEveryThirdAndPages() {
        CategoryActivity screen = open(CategoryActivity.class, category(false));
        RecyclerView list = screen.findViewById(R.id.recycler_view_list);
        assertEquals("Sloths", ((android.widget.TextView) screen.findViewById(R.id.category_toolbar_title)).getText());
        // Eight rows in two groups of three type-0 rows followed by one type-6 row, which is the
        // ad placement the test name describes.
        assertEquals(List.of(0, 0, 0, 6, 0, 0, 0, 6), rowTypes(list));
        // Scrolling far past the end reaches the bottom of the list and starts loading the next
        // page.
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        // The path carries page index 1 and the category id 4 taken from the extras.
        assertTrue(TestBackend.server().requests.contains("pack/by/category/1/created/4/"));
    }

    @Test
    public void categoryBackGoesHomeOnlyWhenOpenedFromANotification() {
        CategoryActivity fromNotification = open(CategoryActivity.class, category(true));
        fromNotification.onBackPressed();
        // Opened from a notification, back starts HomeActivity instead of only closing.
        assertEquals(HomeActivity.class.getName(), shadowOf(fromNotification).getNextStartedActivity().getComponent().getClassName());

        CategoryActivity fromList = open(CategoryActivity.class, category(false));
        fromList.onBackPressed();
        // Opened from the list, back starts nothing and only finishes the screen.
        assertEquals(null, shadowOf(fromList).getNextStartedActivity());
        assertTrue(fromList.isFinishing());
    }

    @Test
    public void searchListsMatchesPageByPageAndShowsTheEmptyImageForNone() {
        SearchActivity screen = open(SearchActivity.class, new Intent().putExtra("query", "o"));
        // The query extra becomes the toolbar title.
        assertEquals("o", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view_list);
        assertEquals(List.of(0, 0, 0, 6, 0, 0, 0, 6), rowTypes(list));
        list.scrollBy(0, 100_000);
        // The second page adds four rows, going from 8 to 12.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        // the page after the last one is empty: nothing is appended
        list.scrollBy(0, 100_000);
        // This waits for both the page-2 request and the hidden load-more bar, so the count check
        // below runs after the empty page has been handled and not before its response arrives.
        waitFor(() -> TestBackend.server().requests.contains("pack/by/query/2/o/")
                && screen.findViewById(R.id.relative_layout_load_more).getVisibility() == View.GONE);
        assertEquals(12, list.getAdapter().getItemCount());

        // A query that matches nothing shows the empty image and hides the list entirely.
        SearchActivity none = open(SearchActivity.class, new Intent().putExtra("query", "zzz"));
        assertEquals(View.VISIBLE, none.findViewById(R.id.image_view_empty_list).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recycler_view_list).getVisibility());
    }

    @Test
    public void searchShowsTheErrorLayoutAndRetryReloads() {
        // Set before launch so that the very first load fails and the error layout appears.
        TestBackend.server().unavailable = true;
        SearchActivity screen = open(SearchActivity.class, new Intent().putExtra("query", "sloth"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_layout_layout_error).getVisibility());
        TestBackend.server().unavailable = false;
        // Once the server answers again, the retry button reloads; this query yields two rows.
        screen.findViewById(R.id.button_try_again).performClick();
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount() == 2);
    }

    private static Intent user(int id) {
        // An empty image extra is enough for the screen to start.
        return new Intent().putExtra("id", id).putExtra("name", "Ana Maria").putExtra("image", "");
    }

    @Test
    public void userActivityShowsTheUsersPacksUnderTheirName() {
        UserActivity screen = open(UserActivity.class, user(1));
        assertEquals("Ana Maria", ((Toolbar) screen.findViewById(R.id.toolbar)).getTitle().toString());
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount() == 8);
        // Without a logged-in session the screen asks for that user's packs: page 0, ordered by
        // creation, user 1.
        assertTrue(TestBackend.server().requests.contains("pack/by/user/0/created/1/"));
    }

    @Test
    public void theLoggedInUserSeesTheirOwnPacks() {
        // These preferences are written before launch because the screen reads them when it
        // starts.
        PreferenceHelper session = new PreferenceHelper(RuntimeEnvironment.getApplication());
        session.putString("LOGGED", "TRUE");
        session.putString("ID_USER", "1");
        UserActivity screen = open(UserActivity.class, user(1));
        waitFor(() -> ((RecyclerView) screen.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount() == 8);
        // Because the stored ID_USER equals the id extra, the screen asks for the "me" listing
        // instead of the public user listing.
        assertTrue(TestBackend.server().requests.contains("pack/by/me/0/1/"));
    }
}
