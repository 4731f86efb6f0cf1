/*
 * Handles the reply to the rating feedback request made by RatingDialogFragment. Whether the
 * server succeeds, rejects or cannot be reached, it shows a matching toast and then dismisses the
 * dialog. Both steps run only while the fragment is still added.
 */
package app.notification;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.valrino.sloth_stickersapp.R;

import model.ApiResult;

import toast.ToastUtils;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

class FeedbackCallback implements Callback<ApiResult> {
    final RatingDialogFragment fragment;

    FeedbackCallback(RatingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(@NonNull Call<ApiResult> call, @NonNull Response<ApiResult> response) {
        Toast toast;
        // Any non-2xx reply lands in the error branch. The isAdded checks matter because
        // requireActivity and getResources throw once the fragment is detached.
        if (response.isSuccessful()) {
            if (fragment.isAdded()) {
                toast = ToastUtils.showSuccess(fragment.requireActivity().getApplicationContext(), fragment.getResources().getString(R.string.message_sended), Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (fragment.isAdded()) {
            toast = ToastUtils.showError(fragment.requireActivity().getApplicationContext(), fragment.getString(R.string.error_server), Toast.LENGTH_SHORT);
            toast.show();
        }
        // Dismisses on every outcome while the dialog is still shown, even after the activity
        // saved its state; a detached fragment has nothing left to dismiss.
        if (fragment.isAdded()) {
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onFailure(@NonNull Call<ApiResult> call, @NonNull Throwable t) {
        // A network or conversion failure gets the same server-error toast as a rejected reply,
        // and the dialog is then dismissed.
        if (fragment.isAdded()) {
            ToastUtils.showError(fragment.requireActivity().getApplicationContext(), fragment.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            fragment.dismissAllowingStateLoss();
        }
    }
}
