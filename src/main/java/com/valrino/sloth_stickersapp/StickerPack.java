/*
 * Instances come from a server PackApi, from the long field-by-field constructor, or empty with
 * only a view type set through setViewType. The pack adapters read viewType to choose the layout
 * of each position.
 */
package com.valrino.sloth_stickersapp;

import app.sticker.StickerUtils;

import com.valrino.sloth_stickersapp.entity.PackApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sticker pack, or one of the other rows a pack list shows: view type 2 is the banners row, 5
 * the home categories row and 6 an ad row.
 */
public class StickerPack {
    public String identifier;
    public String name;
    public String publisher;
    public String trayImageUrl;
    public String version;
    public Integer downloads;
    public String animatedStickerPack = "false";
    public int viewType;
    private List<Sticker> stickers = new ArrayList<>();

    public StickerPack() {
    }

    public StickerPack(PackApi pack) {
        // String.valueOf turns a null id into the text "null" rather than failing.
        this.identifier = String.valueOf(pack.id);
        this.name = pack.name;
        this.publisher = pack.publisher;
        this.trayImageUrl = pack.image;
        this.downloads = pack.downloads;
        // Replaces the "false" default even when the server sends no value, which leaves null.
        this.animatedStickerPack = pack.animated;
        if (pack.stickers != null) {
            for (String url : pack.stickers) {
                // Each URL serves as both image and thumbnail, with the file name taken from the
                // URL and no emojis; a null sticker list leaves the pack empty.
                stickers.add(new Sticker(url, url, StickerUtils.extractFileName(url), Collections.emptyList()));
            }
        }
    }

    /** The arguments this app has no use for yet are accepted and dropped. */
    public StickerPack(String identifier, String name, String publisher, String trayImageFile,
                       String trayImageUrl, String size, String version, String premium,
                       String trusted, String review, String user, Object userImage, String userId,
                       Object website, Object email, Object privacyPolicy, Object license,
                       String animatedStickerPack, Object created, Object categories,
                       String local, Object tags, Object downloadsLabel) {
        // downloads is not set here and stays null.
        this.identifier = identifier;
        this.name = name;
        this.publisher = publisher;
        this.trayImageUrl = trayImageUrl;
        this.version = version;
        this.animatedStickerPack = animatedStickerPack;
    }

    /**
     * Returns this so that a row can be created and typed in one expression.
     */
    public StickerPack setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    public List<Sticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<Sticker> stickers) {
        this.stickers = stickers;
    }
}
