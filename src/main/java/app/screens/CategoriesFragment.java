/*
 * Shows a pull-to-refresh list of a featured-packs row followed by category rows, both fetched
 * from the API. The first load starts once, when setMenuVisibility first reports the page as
 * visible; pull-to-refresh and the retry button start it again through loadPacks. loadPacks resets
 * both lists and then hands over to loadCategories, which appends the categories, chooses between
 * the list and the error layout and ends the spinner. packs and categories are handed to the
 * adapter by reference, so they are only cleared and refilled in place, and each change is
 * followed by an adapter notification.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valrino.sloth_stickersapp.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import model.FeaturedPack;

import adapters.CategoriesAdapter;
import model.Category;
import app.sticker2.ApiClient;
import app.sticker2.ApiService;

public class CategoriesFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout errorLayout;
    private RecyclerView recyclerView;
    private Button retryButton;
    private CategoriesAdapter adapter;
    /**
     * Guards the first load so that repeated visibility changes do not refetch; it is never reset,
     * so later loads come only from refresh or retry.
     */
    private boolean loaded = false;
    /**
     * Shared with the adapter by reference; replacing either list instead of clearing it would
     * leave the adapter showing the old one.
     */
    private final List<FeaturedPack> packs = new ArrayList<>();
    private final List<Category> categories = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // initViews must run first, because setListeners attaches to the swipe layout and retry
        // button that it looks up.
        initViews();
        setListeners();

        return rootView;
    }

    private void setListeners(){
        swipeRefreshLayout.setOnRefreshListener(this::loadPacks);
        retryButton.setOnClickListener(this::onRetryClick);
    }

    private void initViews(){
        // Retry button
        retryButton = rootView.findViewById(R.id.button_try_again);
        // Pull-to-refresh layout
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refreshl_categroies_fragment);
        // Error layout
        errorLayout = rootView.findViewById(R.id.linear_layout_page_error);

        recyclerView = rootView.findViewById(R.id.recycler_view_categroies_fragment);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        // Create adapter
        adapter = new CategoriesAdapter(categories, packs, getActivity());

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void onRetryClick(View v) {
        loadPacks();
    }

    /**
     * Starts the two-step load: featured packs, then categories. Categories are fetched even when
     * the packs call fails or brings an unsuccessful or empty-bodied response, with both lists
     * cleared first.
     */
    private void loadPacks() {
        swipeRefreshLayout.setRefreshing(true);

        ApiService packService = ApiClient.getClient().create(ApiService.class);
        Call<List<FeaturedPack>> call = packService.getFeaturedPacks();

        Callback<List<FeaturedPack>> contentServerCommunicatorListener = new Callback<List<FeaturedPack>>() {
            @Override
            public void onResponse(Call<List<FeaturedPack>> call, Response<List<FeaturedPack>> response) {
                // A successful call with a null body is handled like a failure by the else branch
                // below.
                if (response.isSuccessful() && response.body() != null) {
                    // Clear list
                    categories.clear();
                    // Both lists are cleared on every outcome, so categories are never appended
                    // to the previous rows.
                    packs.clear();
                    // Check
                    if(response.body().size() != 0){
                        packs.addAll(response.body());
                        // Adds one Category row of view type 2 at the top only when featured packs
                        // exist; the categories fetched next land after it, so 3 packs and 5
                        // categories give 6 rows.
                        categories.add(new Category().setViewType(2));
                    }

                    adapter.notifyDataSetChanged();
                    loadCategories();
                } else {
                    // Routes an unsuccessful or body-less response into onFailure with a null
                    // throwable, which onFailure never reads.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<List<FeaturedPack>> call, Throwable t) {
                categories.clear();
                packs.clear();
                adapter.notifyDataSetChanged();
                loadCategories();
            }
        };

        // Submit call
        call.enqueue(contentServerCommunicatorListener);
    }

    /**
     * Only appends to categories, so it depends on loadPacks having cleared the list just before;
     * it also ends the spinner that loadPacks started.
     */
    public void loadCategories(){
        ApiService service = ApiClient.getClient().create(ApiService.class);
        Call<List<Category>> call = service.getCategories();
        Callback<List<Category>> contentServerCommunicatorListener = new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // An empty list still counts as success: the list stays visible, holding the
                    // featured row if one was added.
                    if(response.body().size() != 0){
                        categories.addAll(response.body());
                        adapter.notifyDataSetChanged();
                    }
                    // Show list
                    recyclerView.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                }
                else {
                    // The error layout appears only when the categories call fails; a failed
                    // featured-packs call alone still ends with the list shown.
                    recyclerView.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                }

                // Dismiss refresh screen
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                recyclerView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                // Dismiss refresh screen
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // Submit call
        call.enqueue(contentServerCommunicatorListener);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Runs only the first time the page is reported visible, and needs the views built in
        // onCreateView, since loadPacks uses the swipe layout and adapter.
        if (menuVisible && !this.loaded) {
            loaded = true;
            loadPacks();
        }
    }
}
