/*
 * Keeps the favorite pack names in an ordered list with the newest first, plus a map from name to
 * entry for fast membership checks. The constructor loads the saved names from Hawk under
 * "favorite_packs". addPack and removePack update both collections together and then write the
 * whole list back, so the stored order always matches packList. getInstance creates the single
 * instance lazily and saves once right after loading, so a missing key is stored as an empty list.
 */
package app.sticker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.orhanobut.hawk.Hawk;

/**
 * Keeps favorite pack names newest first and writes every change to Hawk under
 * "favorite_packs".
 */
public class AdManager {
  private static AdManager instance;
  /**
   * Holds the same entries as packList, keyed by name, so isFavorite and addPack's duplicate check
   * need no scan.
   */
  private final Map<String, PackEntry> packIndex = new HashMap<>();
  /**
   * Order of favorites; index 0 is the most recently added pack.
   */
  private final LinkedList<PackEntry> packList = new LinkedList<>();

  private AdManager() {
    loadFavorites();
  }

  public static synchronized AdManager getInstance() {
    if (instance == null) {
      instance = new AdManager();
      instance.saveFavorites();
    }
    return instance;
  }

  private void loadFavorites() {
    // When the key holds nothing, the null check below leaves both collections empty.
    List<String> savedPacks = Hawk.get("favorite_packs");
    if (savedPacks != null) {
      for (String packName : savedPacks) {
        PackEntry entry = new PackEntry(packName);
        packIndex.put(packName, entry);
        packList.add(entry);
      }
    }
  }

  private void saveFavorites() {
    List<String> packNames = new ArrayList<>();
    for (PackEntry entry : packList) {
      packNames.add(entry.name);
    }
    Hawk.put("favorite_packs", packNames);
  }

  public void addPack(String pack) {
    if (!packIndex.containsKey(pack)) {
      PackEntry entry = new PackEntry(pack);
      packIndex.put(pack, entry);
      // Inserting at the front keeps newest-first order, so getPacks(0, n) returns the n latest
      // additions.
      packList.add(0, entry);
      saveFavorites();
    }
  }

  /**
   * Get a range of packs with indices from `from` (inclusive) to `to` (exclusive).
   *
   * @param from Starting index.
   * @param to   Ending index.
   * @return Names of the packs within the range.
   */
  public List<String> getPacks(int from, int to) {
    List<String> packNames = new ArrayList<>();
    List<PackEntry> packListCopy = new ArrayList<>(packList);
    // A from outside 0..size-1 returns an empty list and `to` is clamped to the size; with 5
    // packs, getPacks(3, 10) returns indices 3 and 4. A `to` below `from` makes subList throw
    // IllegalArgumentException.
    if (from >= 0 && from < packListCopy.size()) {
      for (PackEntry entry : packListCopy.subList(from, Math.min(to, packListCopy.size()))) {
        packNames.add(entry.name);
      }
    }
    return packNames;
  }

  public boolean isFavorite(String pack) {
    return packIndex.containsKey(pack);
  }

  public void removePack(String pack) {
    PackEntry packEntry = null;
    for (PackEntry entry : packList) {
      if (entry.name.equals(pack)) {
        packEntry = entry;
        break;
      }
    }
    if (packEntry != null) {
      // Both collections are updated before saving so isFavorite and getPacks stay consistent with
      // what is stored.
      packList.remove(packEntry);
      packIndex.remove(pack);
      saveFavorites();
    }
  }

  private static class PackEntry {
    private final String name;

    private PackEntry(String name) {
      this.name = name;
    }
  }
}
