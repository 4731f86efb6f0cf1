package model;

/** A featured tag; tapping it searches packs by its name. */
public class FeaturedPack {
    /**
     * This field has no default, so it is null until set.
     */
    public String name;
}
