package app.notification;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valrino.sloth_stickersapp.R;

import entity.ApiResult;

import rb.e_2;

import td.b0_2;
import td.b_2;
import td.d_2;

/**
 * Holds the fragment until the request completes, even after the fragment is detached.
 */
class FeedbackCallback implements d_2<ApiResult> {
    final RatingDialogFragment fragment;

    FeedbackCallback(RatingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(@NonNull b_2<ApiResult> call, @NonNull b0_2<ApiResult> response) {
        Toast toast;
        if (response.e()) {
            // requireActivity throws when the fragment is detached, hence the isAdded check before
            // each toast.
            if (fragment.isAdded()) {
                toast = e_2.j(fragment.requireActivity().getApplicationContext(), fragment.getResources().getString(R.string.message_sended), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (fragment.isAdded()) {
            toast = e_2.d(fragment.requireActivity().getApplicationContext(), fragment.getString(R.string.error_server), Toast.LENGTH_SHORT);
            toast.show();
        }
        // Dismisses on every outcome, whether or not a toast was shown.
        fragment.dismiss();
    }

    @Override
    public void b(@NonNull b_2<ApiResult> call, @NonNull Throwable t) {
        if (fragment.isAdded()) {
            e_2.d(fragment.requireActivity().getApplicationContext(), fragment.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        }
        fragment.dismiss();
    }
}
