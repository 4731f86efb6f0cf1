/*
 * Keeps one default normal pack and one default animated pack, both in memory and in Hawk, under
 * ids that are also stored in Hawk. getInstance builds the single instance in a fixed order. The
 * constructor reads saved ids and restores saved packs, initPackIds then generates and saves any
 * id still missing, and ensureDefaultPacks creates a two-sticker placeholder pack for any id that
 * has no pack. Each method that changes a pack updates it in memory and writes it back to Hawk
 * under its identifier. copyPackAssets mirrors a pack's tray icon and placeholder stickers into
 * app files.
 */
package app.sticker;

import android.content.Context;
import android.util.Log;

import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.Sticker;
import com.valrino.sloth_stickersapp.StickerPack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.orhanobut.hawk.Hawk;

/**
 * Keeps one default normal pack and one default animated pack. Their ids sit in static fields and
 * both packs are persisted through Hawk.
 */
public class StickerPackManager {
    /**
     * These are static, so they are shared beyond any single instance. The constructor resets both
     * to null before reading them from Hawk.
     */
    private static String normalPackId = null;
    private static String animatedPackId = null;
    /**
     * Maps a pack identifier to its pack. getPack looks up entries by the current normal or
     * animated id.
     */
    private final Map<String, StickerPack> packs = new HashMap<>();
    private static StickerPackManager instance;

    private StickerPackManager() {
        normalPackId = null;
        animatedPackId = null;
        loadPackIds();
        restorePacks();
    }

    /**
     * Runs after initPackIds, so both ids exist. A pack missing from the map is built fresh and
     * saved at once, so a later start restores it instead of creating it again.
     */
    private void ensureDefaultPacks() {
        StickerPack normalPack = this.getPack(false);
        StickerPack animatedPack = this.getPack(true);
        if (normalPack == null) {
            normalPack = this.createDefaultPack(false);
            this.packs.put(normalPack.identifier, normalPack);
            Hawk.put(normalPack.identifier, normalPack);
        }
        if (animatedPack == null) {
            animatedPack = this.createDefaultPack(true);
            this.packs.put(animatedPack.identifier, animatedPack);
            Hawk.put(animatedPack.identifier, animatedPack);
        }
    }

    /**
     * Only fills in missing ids: when a stored id exists, the static field already holds it from
     * loadPackIds. A new id is a prefix plus seven hex characters, for example "local_3f9a1c2" for
     * the normal pack.
     */
    private void initPackIds() {
        String normalId = Hawk.get("pack_normal_key");
        String animatedId = Hawk.get("pack_animated_key");
        
        if (normalId == null) {
            normalPackId = "local_" + StickerUtils.randomId(7);
            Hawk.put("pack_normal_key", normalPackId);
        }
        if (animatedId == null) {
            animatedPackId = "local_a_" + StickerUtils.randomId(7);
            Hawk.put("pack_animated_key", animatedPackId);
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The setup after the
     * constructor runs only on that first call.
     */
    public static synchronized StickerPackManager getInstance() {
        if (instance == null) {
            instance = new StickerPackManager();
            instance.initPackIds();
            instance.ensureDefaultPacks();
        }
        return instance;
    }

    private String getPackId(boolean isAnimated) {
        return isAnimated ? animatedPackId : normalPackId;
    }

    /**
     * The identifier comes from getPackId, so the id for this type must be set before this runs.
     * Apart from the name and icon, the type changes only the "true"/"false" argument taken from
     * isAnimated.
     */
    private StickerPack createDefaultPack(boolean isAnimated) {
        String icon = isAnimated ?
                "https://packlab.example" + "/packlab/assets/img/icon_a.png" :
                "https://packlab.example" + "/packlab/assets/img/icon.png";

        StickerPack pack = new StickerPack(
                getPackId(isAnimated),
                isAnimated ? "PackLab Animated" : "PackLab Normal",
                "PackLab",
                "tray.png",
                icon,
                "0KB",
                "1",
                "false",
                "true",
                "always",
                "PackLab",
                null,
                "-1",
                null,
                null,
                null,
                null,
                isAnimated ? "true" : "false",
                null,
                null,
                "true",
                null,
                null
        );

        List<String> emojis = new ArrayList<>();
        emojis.add("8J+YgA==");

        List<Sticker> stickers = new ArrayList<>();
        // Add 2 stickers with the same icon
        Sticker sticker0 = new Sticker(
                !isAnimated ? ("https://packlab.example" + "/packlab/assets/img/blank_1.webp") : ("https://packlab.example" + "/packlab/assets/img/blank_animated_1.webp"),
                !isAnimated ? ("https://packlab.example" + "/packlab/assets/img/blank_1.webp") : ("https://packlab.example" + "/packlab/assets/img/blank_animated_1.webp"),
                "sticker_0.webp",
                emojis
        );
        // Both placeholders start marked as added, so removeNonAddedStickers keeps them. Their
        // file names match the files that copyResource writes.
        sticker0.added = true;
        stickers.add(sticker0);
        Sticker sticker1 = new Sticker(
                !isAnimated ? ("https://packlab.example" + "/packlab/assets/img/blank_1.webp") : ("https://packlab.example" + "/packlab/assets/img/blank_animated_1.webp"),
                !isAnimated ? ("https://packlab.example" + "/packlab/assets/img/blank_1.webp") : ("https://packlab.example" + "/packlab/assets/img/blank_animated_1.webp"),
                "sticker_1.webp",
                emojis
        );
        sticker1.added = true;
        stickers.add(sticker1);

        pack.setStickers(stickers);
        return pack;
    }

    private void restorePacks() {
        // Reads the pack stored under each current id. A type with no saved pack stays absent
        // until ensureDefaultPacks fills it.
        StickerPack animatedPack = Hawk.get(getPackId(true));
        StickerPack normalPack = Hawk.get(getPackId(false));

        if (animatedPack != null) {
            packs.put(getPackId(true), animatedPack);
        }
        if (normalPack != null) {
            packs.put(getPackId(false), normalPack);
        }
    }

    private void loadPackIds() {
        String normalId = Hawk.get("pack_normal_key");
        String animatedId = Hawk.get("pack_animated_key");
        
        if (normalId != null) {
            normalPackId = normalId;
        }
        if (animatedId != null) {
            animatedPackId = animatedId;
        }
    }

    /**
     * The pack for this type must exist, since getPack returns null otherwise.
     */
    public void addSticker(boolean isAnimated, Sticker sticker) {
        StickerPack pack = getPack(isAnimated);
        
        // Increment version by 0.01
        String currentVersion = pack.version;
        // The version rises by 0.01 using exact decimal math: "1" becomes "1.01", then "1.02". The
        // stored version must parse as a BigDecimal, or this throws NumberFormatException.
        BigDecimal version = new BigDecimal(currentVersion);
        version = version.add(new BigDecimal("0.01"));
        String newVersion = version.toString();
        pack.version = newVersion;

        List<Sticker> stickers = pack.getStickers();
        
        // A full pack drops its last sticker before the new one goes in front
        if (stickers.size() != 2) {
            // A pack holding exactly 30 stickers loses its last one, so after the insert it still
            // holds 30. Newer stickers sit at lower indexes, with the newest at index 0.
            if (stickers.size() == 30) {
                stickers.remove(stickers.size() - 1);
            }
        }
        
        stickers.add(0, sticker);
        pack.setStickers(stickers);
        
        // Re-putting the pack keeps the map keyed by its identifier, and the Hawk write persists
        // the change.
        packs.put(pack.identifier, pack);
        Hawk.put(pack.identifier, pack);
    }

    public void removeNonAddedStickers(boolean isAnimated) {
        StickerPack pack = getPack(isAnimated);
        Log.d("stickerPackSize", "Size: " + pack.getStickers().size());
        
        // Walking from the end means remove(i) shifts only entries that were already visited, so
        // no sticker is skipped.
        for (int i = pack.getStickers().size() - 1; i >= 0; i--) {
            if (!pack.getStickers().get(i).added) {
                Log.d("removePackAt", "index: " + i);
                pack.getStickers().remove(i);
            }
        }
        
        packs.put(pack.identifier, pack);
        Hawk.put(pack.identifier, pack);
    }

    /**
     * After reporting to Crashlytics, returns false when any folder or file can't be created.
     * Files that already exist are left untouched, so repeat calls only fill in what is missing.
     */
    public boolean copyPackAssets(Context context, boolean isAnimated) {
        try {
            StickerPack pack = getPack(isAnimated);
            String packId = pack.identifier;
            String path = context.getFilesDir() + "/stickers_asset";
            File stickerPackFolder = new File(path, packId);
            
            if (!stickerPackFolder.exists()) {
                if (!stickerPackFolder.mkdirs()) {
                    throw new IOException("Error creating local pack directory: " + stickerPackFolder);
                }
            }

            // The tray icon goes into a "try" subfolder of the pack folder and is copied from the
            // raw icon resource that matches the pack type.
            File trayFolder = new File(stickerPackFolder, "try");
            if (!trayFolder.exists()) {
                if (!trayFolder.mkdirs()) {
                    throw new IOException("Error creating tray icon directory: " + trayFolder.getAbsolutePath());
                }
            }

            File trayIconFile = new File(trayFolder, "tray.png");
            if (!trayIconFile.exists()) {
                try (InputStream inputStream = context.getResources().openRawResource(isAnimated ? R.raw.icon_animated : R.raw.icon);
                     FileOutputStream outputStream = new FileOutputStream(trayIconFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } catch (IOException e) {
                    throw new IOException("Error creating tray icon: " + trayIconFile.getAbsolutePath());
                }
            }

            // Placeholder files are copied only while the pack has exactly two stickers, the count
            // a fresh default pack starts with.
            if (pack.getStickers().size() == 2) {
                copyResource(context, stickerPackFolder, isAnimated, "sticker_0.webp");
                copyResource(context, stickerPackFolder, isAnimated, "sticker_1.webp");
            }

            return true;
        } catch (IOException e) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return false;
        }
    }

    private void copyResource(Context context, File stickerPackFolder, boolean isAnimated, String assetName) throws IOException {
        File outputFile = new File(stickerPackFolder, assetName);
        
        if (!outputFile.exists()) {
            // Both sticker names get the same raw placeholder for the pack type; only the target
            // file name differs.
            try (InputStream inputStream = context.getResources().openRawResource(isAnimated ? R.raw.blank_animated : R.raw.blank);
                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            } catch (IOException e) {
                throw new IOException("Error creating " + assetName + ": " + outputFile.getAbsolutePath());
            }
        }
    }

    /**
     * Returns null when the id for this type is unset or has no pack in the map.
     */
    public StickerPack getPack(boolean isAnimated) {
        return packs.get(getPackId(isAnimated));
    }

    /**
     * Index 0 holds the newest sticker, the one addSticker inserted last.
     */
    public void markFirstStickerAdded(boolean isAnimated) {
        StickerPack pack = getPack(isAnimated);
        List<Sticker> stickers = pack.getStickers();
        if (stickers.size() > 0) {
            stickers.get(0).added = true;
            packs.put(pack.identifier, pack);
            Hawk.put(pack.identifier, pack);
        }
    }
}
