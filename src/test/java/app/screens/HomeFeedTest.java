/*
 * Robolectric tests of the home feed, the first page of HomeActivity's pager. Each test launches
 * the activity against a reset TestBackend and waits until the page's refresh indicator stops. It
 * then checks row view types from rowTypes, row texts and started intents. In rowTypes, 2 is the
 * banners row, 5 the categories row, 0 a pack and 6 an ad, as the assertions lay them out. Paging,
 * a failed load with retry, and pull-to-refresh are driven by scrolling, the server's unavailable
 * flag and TestBackend.pull.
 */
package app.screens;

import static com.valrino.sloth_stickersapp.TestBackend.rowTypes;
import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;
import com.valrino.sloth_stickersapp.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Before
    public void freshServer() {
        // Runs before each test so that data or flags set by an earlier test do not carry over.
        TestBackend.reset();
    }

    static boolean loaded(View page) {
        // A page counts as loaded once its swipe refresh layout stops showing the refresh
        // indicator.
        return !((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout_list)).isRefreshing();
    }

    static HomeFragment openHome() {
        HomeActivity home = TestBackend.launch(HomeActivity.class, new Intent());
        // ViewPager2's fragment adapter tags each page fragment with "f" plus its item id, so "f0"
        // is the first page, the home feed.
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("f0");
        waitFor(() -> loaded(fragment.getView()));
        return fragment;
    }

    @Test
    public void homeShowsBannersThenCategoriesThenNewestPacksWithAnAdAfterEveryFour() {
        HomeFragment home = openHome();
        RecyclerView list = home.getView().findViewById(R.id.recycler_view_list);
        // banners, categories, 6 packs of the first page with an ad after the 4th
        assertEquals(List.of(2, 5, 0, 0, 0, 0, 6, 0, 0), rowTypes(list));
        // rowTypes reads types from the adapter, but getChildAt needs laid-out child views, so
        // wait until the banners, categories and first pack rows exist.
        waitFor(() -> list.getChildCount() > 2);
        ViewGroup banners = list.getChildAt(0).findViewById(R.id.linear_layout_row);
        assertEquals("New: Lazy Sloth", ((TextView) banners.getChildAt(0)).getText());
        ViewGroup categories = list.getChildAt(1).findViewById(R.id.linear_layout_row);
        assertEquals(4, categories.getChildCount());
        // Clicking the first category tile should start an activity that Robolectric records, with
        // that category's title and id as extras.
        categories.getChildAt(0).performClick();
        Intent category = org.robolectric.Shadows.shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals("Animals", category.getStringExtra("title"));
        // getIntExtra falls back to 0, so a missing id extra fails this check instead of passing.
        assertEquals(1, category.getIntExtra("id", 0));
        // The third row is the newest pack.
        assertEquals("Hearts", ((TextView) list.getChildAt(2).findViewById(R.id.text_view_pack_name)).getText());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageKeepingTheAdSpacing() {
        HomeFragment home = openHome();
        RecyclerView list = home.getView().findViewById(R.id.recycler_view_list);
        List<Integer> inserted = new ArrayList<>();
        // Records each insertion as start then count, so a single append of the next page shows up
        // as exactly two entries.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start);
                inserted.add(count);
            }
        });
        // Scrolling far past the content reaches the end of the list, which should trigger loading
        // of the next page.
        list.scrollBy(0, 100_000);
        // Also waiting for the load-more bar to hide makes sure the append has finished, not just
        // started.
        waitFor(() -> list.getAdapter().getItemCount() > 9 && home.getView().findViewById(R.id.relative_layout_load_more).getVisibility() == View.GONE);
        // One insertion at position 9 of 8 rows, 6 packs plus 2 ads, placed after the 9 first-page
        // rows.
        assertEquals(List.of(9, 8), inserted);
        // second page: 6 more packs, the ad counter carried over gives an ad after 2 and 6 of them
        assertEquals(List.of(2, 5, 0, 0, 0, 0, 6, 0, 0, 0, 0, 6, 0, 0, 0, 0, 6), rowTypes(list));
    }

    @Test
    public void aFailedLoadShowsTheErrorLayoutAndRetryReloads() {
        TestBackend.server().unavailable = true;
        HomeFragment home = openHome();
        View error = home.getView().findViewById(R.id.linear_layout_layout_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        TestBackend.server().unavailable = false;
        home.getView().findViewById(R.id.button_try_again).performClick();
        waitFor(() -> loaded(home.getView()) && error.getVisibility() == View.GONE);
        // After the retry the feed holds the same 9 rows as a normal first page.
        assertEquals(9, home.adapter.getItemCount());
    }

    @Test
    public void pullToRefreshRebuildsTheFeed() {
        HomeFragment home = openHome();
        RecyclerView list = home.getView().findViewById(R.id.recycler_view_list);
        list.scrollBy(0, 100_000);
        waitFor(() -> list.getAdapter().getItemCount() > 9);
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.swipe_refresh_layout_list);
        TestBackend.pull(refresh);
        // A count back at 9 shows that the refresh replaced the appended second page rather than
        // adding to it.
        waitFor(() -> loaded(home.getView()) && list.getAdapter().getItemCount() == 9);
        assertTrue(rowTypes(list).get(0) == 2);
    }
}
