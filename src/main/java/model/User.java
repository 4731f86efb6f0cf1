package model;

/** A user as the server lists one; the app reads none of its fields yet. */
public class User {
}
