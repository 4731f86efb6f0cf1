package com.valrino.sloth_stickersapp;

import java.util.List;

/** One sticker of a pack; added says whether it has gone into the user's pack already. */
public class Sticker {
    public String image;
    public String thumbnail;
    public String imageFileName;
    public List<String> emojis;
    public boolean added;

    /**
     * added is left false, so a new sticker starts as not yet added.
     */
    public Sticker(String image, String thumbnail, String imageFileName, List<String> emojis) {
        this.image = image;
        this.thumbnail = thumbnail;
        this.imageFileName = imageFileName;
        this.emojis = emojis;
    }
}
