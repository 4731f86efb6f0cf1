/*
 * Shows search results for the query passed in the launching intent as a paged vertical list of
 * sticker packs. onCreate reads the query, builds the views and listeners, then loadFirstPage
 * requests page 0. Swipe-to-refresh and the try-again button reset page, adCounter and canLoadMore
 * the same way and load page 0 again. Scrolling down to the end of the list calls loadNextPage,
 * which appends the next page. Both loaders share page, adCounter and the stickerPacks list the
 * adapter displays, and when ads are shown they insert an ad row of view type 6 after every third
 * real pack.
 */
package com.valrino.sloth_stickersapp.ui;

import app.sticker.AdManager;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    //UI Views
    private LinearLayout errorLayout;
    private RecyclerView recyclerView;
    private RelativeLayout loadMoreLayout;
    private ImageView emptyListImage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button tryAgainButton;

    // Adapters and Managers
    private LinearLayoutManager layoutManager;
    /**
     * Built in initViews over the stickerPacks list; both loaders change that same list and then
     * notify this adapter, so the list is only cleared and appended to, never replaced, after the
     * adapter exists.
     */
    StickerPackAdapter stickerPackAdapter;

    //List and Variables
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    List<Sticker> stickers;

    List<String> suggestions;

    /**
     * Recomputed from the layout manager on every downward scroll and read only by the end-of-list
     * check.
     */
    private int pastVisibleItems, visibleItemCount, totalItemCount;
    /**
     * Number of the next page to request; 0 is the first page, and each successful load moves it
     * on by one.
     */
    private Integer page =0;;
    private String query;

    /**
     * Guards against starting several next-page requests while one is still running; it is cleared
     * when a request starts and set again once that request ends.
     */
    private boolean canLoadMore = true;
    /**
     * Keeps the latest next-page request so that loadFirstPage can cancel it.
     */
    private retrofit2.Call<List<PackApi>> nextPageCall;
    private AdManager stickerManager;

    /**
     * Counts real packs added since the last ad row. It carries over between pages so ad spacing
     * continues across page boundaries, and it is reset to 0 whenever page 0 is reloaded.
     */
    private Integer adCounter = 0;
    /**
     * Set to false in initViews when the SUBSCRIBED preference equals "TRUE"; both loaders then
     * add no ad rows.
     */
    private Boolean showAds = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The launching intent must carry a "query" extra; it is read before initViews because it
        // becomes the toolbar title there and the search term of every request.
        query = getIntent().getExtras().getString("query");

        // Assigned before initViews so the adapter created there holds this instance.
        stickerPacks = new ArrayList<>();
        stickers = new ArrayList<>();
        suggestions = new ArrayList<>();
        suggestions.add("");
        stickerManager = AdManager.getInstance();

        initViews();
        setupListeners();

        // Same reset as onRefresh and onTryAgainClick, so the first load always asks for page 0
        // with fresh ad spacing.
        page = 0;
        adCounter = 0;
        canLoadMore = true;
        loadFirstPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like back with the slide animation, then the call still
        // falls through to the superclass and returns its result.
        if(item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupListeners(){
        // Swipe Refresh
        this.swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());

        // Buttons
        this.tryAgainButton.setOnClickListener(this::onTryAgainClick);
    }

    private void initViews(){

        // Only the exact string "TRUE" counts as subscribed; any other stored value keeps ads on.
        if(new PreferenceHelper(getApplicationContext()).getString("SUBSCRIBED").equals("TRUE")){
            showAds = false;
        }

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(query);

        this.setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        // Layouts
        this.loadMoreLayout = findViewById(R.id.relative_layout_load_more);

        // Buttons
        this.tryAgainButton = findViewById(R.id.button_try_again);

        // Swipe Refresh layout
        this.swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout_list);

        // Errors views
        this.emptyListImage = findViewById(R.id.image_view_empty_list);
        this.errorLayout = findViewById(R.id.linear_layout_layout_error);

        // Recycler view
        this.recyclerView = findViewById(R.id.recycler_view_list);
        this.stickerPackAdapter = new StickerPackAdapter(this,stickerPacks, stickerManager, "search");
        layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(stickerPackAdapter);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls are ignored, so loading only starts when the user moves toward
                // the end.
                if (dy>0){ //check for scroll down
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // While the first page is refreshing, scrolling starts no next-page load.
                    if (canLoadMore && !swipeRefreshLayout.isRefreshing()){
                        // The end is reached when the first visible position plus the visible
                        // count covers the total. For example, 5 visible rows starting at position
                        // 15 with 20 rows in total gives 20 >= 20. The total includes ad rows.
                        if ( (( visibleItemCount + pastVisibleItems) >= totalItemCount)) {
                            // Cleared before the request is sent so that scroll events arriving
                            // meanwhile cannot start a second one.
                            canLoadMore = false;
                            loadNextPage();
                        }
                    }
                }
            }
        });
    }

    private void onRefresh(){
        this.page = 0;
        this.adCounter = 0;
        this.canLoadMore = true;
        this.loadFirstPage();
    }

    private void onTryAgainClick(View view){
        this.page = 0;
        this.adCounter = 0;
        this.canLoadMore = true;
        this.loadFirstPage();
    }



    public void loadFirstPage() {
        // A next page still on its way belongs to the old list.
        if (nextPageCall != null) {
            nextPageCall.cancel();
        }
        // Shows the list and hides the error and empty views while the spinner runs, so a retry
        // after an error starts from the list view.
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyListImage.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        ApiClient.getClient().create(ApiService.class)
                .searchPacks(page, this.query).enqueue(new retrofit2.Callback<List<PackApi>>(){
                    @Override
                    public void onResponse(retrofit2.Call<List<PackApi>> apiCall, Response<List<PackApi>> apiResponse) {
                        if (apiResponse.isSuccessful() && apiResponse.body() != null){

                            // A non-empty result replaces the list. An empty one hides the list
                            // and shows the empty image, leaving the old items in the adapter and
                            // page unchanged.
                            if (apiResponse.body().size() !=0){
                                // reset ArrayLists and notify adapter
                                stickerPacks.clear();
                                stickers.clear();
                                suggestions.clear();
                                suggestions.add("");
                                stickerPackAdapter.notifyDataSetChanged();

                                PackApi item;
                                for(int i=0; i< apiResponse.body().size(); i++){
                                    item = apiResponse.body().get(i);
                                    stickerPacks.add(new StickerPack(item));
                                    // For example, with adCounter at 0, seven packs produce ad
                                    // rows after the 3rd and the 6th and leave adCounter at 1. The
                                    // next page then gets its first ad after its 2nd pack.
                                    if(showAds) {
                                        adCounter += 1;
                                        if (adCounter.equals(3)) {
                                            adCounter = 0;
                                            stickerPacks.add(new StickerPack().setViewType(6));
                                        }
                                    }
                                }

                                stickerPackAdapter.notifyDataSetChanged();

                                // page becomes 1, so the first scroll-triggered load asks for page
                                // 1.
                                page += 1;
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyListImage.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyListImage.setVisibility(View.VISIBLE);
                            }
                            errorLayout.setVisibility(View.GONE);
                        } else{
                            // An unsuccessful response or a null body shows the error layout,
                            // whose try-again button reloads page 0.
                            recyclerView.setVisibility(View.GONE);
                            emptyListImage.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<PackApi>> apiCall, Throwable t) {
                        // Network failure ends the spinner and shows the same error layout as an
                        // unsuccessful response.
                        swipeRefreshLayout.setRefreshing(false);
                        recyclerView.setVisibility(View.GONE);
                        emptyListImage.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                });


    }


    /**
     * Appends the next page to the list. canLoadMore is set back on every outcome, so a failed
     * page is asked for again on the next scroll.
     */
    public void loadNextPage() {
        loadMoreLayout.setVisibility(View.VISIBLE);

        // Stored before enqueueing so a refresh that starts meanwhile can cancel it.
        nextPageCall = ApiClient.getClient().create(ApiService.class)
                .searchPacks(this.page, this.query);
        nextPageCall.enqueue(new retrofit2.Callback<List<PackApi>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<PackApi>> apiCall, Response<List<PackApi>> apiResponse) {
                        if (apiResponse.isSuccessful() && apiResponse.body() != null){
                            PackApi item;
                            // Appended rows start at the old size. For example, with 10 rows and
                            // adCounter at 2, four packs give ad rows after the 1st and the 4th,
                            // so six rows are added and the adapter is told about positions 10 to
                            // 15.
                            int initialSize = stickerPacks.size();

                            for(int i=0; i< apiResponse.body().size(); i++){
                                item = apiResponse.body().get(i);
                                stickerPacks.add(new StickerPack(item));
                                if(showAds) {
                                    adCounter += 1;
                                    if (adCounter.equals(3)) {
                                        adCounter = 0;
                                        stickerPacks.add(new StickerPack().setViewType(6));
                                    }
                                }
                            }
                            int finalSize = stickerPacks.size() - initialSize;
                            stickerPackAdapter.notifyItemRangeInserted(initialSize, finalSize);
                            // page advances after any successful response, an empty body included.
                            page = page + 1;

                        }
                        // Reached after both successful and unsuccessful responses, so the next
                        // downward scroll to the end can request again.
                        canLoadMore = true;
                        loadMoreLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<PackApi>> apiCall, Throwable t) {
                        canLoadMore = true;
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onBackPressed() {
        // Closes the screen with the same slide animation as the toolbar's up arrow.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

}
