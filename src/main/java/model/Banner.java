package model;

/** A slide of the home banners row. */
public class Banner {
    public Integer id;
    public String title;
}
