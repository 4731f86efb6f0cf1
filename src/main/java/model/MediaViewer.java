package model;

/** Named by the media interfaces; nothing in the app creates one yet. */
public class MediaViewer {
}
