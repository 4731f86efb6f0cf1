/*
 * Robolectric tests of StickerPackManager and PackMigrator. The two local packs, one normal and
 * one animated, are created on demand, stored through Hawk and restored after the singleton is
 * dropped. restart clears the static instance by reflection so that getInstance builds the manager
 * again, and each test begins with a rebuilt one. Sticker adds, removals, asset copying and the
 * migration flag are checked against what a restart reads back.
 */
package app.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.valrino.sloth_stickersapp.Sticker;
import com.valrino.sloth_stickersapp.StickerPack;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import prefs.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class StickerPackManagerTest {

    /** As after a new start of the app: the manager is made again from what Hawk holds. */
    private static StickerPackManager restart() {
        // The name must match the manager's private static field, or ReflectionHelpers fails at
        // run time.
        ReflectionHelpers.setStaticField(StickerPackManager.class, "instance", null);
        return StickerPackManager.getInstance();
    }

    @Before
    public void newInstall() {
        restart();
    }

    private static Sticker sticker(String name) {
        // Stickers that differ only by file name are enough for the order and count checks.
        return new Sticker("u", "u", name, Collections.emptyList());
    }

    @Test
    public void theDefaultPacksAreCreatedStoredAndRestored() {
        StickerPack normal = StickerPackManager.getInstance().getPack(false);
        StickerPack animated = StickerPackManager.getInstance().getPack(true);
        // Normal pack ids are local_ plus 7 lowercase hex digits, and animated ids begin with
        // local_a_.
        assertTrue(normal.identifier.matches("local_[0-9a-f]{7}"));
        assertTrue(animated.identifier.startsWith("local_a_"));
        // The animated flag is held as the strings true and false.
        assertEquals("false", normal.animatedStickerPack);
        assertEquals("true", animated.animatedStickerPack);
        assertEquals(2, normal.getStickers().size());
        // Hawk keeps the normal pack's id under pack_normal_key, which is what a restart restores
        // from.
        assertEquals(normal.identifier, Hawk.get("pack_normal_key"));

        StickerPack restored = restart().getPack(false);
        assertEquals(normal.identifier, restored.identifier);
        assertEquals("sticker_1.webp", restored.getStickers().get(1).imageFileName);
        assertTrue(restored.getStickers().get(0).added);
    }

    @Test
    public void addStickerPutsItFirstRaisesTheVersionAndKeepsThirtyAtMost() {
        StickerPackManager manager = StickerPackManager.getInstance();
        manager.addSticker(false, sticker("new.webp"));
        StickerPack pack = manager.getPack(false);
        // Each add raises the version by 0.01 and puts the new sticker first, so one add on top of
        // the 2 defaults gives 1.01 and 3 stickers.
        assertEquals("1.01", pack.version);
        assertEquals("new.webp", pack.getStickers().get(0).imageFileName);
        assertEquals(3, pack.getStickers().size());
        // 27 more adds take the pack from 3 to 30 stickers.
        for (int i = 3; i < 30; i++) {
            manager.addSticker(false, sticker("s" + i));
        }
        assertEquals(30, pack.getStickers().size());
        String last = pack.getStickers().get(29).imageFileName;
        // At 30, the new sticker goes first and the last one is dropped, so the size stays at 30.
        manager.addSticker(false, sticker("thirty-first"));
        assertEquals(30, pack.getStickers().size());
        assertEquals("thirty-first", pack.getStickers().get(0).imageFileName);
        assertFalse(last.equals(pack.getStickers().get(29).imageFileName));
        // 1 plus 27 plus 1 adds make 29, so the stored version is 1.29.
        assertEquals("1.29", restart().getPack(false).version);
    }

    @Test
    public void notAddedStickersAreRemovedAndTheFirstCanBeMarkedAdded() {
        StickerPackManager manager = StickerPackManager.getInstance();
        manager.addSticker(true, sticker("a"));
        manager.addSticker(true, sticker("b"));
        manager.markFirstStickerAdded(true);
        // b, added last, is first and so gets marked added; a is then removed, leaving b and two
        // others for 3.
        manager.removeNonAddedStickers(true);
        StickerPack pack = restart().getPack(true);
        assertEquals(3, pack.getStickers().size());
        assertEquals("b", pack.getStickers().get(0).imageFileName);
    }

    @Test
    public void copyPackAssetsWritesTheTrayAndBlanksWithoutOverwriting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StickerPackManager manager = StickerPackManager.getInstance();
        assertTrue(manager.copyPackAssets(context, false));
        File folder = new File(context.getFilesDir() + "/stickers_asset", manager.getPack(false).identifier);
        // The tray goes in a try subfolder of the pack folder under stickers_asset.
        File tray = new File(folder, "try/tray.png");
        assertTrue(tray.length() > 0);
        for (Sticker sticker : manager.getPack(false).getStickers()) {
            assertTrue(sticker.imageFileName, new File(folder, sticker.imageFileName).length() > 0);
        }
        Files.write(tray.toPath(), new byte[] {1});
        // A second copy still reports success but leaves the existing 1-byte tray untouched.
        assertTrue(manager.copyPackAssets(context, false));
        assertEquals(1, tray.length());
    }

    @Test
    public void migrationClearsStoredPacksOnlyWhileTheFlagIsSet() {
        PreferenceHelper preferences = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // Without the flag, migrate leaves the stored packs alone.
        new PackMigrator(preferences).migrate();
        assertNotNull(Hawk.get("pack_normal_key"));
        preferences.put("migration_flag", true);
        new PackMigrator(preferences).migrate();
        assertNull(Hawk.get("pack_normal_key"));
        // Migration clears the stored pack id and resets the flag, so it runs only once.
        assertFalse(preferences.getBoolean("migration_flag"));
        Hawk.put("pack_normal_key", "local_kept");
        new PackMigrator(preferences).migrate();
        // With the flag cleared, later runs keep newly stored values.
        assertEquals("local_kept", Hawk.get("pack_normal_key"));
    }
}
