/*
 * Binds a pack list where each StickerPack's viewType chooses the row: 6 an ad row, 2 a row of
 * banner titles, 5 a row of home category cells, and any other value a pack card. The packs list
 * decides both the item count and the type of every position, while banners and categories only
 * fill the rows of types 2 and 5. Pack cards show name, publisher, formatted downloads and the
 * tray image, plus a favorite check box whose state is read from and written to the AdManager.
 * Category cells reuse CategoriesAdapter.openCategory.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.AdManager;
import app.sticker.StickerUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.StickerPack;

import java.util.ArrayList;
import java.util.List;

import model.Banner;
import model.Category;

/**
 * Shows the rows of a pack list: packs, and the banners (view type 2), home categories (5) and ad
 * (6) rows that the screens insert among them.
 */
public class StickerPackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final List<StickerPack> packs;
    private final List<Banner> banners;
    private final List<Category> categories;
    private final AdManager adManager;
    /**
     * When false, ad rows are hidden and no ad is requested; the flag is read at bind time, so
     * changing it only affects rows bound afterwards.
     */
    public boolean showAds = true;

    public StickerPackAdapter(Activity activity, ArrayList<StickerPack> packs, List<Banner> banners,
                              ArrayList<Category> categories, AdManager adManager) {
        this.activity = activity;
        this.packs = packs;
        this.banners = banners;
        this.categories = categories;
        this.adManager = adManager;
    }

    /**
     * With no banner or category lists given, rows of type 2 or 5 bind as empty rows.
     */
    public StickerPackAdapter(Activity activity, ArrayList<StickerPack> packs, AdManager adManager) {
        this(activity, packs, new ArrayList<>(), new ArrayList<>(), adManager);
    }

    /** from names the screen that lists the packs. */
    public StickerPackAdapter(Activity activity, ArrayList<StickerPack> packs, AdManager adManager, String from) {
        this(activity, packs, adManager);
    }

    @Override
    public int getItemViewType(int position) {
        return packs.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return packs.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 2 and 5 share the row layout; for example, viewType 5 gives item_row and viewType
        // 0 gives item_pack.
        int layout = viewType == 6 ? R.layout.item_ad : viewType == 2 || viewType == 5 ? R.layout.item_row : R.layout.item_pack;
        return new RecyclerView.ViewHolder(inflater.inflate(layout, parent, false)) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        int viewType = getItemViewType(position);
        if (viewType == 6) {
            AdView adView = view.findViewById(R.id.ad_view);
            adView.setVisibility(showAds ? View.VISIBLE : View.GONE);
            if (showAds) {
                adView.loadAd(new AdRequest.Builder().build());
            }
        } else if (viewType == 2 || viewType == 5) {
            LinearLayout row = view.findViewById(R.id.linear_layout_row);
            // Cells from the holder's previous bind are removed first, because recycled rows keep
            // their children.
            row.removeAllViews();
            if (viewType == 2) {
                for (Banner banner : banners) {
                    // Banner cells get no click listener.
                    addCell(row, banner.title);
                }
            } else {
                for (Category category : categories) {
                    addCell(row, category.title).setOnClickListener(v -> CategoriesAdapter.openCategory(activity, category));
                }
            }
        } else {
            bindPack(view, packs.get(position));
        }
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_cell, row, false);
        cell.setText(text);
        row.addView(cell);
        return cell;
    }

    private void bindPack(View view, StickerPack pack) {
        ((TextView) view.findViewById(R.id.text_view_pack_name)).setText(pack.name);
        ((TextView) view.findViewById(R.id.text_view_pack_publisher)).setText(pack.publisher);
        ((TextView) view.findViewById(R.id.text_view_pack_downloads)).setText(StickerUtils.formatCount(pack.downloads));
        ImageView tray = view.findViewById(R.id.image_view_pack_tray);
        // The image is loaded only for a non-null, non-empty URL, and the profile drawable shows
        // until Picasso delivers it.
        if (pack.trayImageUrl != null && !pack.trayImageUrl.isEmpty()) {
            Picasso.get().load(pack.trayImageUrl).placeholder(R.drawable.profile).into(tray);
        }
        CheckBox favorite = view.findViewById(R.id.check_box_favorite);
        // The listener is detached before setChecked so that restoring a recycled box does not
        // fire the previous pack's listener and add or remove a pack.
        favorite.setOnCheckedChangeListener(null);
        favorite.setChecked(adManager.isFavorite(pack.identifier));
        favorite.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                adManager.addPack(pack.identifier);
            } else {
                adManager.removePack(pack.identifier);
            }
        });
    }
}
