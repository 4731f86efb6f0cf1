/*
 * Robolectric tests of the Popular, Categories and Favorites pages in HomeActivity's pager, each
 * reached by clicking a bubble navigation item. openPage launches the activity once per test and
 * clicks the item. It then waits for the pager to go idle and the page fragment to exist, and
 * after that uses settled to wait until the page shows rows, its empty image or its error layout.
 * The tests compare rowTypes, where 0 is a pack and 6 an ad and 2 is the tags row on Categories.
 * They also check texts, started intents and the requests recorded by TestBackend's server.
 */
package app.screens;

import static com.valrino.sloth_stickersapp.TestBackend.rowTypes;
import static com.valrino.sloth_stickersapp.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.sticker.AdManager;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.TestBackend;
import com.valrino.sloth_stickersapp.ui.CategoryActivity;
import com.valrino.sloth_stickersapp.ui.HomeActivity;
import com.valrino.sloth_stickersapp.ui.SearchActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import prefs.PreferenceHelper;

/** The Popular, Categories and Favorites pages, reached through the bubble navigation. */
@RunWith(RobolectricTestRunner.class)
public class PagerPagesTest {
    /**
     * Launched lazily by openPage and then reused, so one test can move between pages of the same
     * activity.
     */
    private HomeActivity home;

    @Before
    public void start() {
        TestBackend.reset();
        AdManager favorites = AdManager.getInstance();
        // Removes each id returned by getPacks(0, 100), so the Favorites page starts empty in
        // every test.
        for (String id : favorites.getPacks(0, 100)) {
            favorites.removePack(id);
        }
    }

    private Fragment openPage(int position) {
        if (home == null) {
            home = TestBackend.launch(HomeActivity.class, new Intent());
        }
        ((BubbleNavigationConstraintView) home.findViewById(R.id.top_navigation_constraint)).getChildAt(position).performClick();
        ViewPager2 pager = home.findViewById(R.id.vp_horizontal_ntb);
        // The "f" plus position tag exists only once the pager has created that page, so both
        // conditions must hold before the lookup below.
        waitFor(() -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE
                && home.getSupportFragmentManager().findFragmentByTag("f" + position) != null);
        Fragment page = home.getSupportFragmentManager().findFragmentByTag("f" + position);
        // The Categories page uses its own refresh layout id, and settled derives the list and
        // error ids from whichever id is passed.
        waitFor(() -> page.getView() != null && settled(page.getView(), position == 2
                ? R.id.swipe_refreshl_categroies_fragment : R.id.swipe_refresh_layout_list));
        return page;
    }

    /** The page has shown what its request brought: rows, the empty image or the error. */
    static boolean settled(View page, int refreshId) {
        // Any refresh id other than the list one is taken to mean the Categories page, whose list
        // and error layout have different ids.
        RecyclerView rows = page.findViewById(refreshId == R.id.swipe_refresh_layout_list ? R.id.recycler_view_list : R.id.recycler_view_categroies_fragment);
        View empty = page.findViewById(R.id.image_view_empty_list);
        View error = page.findViewById(refreshId == R.id.swipe_refresh_layout_list ? R.id.linear_layout_layout_error : R.id.linear_layout_page_error);
        // The refresh must have stopped and one outcome must be visible; the empty image is
        // null-checked, so a page without one settles on rows or the error alone.
        return !((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) page.findViewById(refreshId)).isRefreshing()
                && (rows.getAdapter().getItemCount() > 0 || error.getVisibility() == View.VISIBLE
                || empty != null && empty.getVisibility() == View.VISIBLE);
    }

    private static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view_list);
    }

    static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not currently bound,
        // so callers wait for enough child views first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void popularListsPacksByDownloadsWithAdsAndPages() {
        RecyclerView list = list(openPage(1));
        // Six packs with an ad after the fourth make up the first Popular page.
        assertEquals(List.of(0, 0, 0, 0, 6, 0, 0), rowTypes(list));
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("Happy Cat", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_pack_name)).getText());
        // Downloads are shown in compact form, here 2.5M.
        assertEquals("2.5M", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_pack_downloads)).getText());
        list.scrollBy(0, 100_000);
        // 15 rows are the first 7 plus 6 packs and 2 ads from the next page, and the request log
        // should show page 1 ordered by downloads.
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        assertTrue(TestBackend.server().requests.contains("pack/all/1/downloads/"));
    }

    @Test
    public void popularShowsTheEmptyImageWhenTheServerHasNoPacks() throws Exception {
        // Deleting both users through the backend leaves the server with no packs for Popular to
        // list.
        TestBackend.post("user/delete/", "user=1&key=token-ana");
        TestBackend.post("user/delete/", "user=2&key=token-ben");
        Fragment popular = openPage(1);
        assertEquals(View.VISIBLE, popular.getView().findViewById(R.id.image_view_empty_list).getVisibility());
        // The empty image replaces the list instead of appearing over it.
        assertEquals(View.GONE, list(popular).getVisibility());
    }

    @Test
    public void popularShowsTheErrorLayoutWhenTheServerFails() {
        TestBackend.server().unavailable = true;
        Fragment popular = openPage(1);
        assertEquals(View.VISIBLE, popular.getView().findViewById(R.id.linear_layout_layout_error).getVisibility());
    }

    @Test
    public void categoriesPageShowsTheTagsRowThenCategoriesAndOpensOne() {
        Fragment page = openPage(2);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view_categroies_fragment);
        // Waiting for more than 4 children makes sure the fifth row, clicked below, is laid out.
        waitFor(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 4);
        // The tags row comes first, then 5 category rows.
        assertEquals(List.of(2, 0, 0, 0, 0, 0), rowTypes(list));
        ViewGroup tags = list.getChildAt(0).findViewById(R.id.linear_layout_row);
        assertEquals("sloth", ((TextView) tags.getChildAt(0)).getText());
        tags.getChildAt(0).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("sloth", search.getStringExtra("query"));
        // Child 4 is the fourth category, which should open CategoryActivity with id 4 and the
        // title Sloths.
        list.getChildAt(4).performClick();
        Intent category = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(4, category.getIntExtra("id", 0));
        assertEquals("Sloths", category.getStringExtra("title"));
    }

    @Test
    public void categoriesStillLoadOnceEachWhenTheTagsRowFails() {
        // Only the tags request fails, and the category list must still load.
        TestBackend.server().failing.add("GET tags/all");
        View page = openPage(2).getView();
        RecyclerView list = page.findViewById(R.id.recycler_view_categroies_fragment);
        assertEquals(List.of(0, 0, 0, 0, 0), rowTypes(list));
        TestBackend.pull(page.findViewById(R.id.swipe_refreshl_categroies_fragment));
        waitFor(() -> settled(page, R.id.swipe_refreshl_categroies_fragment));
        // After a pull-to-refresh the list again holds 5 categories, not 10, so the refresh does
        // not append a second copy when the tags row fails.
        assertEquals(List.of(0, 0, 0, 0, 0), rowTypes(list));
    }

    @Test
    public void favoritesShowTheEmptyImageUntilPacksAreToggledOnAnotherPage() {
        assertEquals(View.VISIBLE, openPage(3).getView().findViewById(R.id.image_view_empty_list).getVisibility());
        RecyclerView homeList = list(openPage(0));
        // Rows 2 and 3 of the home feed are its first two packs, after the banners and categories
        // rows.
        waitFor(() -> homeList.getChildCount() > 3);
        ((CheckBox) row(homeList, 2).findViewById(R.id.check_box_favorite)).performClick();
        ((CheckBox) row(homeList, 3).findViewById(R.id.check_box_favorite)).performClick();
        RecyclerView favorites = list(openPage(3));
        // Two favourites give exactly two rows and no ad, and Cat Memes, toggled second, is listed
        // before Hearts.
        waitFor(() -> favorites.getChildCount() == 2);
        // newest favourite first
        assertEquals("Cat Memes", ((TextView) favorites.getChildAt(0).findViewById(R.id.text_view_pack_name)).getText());
        assertEquals("Hearts", ((TextView) favorites.getChildAt(1).findViewById(R.id.text_view_pack_name)).getText());
        assertTrue(((CheckBox) favorites.getChildAt(0).findViewById(R.id.check_box_favorite)).isChecked());
    }

    @Test
    public void favoritesLoadTwelveIdsAPageWithAnAdAfterEverySix() {
        for (int id = 1; id <= 14; id++) {
            AdManager.getInstance().addPack(String.valueOf(id));
        }
        RecyclerView favorites = list(openPage(3));
        // The first Favorites page takes 12 of the 14 ids: 12 packs with an ad after each 6 give
        // 14 rows, and scrolling then loads the last 2 ids for 16.
        waitFor(() -> favorites.getAdapter().getItemCount() == 14);
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 6), rowTypes(favorites));
        favorites.scrollBy(0, 100_000);
        waitFor(() -> favorites.getAdapter().getItemCount() == 16);
    }

    @Test
    public void favoritesKeepTheirAdRowAfterSixPacksOnARevisit() {
        for (int id = 1; id <= 8; id++) {
            AdManager.getInstance().addPack(String.valueOf(id));
        }
        RecyclerView favorites = list(openPage(3));
        waitFor(() -> favorites.getAdapter().getItemCount() == 9);
        openPage(1);
        openPage(3);
        // 8 ids give 6 packs, one ad and 2 packs, and coming back to the page must not add a
        // second ad or duplicate rows.
        assertEquals(List.of(0, 0, 0, 0, 0, 0, 6, 0, 0), rowTypes(favorites));
    }

    @Test
    public void subscribersGetNoAdRows() {
        new PreferenceHelper(org.robolectric.RuntimeEnvironment.getApplication()).putString("SUBSCRIBED", "TRUE");
        // With the subscription preference set, Popular shows its 6 packs with no ad row between
        // them.
        assertEquals(List.of(0, 0, 0, 0, 0, 0), rowTypes(list(openPage(1))));
    }
}
