/*
 * Shows a bottom sheet that asks the user to turn on notifications. On API 33 and up, onCreate
 * registers a launcher for POST_NOTIFICATIONS, and the sheet dismisses once the user answers.
 * Below 33 there is no runtime permission, so the activate button opens the app's notification
 * settings and sets awaitingSettingsReturn. A lifecycle observer added in onCreate then dismisses
 * the sheet on the next resume. The close and not-now buttons dismiss at once.
 */
package app.notification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.valrino.sloth_stickersapp.R;

import androidx.activity.result.ActivityResultLauncher;

public class NotificationPermissionSheet extends BottomSheetDialogFragment {
    /**
     * Set only on API 33 and up. It is registered in onCreate because activity-result launchers
     * must be registered before the fragment is created.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    private androidx.lifecycle.DefaultLifecycleObserver lifecycleObserver;
    /**
     * True only between opening the settings screen and the next onResume, which clears it.
     */
    private boolean awaitingSettingsReturn = false;

    @Override
    public int getTheme() {
        return R.style.TransparentBottomSheetDialogFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notif_bottom_sheet, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppCompatDialog dialog = (BottomSheetDialog) getDialog();

        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                // Forces the sheet fully open once the dialog exists, instead of its default
                // collapsed peek height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView notifImage = view.findViewById(R.id.notif_image);
        String imageUrl = getString(R.string.notification_image_url);

        // Glide.with(this) ties the image request to this fragment's lifecycle, so the request
        // stops when the sheet goes away.
        com.bumptech.glide.Glide.with(this).load(imageUrl).into(notifImage);

        view.findViewById(R.id.activate_notifications).setOnClickListener(this::onActivateClick);
        view.findViewById(R.id.close_button).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.not_activate_notifications).setOnClickListener(this::onNotNowClick);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerPermissionLauncher();
        } else {
            initLifecycleObserver();
            // Observing the fragment's own lifecycle lets the sheet see the resume that follows
            // returning from the settings screen.
            getLifecycle().addObserver(lifecycleObserver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null on API 33 and up, where no observer was added.
        if (lifecycleObserver != null) {
            getLifecycle().removeObserver(lifecycleObserver);
        }
    }

    private void initLifecycleObserver() {
        lifecycleObserver = new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner lifecycleOwner) {
                // The flag keeps the sheet's first resume from dismissing it. After the activate
                // tap the flag is true and settings opens, pausing the sheet. The resume on return
                // clears the flag and dismisses.
                if (awaitingSettingsReturn) {
                    awaitingSettingsReturn = false;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        dismiss();
                    }
                }
            }
        };
    }

    private void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.RequestPermission(),
                isGranted -> onPermissionResult(isGranted)
        );
    }

    /**
     * The grant result is ignored: the sheet closes whether the user allowed or denied.
     */
    private void onPermissionResult(Boolean isGranted) {
        dismiss();
    }

    private void onActivateClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permissionLauncher == null) {
                registerPermissionLauncher();
            }
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            // Set before the settings activity starts, so the resume on return finds it true.
            awaitingSettingsReturn = true;
            openNotificationSettings();
        }
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onNotNowClick(View v) {
        dismiss();
    }

    private void openNotificationSettings() {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;

        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // From API 26 the package goes in EXTRA_APP_PACKAGE. The older branch passes the package
        // name and app uid under plain string keys instead.
        if (apiLevel >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireContext().getPackageName());
        } else {
            intent.putExtra("app_package", requireContext().getPackageName());
            intent.putExtra("app_uid", requireContext().getApplicationInfo().uid);
        }
        startActivity(intent);
    }
}
