package model;

/** A slide of the home banners row. */
public class Banner {
    /**
     * This field has no default, so it is null until set.
     */
    public String title;
}
