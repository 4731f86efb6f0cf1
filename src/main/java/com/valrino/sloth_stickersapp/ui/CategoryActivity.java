/*
 * Shows a paged list of sticker packs for one category, using the id and title intent extras, and
 * adds ad items when the user is not marked as subscribed. loadPacks fetches the first page and
 * replaces the rows, while loadNextPage appends later pages as the user scrolls to the bottom.
 * Both share page, adCounter and packs, which is changed in place after the adapter gets it, with
 * a notify call after each change. Swipe-to-refresh and the retry button reset page and adCounter
 * before calling loadPacks. canLoadMore and nextPageCall keep one next-page request at a time and
 * let a full reload drop one still pending.
 */
package com.valrino.sloth_stickersapp.ui;

import app.sticker.AdManager;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.Sticker;
import com.valrino.sloth_stickersapp.StickerPack;
import com.valrino.sloth_stickersapp.entity.PackApi;

import adapters.StickerPackAdapter;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity {

    /**
     * Rows shown by the adapter: pack items and, when showAds is true, an ad item after each third
     * pack. After onCreate passes it to the adapter, it is only changed in place.
     */
    ArrayList<StickerPack> packs = new ArrayList<>();
    List<Sticker> stickers;
    List<String> names;
    StickerPackAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;
    private Button tryAgainButton;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    private Integer categoryId;
    private String categoryTitle;
    private AdManager stickerManager;
    /**
     * Index of the next page to request. loadPacks increments it only after a non-empty successful
     * response, and loadNextPage after any successful response with a body, so a failed page is
     * requested again.
     */
    private Integer page = 0;
    /**
     * Guards the scroll listener so only one next-page request runs at a time. It is cleared
     * before the request is made and set again once that request ends.
     */
    private boolean canLoadMore = true;
    private Call<List<PackApi>> nextPageCall;
    private Boolean fromNotification = false;
    /**
     * Packs added since the last ad item, always 0 to 2 between steps. It carries across pages: a
     * first page of 10 packs leaves it at 1, so an ad follows the second pack of the next page.
     */
    private Integer adCounter = 0;
    /**
     * Turned off in setupViews when the SUBSCRIBED preference reads TRUE, and checked for each
     * pack as rows are built.
     */
    private Boolean showAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt gives 0 when the bundle exists but has no id extra; categoryId stays null
            // only when there are no extras at all.
            categoryId = extras.getInt("id");
            categoryTitle = extras.getString("title");
        }

        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        packs = new ArrayList<>();
        stickers = new ArrayList<>();
        names = new ArrayList<>();
        stickerManager = AdManager.getInstance();
        names.add("");
        // setupViews must run before setListeners and loadPacks, since both use the views it looks
        // up.
        setupViews();
        setListeners();
        page = 0;
        canLoadMore = true;
        loadPacks();
    }

    private void setListeners () {
        swipeRefresh.setOnRefreshListener(this::refreshPacks);
        tryAgainButton.setOnClickListener(this::onRetryClick);
    }

    private void setupViews () {

        // Read before the adapter and scroll listener are built; any value other than TRUE leaves
        // ads on.
        if (new PreferenceHelper(getApplicationContext()).getString("SUBSCRIBED").equals("TRUE")) {
            showAds = false;
        }

        TextView title = findViewById(R.id.category_toolbar_title);
        title.setText(categoryTitle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        loadMoreLayout = findViewById(R.id.relative_layout_load_more);
        tryAgainButton = findViewById(R.id.button_try_again);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = findViewById(R.id.image_view_empty_list);
        errorLayout = findViewById(R.id.linear_layout_layout_error);
        recyclerView = findViewById(R.id.recycler_view_list);
        adapter = new StickerPackAdapter(this, packs, stickerManager, "categories");

        layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // Skipped during a full reload, which loadPacks signals by turning on the
                    // refresh spinner.
                    if (canLoadMore && !swipeRefresh.isRefreshing()) {
                        // True once the last item is on screen: with 12 items, 4 children shown
                        // and the first visible at position 8, 8 + 4 >= 12.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            canLoadMore = false;
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets page, adCounter and canLoadMore so the reload starts at the first page and ads again
     * follow the third, sixth and later packs.
     */
    private void refreshPacks() {
        page = 0;
        adCounter = 0;
        canLoadMore = true;
        loadPacks();
    }

    /**
     * Same reset as refreshPacks, run by the try-again button.
     */
    private void onRetryClick(View v) {
        page = 0;
        adCounter = 0;
        canLoadMore = true;
        loadPacks();
    }


    /**
     * Requests the current page for the category with the "created" argument. A non-empty success
     * replaces every row, an empty success shows the empty image, and an error status or network
     * failure shows the error layout.
     */
    public void loadPacks() {
        // A next page still on its way belongs to the old list.
        if (nextPageCall != null) {
            // Retrofit reports a cancelled call through onFailure, which sets canLoadMore back to
            // true.
            nextPageCall.cancel();
        }

        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        ApiClient.getClient().create(ApiService.class).getPacksByCategory(page, "created", categoryId).enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() != 0) {
                        // Rows are cleared only once new data has arrived, so an empty or failed
                        // reload leaves the old rows in packs while the list view is hidden.
                        packs.clear();
                        stickers.clear();
                        names.clear();
                        names.add("");
                        // Reports the emptied list before it is refilled; the notify after the
                        // loop reports the new rows.
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < response.body().size(); i++) {
                            PackApi packApi = response.body().get(i);
                            packs.add(new StickerPack(packApi));
                            // an ad item follows every third pack
                            if (showAds) {
                                adCounter++;
                                if (adCounter.equals(3)) {
                                    adCounter = 0;
                                    packs.add(new StickerPack().setViewType(6));
                                }
                            }

                        }
                        adapter.notifyDataSetChanged();
                        // Only a non-empty first page advances the index, so after page 0 loads,
                        // the next scroll asks for page 1.
                        page++;

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }

                    errorLayout.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                // The spinner is turned off in every response branch, which lets the scroll
                // listener load again.
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends the page at index page to the end of packs. The scroll listener calls this after
     * clearing canLoadMore.
     */
    public void loadNextPage() {
        // The footer loader stays visible until either callback hides it.
        loadMoreLayout.setVisibility(View.VISIBLE);

        nextPageCall = ApiClient.getClient().create(ApiService.class).getPacksByCategory(page, "created", categoryId);
        nextPageCall.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    int position = packs.size();
                    for (int i = 0; i < response.body().size(); i++) {
                        PackApi packApi = response.body().get(i);
                        packs.add(new StickerPack(packApi));

                        if (showAds) {
                            adCounter++;
                            if (adCounter.equals(3)) {
                                adCounter = 0;
                                packs.add(new StickerPack().setViewType(6));
                            }
                        }
                    }
                    // Rows added, ads included: with 11 rows and adCounter at 1, five packs add
                    // two ads, so 7 rows are announced starting at position 11.
                    int positionEnd = packs.size() - position;
                    adapter.notifyItemRangeInserted(position, positionEnd);

                    // Incremented even for an empty page, so the next scroll asks for the page
                    // after it.
                    page++;
                }
                // Scroll loading is turned back on after any response or failure, so a failed
                // page is asked for again on the next scroll.
                canLoadMore = true;
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                canLoadMore = true;
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, back starts HomeActivity and finishes this activity
        // instead of using the default back handling.
        if (fromNotification) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (fromNotification) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        return super.onOptionsItemSelected(item);
    }
}
