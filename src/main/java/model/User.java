package model;

/** A user as the server lists one. */
public class User {
    public Integer id;
    public String name;
    public String image;
}
