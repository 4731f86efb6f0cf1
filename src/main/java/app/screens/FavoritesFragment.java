/*
 * Shows the user's favorite sticker packs in pages: repository.getPacks supplies the ids for an
 * offset/limit window, and the matching packs are fetched from the API by id. Becoming visible,
 * pull-to-refresh and retry all reset the ad counter and the loading flag and reload page one
 * through loadFirstPage, which cancels any next-page call still pending. Scrolling down to the end
 * of the list calls loadNextPage, which moves the window and appends to the same list.
 * stickerPacks is shared with the adapter and mixes pack rows with ad rows of view type 6 when
 * showAds is on.
 */
package app.screens;

import app.sticker.AdManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.StickerPack;
import com.valrino.sloth_stickersapp.entity.PackApi;

import prefs.PreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import adapters.StickerPackAdapter;
import app.sticker2.ApiClient;
import app.sticker2.ApiService;

public class FavoritesFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private ImageView emptyImageView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button retryButton;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Obtained from AdManager.getInstance() in onCreateView before initViews, which passes it to
     * the adapter; both page loads also read ids from it.
     */
    private AdManager repository;

    /**
     * Replaced in onCreateView before the adapter is built, then only cleared and appended to, so
     * the adapter keeps the same list.
     */
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    StickerPackAdapter adapter;

    /**
     * Window of favorite ids handed to repository.getPacks: page one uses 0 and 12, and each next
     * page shifts both by 12.
     */
    private Integer offset = 0;
    private Integer limit = 12;

    // Pagination
    private int firstVisiblePosition;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * True when another page may be requested; cleared by the scroll listener before loadNextPage,
     * and set again by a successful next page or by any reload of page one.
     */
    private boolean loading = true;
    /**
     * Last next-page request, kept only so loadFirstPage can cancel it.
     */
    private Call<List<PackApi>> nextPageCall;
    /**
     * Packs added since the last ad row, carried across pages and reset to 0 on each reload of
     * page one.
     */
    private Integer itemCounter = 0;
    /**
     * Turned off in initViews when the SUBSCRIBED preference equals TRUE; while it is false no ad
     * rows are added.
     */
    private Boolean showAds = true;

    public FavoritesFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        // Init sticker packs
        stickerPacks = new ArrayList<>();
        repository = AdManager.getInstance();

        initViews();
        setListeners();

        return rootView;
    }

    private void setListeners(){
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
        retryButton.setOnClickListener(this::onRetryClick);
    }

    private void initViews(){
        // Init preferences
        if (getActivity() != null) {
            PreferenceHelper preferenceHelper = new PreferenceHelper(getActivity().getApplicationContext());
            if (preferenceHelper.getString("SUBSCRIBED").equals("TRUE")) {
                showAds = false;
            }
        }

        // Retry button
        retryButton = rootView.findViewById(R.id.button_try_again);
        // Pull-to-refresh layout
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout_list);
        // Empty icon image view
        emptyImageView = rootView.findViewById(R.id.image_view_empty_list);
        // Error layout
        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);

        // Recycler view
        recyclerView = rootView.findViewById(R.id.recycler_view_list);
        // Load more layout
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);

        adapter = new StickerPackAdapter(getActivity(), stickerPacks, this.repository);
        adapter.showAds = true;

        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Enable pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger a next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // For example, 5 rows on screen with the first at position 7 and 12 items in
                    // all gives 5 + 7 = 12, which requests the next page; nothing is requested
                    // while a refresh is showing.
                    if (loading && !swipeRefreshLayout.isRefreshing() && visibleItemCount + firstVisiblePosition >= totalItemCount) {
                        loading = false;
                        loadNextPage();
                    }
                }
            }
        });

    }

    private void onRefresh() {
        itemCounter = 0;
        loading = true;
        // Load first page
        loadFirstPage();
    }

    private void onRetryClick(View v) {
        itemCounter = 0;
        loading = true;
        loadFirstPage();
    }

    private void loadFirstPage() {
        // A next page still on its way belongs to the old list.
        if (nextPageCall != null) {
            nextPageCall.cancel();
        }
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImageView.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        // Reset offset and limit
        offset = 0;
        limit = 12;

        Map<String, List<String>> queryMap = new HashMap<>();
        // The ids for the current window go under the ids key, and the map is passed to
        // getPacksByIds as is.
        queryMap.put("ids", repository.getPacks(offset, limit));

        List<String> listOfPacks = queryMap.get("ids");
        // No ids means no favorites, so the empty icon shows and no request is sent.
        if (listOfPacks == null || listOfPacks.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyImageView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // Zero packs
            return;
        }

        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<PackApi>> callback = service.getPacksByIds(queryMap);
        Callback<List<PackApi>> contentServerCommunicatorListener = new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                // An unsuccessful or body-less response changes nothing but the spinner, leaving
                // the views as they were set above.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() != 0) {
                        // Old rows are dropped only when the new page has packs; an empty page
                        // leaves them in the list but hidden.
                        stickerPacks.clear();
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < response.body().size(); i++) {
                            PackApi packApi = response.body().get(i);
                            // Add sticker pack
                            stickerPacks.add(new StickerPack(packApi));

                            // Add ad
                            if(showAds){
                                itemCounter++;
                                // With ads on, an ad row follows every sixth pack, so 12 packs
                                // with the counter at 0 give 14 rows and leave the counter at 0.
                                if (itemCounter.equals(6)) {
                                    itemCounter = 0;
                                    // Add Ad
                                    stickerPacks.add(new StickerPack().setViewType(6));
                                }
                            }
                        }
                        // Notify changes
                        adapter.notifyDataSetChanged();
                        // Show list
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImageView.setVisibility(View.GONE);
                    }
                    else {
                        // Show empty icon
                        recyclerView.setVisibility(View.GONE);
                        emptyImageView.setVisibility(View.VISIBLE);
                    }

                    errorLayout.setVisibility(View.GONE);
                }

                // Dismiss refresh screen
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                // Dismiss refresh screen
                swipeRefreshLayout.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyImageView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        };

        callback.enqueue(contentServerCommunicatorListener);
    }

    private void loadNextPage() {
        // Shifts the window by 12: the first call moves 0–12 to 12–24, the next moves it to 24–36.
        offset = limit;
        limit = offset + 12;
        loadMoreLayout.setVisibility(View.VISIBLE);

        Map<String, List<String>> queryMap = new HashMap<>();
        queryMap.put("ids", repository.getPacks(offset, limit));

        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<PackApi>> callback = service.getPacksByIds(queryMap);
        // Kept so a reload of page one can cancel this request before its rows are appended to the
        // new list.
        nextPageCall = callback;

        Callback<List<PackApi>> contentServerCommunicatorListener = new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Size before appending, so the range notification covers exactly the new pack
                    // and ad rows: 14 rows plus 12 packs with the counter at 0 inserts 14 rows at
                    // position 14.
                    int currentSize = stickerPacks.size();

                    for (int i = 0; i < response.body().size(); i++) {
                        PackApi packApi = response.body().get(i);
                        // Add sticker pack
                        stickerPacks.add(new StickerPack(packApi));

                        // Add ad
                        if (showAds) {
                            itemCounter++;
                            if (itemCounter.equals(6)) {
                                itemCounter = 0;
                                // Add Ad
                                stickerPacks.add(new StickerPack().setViewType(6));
                            }
                        }
                    }

                    int insertedItemCounter = stickerPacks.size() - currentSize;
                    adapter.notifyItemRangeInserted(currentSize, insertedItemCounter);

                    // Only a successful page re-enables paging; after a failure the flag stays
                    // false until page one is reloaded.
                    loading = true;
                }

                // The load-more indicator is hidden after any response, successful or not.
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                loadMoreLayout.setVisibility(View.GONE);
            }
        };

        callback.enqueue(contentServerCommunicatorListener);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Reloads page one each time this page becomes visible, so newly added favorites appear.
        if (menuVisible) {
            // Same reset as refresh and retry, since page one rebuilds the ad spacing from zero.
            itemCounter = 0;
            loading = true;
            loadFirstPage();
        }
    }
}
