package model;

/**
 * A category. View type 2 stands for the featured-packs row of the categories page, 3 for a cell
 * of the home categories row.
 */
public class Category {
    public Integer id;
    public String title;
    public int viewType;

    /**
     * It returns this so the view type can be set inline where the category is passed on.
     */
    public Category setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
