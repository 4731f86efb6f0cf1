package com.valrino.sloth_stickersapp.entity;

import java.util.List;

/** A pack as the server sends it. */
public class PackApi {
    /**
     * The boxed fields stay null when the server omits them.
     */
    public Integer id;
    public String name;
    public String publisher;
    public String image;
    public Integer downloads;
    public String animated;
    public List<String> stickers;
}
