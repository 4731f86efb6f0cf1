/*
 * Shows one user's sticker packs as a paged vertical list with swipe-to-refresh, retry, empty and
 * error states. The user id comes from the "user" argument; when it equals the logged-in id stored
 * in preferences, each request goes to getOwnPacks instead of getUserPacks with the "created"
 * sort. onCreateView reads both ids, builds the views and starts the first load at once.
 * loadPackages replaces the list, and the scroll listener calls loadMorePackages to append the
 * following pages. page, adCounter and canLoadMore are shared by both loaders and reset by refresh
 * and retry.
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
import com.valrino.sloth_stickersapp.Sticker;
import com.valrino.sloth_stickersapp.StickerPack;
import com.valrino.sloth_stickersapp.entity.PackApi;

import prefs.PreferenceHelper;

import adapters.StickerPackAdapter;

import app.sticker2.ApiClient;
import app.sticker2.ApiService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class UserFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout errorLayout;
    private ImageView emptyImage;
    private SwipeRefreshLayout swipeRefresh;
    private Button tryAgainButton;
    private RelativeLayout loadMoreLayout;
    private LinearLayoutManager layoutManager;
    private AdManager adManager;
    StickerPackAdapter adapter;
    /**
     * Created in onCreateView and cleared whenever a non-empty first page arrives.
     */
    List<Sticker> stickers;
    /**
     * Backing list for the adapter, mixing pack entries with view-type-6 entries when showAds is
     * on; replaced in onCreateView before setupViews uses it.
     */
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Counts snapshotted from the layout manager on each downward scroll and read only by the
     * scroll listener.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * page is the next page to request and advances only on success; userId stays null when the
     * fragment has no arguments.
     */
    private Integer page = 0, userId;
    /**
     * Packs added since the last view-type-6 entry; it spans page boundaries and is reset only by
     * refresh and retry.
     */
    private Integer adCounter = 0;
    /**
     * Cleared while a next-page request runs and set again when that request answers or fails.
     */
    private boolean canLoadMore = true;
    /**
     * Latest next-page request, kept so loadPackages can cancel it.
     */
    private Call<List<PackApi>> nextPageCall;
    /**
     * Stays -1 unless preferences say LOGGED is TRUE; in that case it is parsed from ID_USER.
     */
    private int loggedInUserId = -1;
    /**
     * Turned off in setupViews when SUBSCRIBED equals TRUE; while it is off, no view-type-6
     * entries are added.
     */
    private boolean showAds = true;

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(this::onRefresh);
        tryAgainButton.setOnClickListener(this::onTryAgain);
    }

    private void setupViews() {
        // Read before the loaders run, because both loaders check showAds while building the list.
        if(getActivity() != null){
            PreferenceHelper preferenceHelper = new PreferenceHelper(getActivity().getApplicationContext());
            if(preferenceHelper.getString("SUBSCRIBED").equals("TRUE")){
                showAds = false;
            }
        }
        loadMoreLayout = rootView.findViewById(R.id.relative_layout_load_more);
        tryAgainButton = rootView.findViewById(R.id.button_try_again);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_layout_list);
        emptyImage = rootView.findViewById(R.id.image_view_empty_list);
        errorLayout = rootView.findViewById(R.id.linear_layout_layout_error);
        recyclerView = rootView.findViewById(R.id.recycler_view_list);
        adapter = new StickerPackAdapter(getActivity(), stickerPacks, adManager);
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext(), androidx.recyclerview.widget.RecyclerView.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Upward scrolls and zero deltas are ignored, so only scrolling down can trigger a
                // page load.
                if (dy <= 0) return;
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Fetch the next page once the end of the list is reached
                if (canLoadMore && !swipeRefresh.isRefreshing() && visibleItemCount + firstVisibleItem >= totalItemCount) {
                    // Cleared first so repeated scroll events cannot start a second request; the
                    // isRefreshing check keeps a page fetch from overlapping a full reload.
                    canLoadMore = false;
                    loadMorePackages();
                }
            }
        });
    }

    /**
     * Resets the paging state so the reload starts at page 0 with fresh ad spacing.
     */
    private void onRefresh() {
        page = 0;
        adCounter = 0;
        canLoadMore = true;
        loadPackages();
    }
    /**
     * Performs the same reset as onRefresh, for the error panel's button.
     */
    private void onTryAgain(View view) {
        page = 0;
        adCounter = 0;
        canLoadMore = true;
        loadPackages();
    }

    /**
     * Called directly from onCreateView, and by refresh and retry after they reset page to 0.
     */
    public void loadPackages() {
        // A next page still on its way belongs to the old list.
        if (nextPageCall != null) {
            nextPageCall.cancel();
        }
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        emptyImage.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // A Retrofit call does nothing until it is enqueued, so building this one and possibly
        // replacing it below sends only one request.
        Call<List<PackApi>> call = apiService.getUserPacks(page, "created", userId);
        // The logged-in user viewing their own profile gets their own pack list
        if(loggedInUserId == userId){
            // The comparison unboxes userId, so it checks the numeric id, not object identity.
            call = apiService.getOwnPacks(page,userId);
        }
        call.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> apiCall, Response<List<PackApi>> response) {
                if(response.isSuccessful() && response.body() != null){
                    // An empty page shows the empty image; page does not advance and the earlier
                    // entries stay in stickerPacks.
                    if(response.body().size() == 0){
                        recyclerView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    else{
                        // The lists are cleared only after a non-empty page has arrived, so a
                        // failed refresh keeps the previous entries.
                        stickerPacks.clear();
                        stickers.clear();
                        adapter.notifyDataSetChanged();
                        for(int i = 0; i < response.body().size(); i++){
                            PackApi pack = response.body().get(i);
                            stickerPacks.add(new StickerPack(pack));
                            if(showAds){
                                // An ad item follows every third pack
                                adCounter++;
                                // Example with ads on and 7 packs: entries follow packs 3 and 6,
                                // giving 9 items with adCounter left at 1.
                                if(adCounter.equals(3)){
                                    adCounter = 0;
                                    stickerPacks.add(new StickerPack().setViewType(6));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The next scroll load then asks for page 1.
                        page++;
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyImage.setVisibility(View.GONE);
                    }
                    errorLayout.setVisibility(View.GONE);
                }
                else{
                    // A non-successful reply or a missing body shows the error panel in place of
                    // the list.
                    recyclerView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }
                swipeRefresh.setRefreshing(false);
            }
            @Override
            public void onFailure(Call<List<PackApi>> apiCall, Throwable e) {
                // A network or conversion failure ends in the same error state as a bad reply.
                swipeRefresh.setRefreshing(false);
                recyclerView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Appends the next page, using the same choice between own and other packs as loadPackages.
     */
    public void loadMorePackages() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<List<PackApi>> call = apiService.getUserPacks(page, "created", userId);
        if(loggedInUserId == userId){
            call = apiService.getOwnPacks(page,userId);
        }
        nextPageCall = call;
        call.enqueue(new Callback<List<PackApi>>() {
            @Override
            public void onResponse(Call<List<PackApi>> apiCall, Response<List<PackApi>> response) {
                if(response.isSuccessful() && response.body() != null){
                    // Marks where the new items start, so only the appended range is announced.
                    // Continuing the example, with 9 items and adCounter at 1, a 5-pack page adds
                    // entries after its packs 2 and 5, so 7 items are inserted at position 9 and
                    // adCounter ends at 0.
                    int updateStartPosition = stickerPacks.size();
                    for(int i = 0; i < response.body().size(); i++){
                        PackApi pack = response.body().get(i);
                        stickerPacks.add(new StickerPack(pack));
                        if(showAds){
                            adCounter++;
                            if(adCounter.equals(3)){
                                adCounter = 0;
                                stickerPacks.add(new StickerPack().setViewType(6));
                            }
                        }
                    }
                    int updateItemCount = stickerPacks.size() - updateStartPosition;
                    adapter.notifyItemRangeInserted(updateStartPosition, updateItemCount);
                    // An empty successful page still advances page, so the next scroll asks for
                    // the following number.
                    page++;
                }
                // A failed page is asked for again on the next scroll
                canLoadMore = true;
                loadMoreLayout.setVisibility(View.GONE);
            }
            @Override
            public void onFailure(Call<List<PackApi>> apiCall, Throwable e) {
                // Re-enables scroll loading without moving page; Retrofit also reports a call
                // cancelled by loadPackages here.
                canLoadMore = true;
                loadMoreLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments, userId stays null.
            userId = getArguments().getInt("user");
        }
        if(getActivity() != null){
            PreferenceHelper preferenceHelper = new PreferenceHelper(getActivity().getApplicationContext());
            // When LOGGED is not TRUE, -1 is kept, and the own-packs endpoint is used only when
            // the stored id matches userId.
            if(preferenceHelper.getString("LOGGED").equals("TRUE")){
                loggedInUserId = Integer.parseInt(preferenceHelper.getString("ID_USER"));
            }
        }
        rootView = inflater.inflate(R.layout.fragment_user, container, false);
        // stickerPacks and adManager must be set before setupViews hands them to the adapter, and
        // stickers must exist before the first response clears it.
        stickerPacks = new ArrayList<>();
        stickers = new ArrayList<>();
        adManager = AdManager.getInstance();
        setupViews();
        setupListeners();
        // Fetches the first page as soon as the view is built, with page still at 0 from its
        // initializer.
        loadPackages();
        return rootView;
    }
}
