/*
 * Builds toasts without showing them, so each caller must call show() on the result. The success
 * and error variants create the same plain Toast; the String overloads take text, and the int
 * overloads take a string resource id.
 */
package toast;

import android.content.Context;
import android.widget.Toast;

/** Success and error toasts, from a text or a string resource. */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static Toast showSuccess(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast showError(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, int message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
