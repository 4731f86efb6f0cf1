/*
 * Fills a RecyclerView from the categories list, where each item's viewType picks its layout: type
 * 2 becomes a horizontal row of tag cells built from featuredPacks, and every other type becomes a
 * single text cell for one category. Tapping a tag opens SearchActivity with the tag's name as
 * "query". Tapping a category opens CategoriesActivity through openCategory, which
 * StickerPackAdapter also calls for its home categories row. The adapter keeps the lists it is
 * given by reference, so it shows whatever they hold at bind time.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.ui.CategoryActivity;
import com.valrino.sloth_stickersapp.ui.SearchActivity;

import java.util.List;

import model.Category;
import model.FeaturedPack;

/**
 * The categories page: a category of view type 2 stands for the featured tags row, every other
 * one is a category row.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Category> categories;
    private final List<FeaturedPack> featuredPacks;
    private final Activity activity;

    public CategoriesAdapter(List<Category> categories, List<FeaturedPack> featuredPacks, Activity activity) {
        this.categories = categories;
        this.featuredPacks = featuredPacks;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        return categories.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only type 2 gets the row container. Any other value gets item_cell, which
        // onBindViewHolder casts straight to TextView.
        int layout = viewType == 2 ? R.layout.item_row : R.layout.item_cell;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            LinearLayout row = holder.itemView.findViewById(R.id.linear_layout_row);
            // A recycled row still holds the cells of its last bind, so they are cleared before
            // the tags are added again; otherwise the tags would repeat on every rebind.
            row.removeAllViews();
            for (FeaturedPack tag : featuredPacks) {
                TextView cell = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_cell, row, false);
                cell.setText(tag.name);
                cell.setOnClickListener(v -> onTagClick(tag));
                row.addView(cell);
            }
        } else {
            Category category = categories.get(position);
            ((TextView) holder.itemView).setText(category.title);
            holder.itemView.setOnClickListener(v -> openCategory(activity, category));
        }
    }

    private void onTagClick(FeaturedPack tag) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("query", tag.name);
        activity.startActivity(intent);
    }

    /**
     * Package-private and static so that StickerPackAdapter can open a category with its own
     * activity; id and title travel as the extras "id" and "title".
     */
    static void openCategory(Activity activity, Category category) {
        Intent intent = new Intent(activity, CategoryActivity.class);
        intent.putExtra("id", category.id);
        intent.putExtra("title", category.title);
        activity.startActivity(intent);
    }
}
