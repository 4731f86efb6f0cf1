package adapter;

/** Named by MediaPickerView; nothing in the app creates one yet. */
public class MediaDiffCallback {
}
