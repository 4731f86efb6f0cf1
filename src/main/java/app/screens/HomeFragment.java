/*
 * Builds the home feed: an optional banner row, an optional categories row and then pages of packs
 * requested with the created argument, with an ad row after every fourth pack when showAds is on.
 * A load runs as a chain of callbacks: loadSubscriptions cancels any pending next page, clears all
 * lists and fetches banners, then loadCategories runs, then loadFirstPacks, and the first two
 * start the next step whatever their own result. onCreateView, pull-to-refresh and retry all start
 * the chain, and scrolling to the end calls loadMorePacks. stickerPacks, banners and categories
 * are shared with the adapter by reference, so rows appear in the order the chain appends them.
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import model.Banner;

import adapters.StickerPackAdapter;
import model.Category;
import app.sticker2.ApiClient;
import app.sticker2.ApiService;

public class HomeFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private ImageView emptyImageView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button retryButton;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Singleton from AdManager.getInstance(), handed to the adapter in initViews.
     */
    private AdManager repository;

    /**
     * Holds pack rows and marker rows: view type 2 for the banners, 5 for the categories and 6 for
     * ads; the banner and category data sit in their own lists.
     */
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Filled by loadCategories, with each entry tagged as view type 3.
     */
    ArrayList<Category> categories = new ArrayList<>();
    private final List<Banner> banners = new ArrayList<>();
    StickerPackAdapter adapter;

    /**
     * Page number sent to getPacks, not an item count: 0 for the first page and raised by one
     * after each page that arrives.
     */
    private Integer offset = 0;

    // Pagination
    private int firstVisiblePosition;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * True when another page may be requested; the scroll listener clears it before loadMorePacks,
     * and loadMorePacks sets it again whatever the outcome.
     */
    private boolean loading = true;
    /**
     * Last next-page request, kept so loadSubscriptions can cancel it when the list is rebuilt.
     */
    private Call<List<PackApi>> nextPageCall;
    /**
     * Packs added since the last ad row; at 4 an ad row is added and it returns to 0, carrying
     * over between pages.
     */
    private Integer itemCounter = 0;
    /**
     * Turned off in initViews when the SUBSCRIBED preference equals TRUE.
     */
    private Boolean showAds = true;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Init sticker packs
        stickerPacks = new ArrayList<>();
        repository = AdManager.getInstance();

        initViews();
        setListeners();
        // Starts the first load as soon as the views exist, without waiting for pull-to-refresh.
        onRefresh();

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

        // Load more layout
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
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

        adapter = new StickerPackAdapter(getActivity(), stickerPacks, banners, categories, this.repository);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        // Enable pagination
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can trigger the next page.
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Requests the next page when the visible count plus the first visible position
                    // reach the item count; loading blocks overlapping requests.
                    if (loading && !swipeRefreshLayout.isRefreshing() && firstVisiblePosition + visibleItemCount >= totalItemCount) {
                        loading = false;
                        loadMorePacks();
                    }
                }
            }
        });

    }

    private void onRefresh() {
        itemCounter = 0;
        // A full reload starts again from page 0, with the ad spacing restarted.
        offset = 0;
        loading = true;
        loadSubscriptions();
    }

    private void onRetryClick(View v) {
        itemCounter = 0;
        offset = 0;
        loading = true;
        loadSubscriptions();
    }

    /**
     * Appends to categories and stickerPacks without clearing them, relying on loadSubscriptions
     * having just done so; both outcomes move on to loadFirstPacks.
     */
    public void loadCategories() {
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<Category>> callback = service.getHomeCategories();
        Callback<List<Category>> contentServerCommunicatorListener = new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                // An empty category list adds no marker row, so the categories row is left out
                // entirely.
                if (response.isSuccessful() && response.body() != null && response.body().size() != 0) {
                    // Init Categories
                    for (int i = 0; i < response.body().size(); i++) {
                        categories.add(response.body().get(i).setViewType(3));
                    }

                    // Show categories
                    stickerPacks.add(new StickerPack().setViewType(5));
                    // Notify changes
                    adapter.notifyDataSetChanged();
                }

                // Start loading
                loadFirstPacks();
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                // Start the first load
                loadFirstPacks();
            }
        };

        callback.enqueue(contentServerCommunicatorListener);
    }

    /**
     * Appends page 0 after any marker rows without clearing stickerPacks; unlike the earlier
     * steps, its failure replaces the whole feed with the error layout.
     */
    public void loadFirstPacks() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyImageView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);

        ApiService service = ApiClient.getClient().create(ApiService.class);
        // offset is 0 here after refresh or retry, so this asks for the first page.
        Call<List<PackApi>> callback = service.getPacks(offset, "created");
        Callback<List<PackApi>> contentServerCommunicatorListener = new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    for (int i = 0; i < response.body().size(); i++) {
                        PackApi packApi = response.body().get(i);

                        // Add sticker pack
                        stickerPacks.add(new StickerPack(packApi));

                        // Add ad
                        if (showAds) {
                            itemCounter++;
                            // For example, 10 packs with the counter at 0 get ads after the 4th
                            // and 8th, giving 12 rows and leaving the counter at 2, so the next
                            // page's first ad follows its 2nd pack.
                            if (itemCounter == 4) {
                                itemCounter = 0;
                                // Add Ad
                                stickerPacks.add(new StickerPack().setViewType(6));
                            }
                        }
                    }

                    // Notify changes
                    adapter.notifyDataSetChanged();

                    // Update offset
                    offset++;

                    // Reset page
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyImageView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                } else {
                    // A refused or body-less first page hides the banner and category rows too,
                    // since they live in the same list.
                    recyclerView.setVisibility(View.GONE);
                    emptyImageView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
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

    public void loadMorePacks() {
        loadMoreLayout.setVisibility(View.VISIBLE);

        ApiService service = ApiClient.getClient().create(ApiService.class);
        // Asks for the page after the last one received; offset was already advanced when that
        // page arrived.
        Call<List<PackApi>> callback = service.getPacks(offset, "created");
        nextPageCall = callback;
        Callback<List<PackApi>> contentServerCommunicatorListener = new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> call, Response<List<PackApi>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // Size before appending, so the range notification covers exactly the new pack
                    // and ad rows: 20 rows plus 10 packs with the counter at 2 inserts 13 rows at
                    // position 20.
                    int currentSize = stickerPacks.size();

                    for (int i = 0; i < response.body().size(); i++) {
                        PackApi packApi = response.body().get(i);
                        // Add sticker pack
                        stickerPacks.add(new StickerPack(packApi));

                        // Add ad
                        if (showAds) {
                            itemCounter++;
                            if (itemCounter.equals(4)) {
                                itemCounter = 0;
                                // Add Ad
                                stickerPacks.add(new StickerPack().setViewType(6));
                            }
                        }
                    }

                    int insertedItemCounter = stickerPacks.size() - currentSize;
                    adapter.notifyItemRangeInserted(currentSize, insertedItemCounter);

                    // Update offset
                    offset++;
                }

                // Enable loading, so a failed page is asked for again on the next scroll
                loading = true;
                loadMoreLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<PackApi>> call, Throwable t) {
                loading = true;
                loadMoreLayout.setVisibility(View.GONE);
            }
        };

        callback.enqueue(contentServerCommunicatorListener);
    }

    /**
     * First step of every full reload; it must run before loadCategories and loadFirstPacks, which
     * append without clearing.
     */
    private void loadSubscriptions() {
        // A next page still on its way belongs to the old list.
        if (nextPageCall != null) {
            nextPageCall.cancel();
        }
        swipeRefreshLayout.setRefreshing(true);

        ApiService packService = ApiClient.getClient().create(ApiService.class);
        Call<List<Banner>> call = packService.getBanners();

        Callback<List<Banner>> contentServerCommunicatorListener = new Callback<List<Banner>>() {
            @Override
            public void onResponse(Call<List<Banner>> call, Response<List<Banner>> response) {
                // Clear data
                stickerPacks.clear();
                banners.clear();
                categories.clear();
                adapter.notifyDataSetChanged();

                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().size() != 0) {
                        // Add banner
                        banners.addAll(response.body());
                        // Show banners
                        stickerPacks.add(new StickerPack().setViewType(2));
                    }
                }

                // Load categories
                loadCategories();
            }

            @Override
            public void onFailure(Call<List<Banner>> call, Throwable t) {
                // On failure the feed is cleared just the same, so the chain continues without a
                // banner row.
                stickerPacks.clear();
                banners.clear();
                categories.clear();
                adapter.notifyDataSetChanged();

                // Load categories
                loadCategories();
            }
        };

        // Submit call
        call.enqueue(contentServerCommunicatorListener);
    }

}
