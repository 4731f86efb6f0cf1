/*
 * Settings screen: it shows and clears the cache size, stores the notification switch in
 * preferences, shows the app version and opens the policy and support screens. It also shows a
 * privacy-options row when the consent manager says one is required. onCreate reads that
 * requirement before initViews and setupListeners, because both use it to decide whether the row
 * is visible and whether it gets a click listener. The static helpers walk the internal and
 * external cache directories, calculateSize summing file lengths and deleteRecursively deleting
 * them.
 */
package com.valrino.sloth_stickersapp.ui;

import app.sticker.ConsentManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.valrino.sloth_stickersapp.R;

import com.google.android.ump.FormError;

import prefs.PreferenceHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Objects;

public class SettingsActivity extends AppCompatActivity {
    private LinearLayout clearCacheLayout;
    private TextView cacheSizeText;
    private SwitchCompat notificationSwitch;
    private TextView versionText;
    private LinearLayout policyPrivacyLayout;
    private LinearLayout contactUsLayout;
    private LinearLayout privacyOptionsLayout;
    private PreferenceHelper preferences;
    private ConsentManager consentManager;
    /**
     * Read once in onCreate; a false value hides the privacy-options row and leaves it without a
     * listener.
     */
    boolean isPrivacyOptionsRequired;

    /**
     * Deletes both cache directories, the directories themselves included. Any exception is
     * swallowed, and if deleting the internal cache throws, the external one is not attempted.
     */
    public static void clearCache(Context context) {
        try {
            deleteRecursively(context.getCacheDir());
            deleteRecursively(context.getExternalCacheDir());
        } catch (Exception e) {}
    }

    /**
     * Works depth-first: children are deleted before their directory, and the first child that
     * fails stops the walk and returns false with the remaining entries left in place. A null
     * file, or a path that is neither a file nor a directory, returns false.
     */
    public static boolean deleteRecursively(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            if (children != null) {
                for (String name: children) {
                    File f = new File(file, name);
                    if (!deleteRecursively(f)) {
                        return false;
                    }
                }
            }
            return file.delete();
        } else if(file != null && file.isFile()){
            return file.delete();
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.preferences = new PreferenceHelper(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.action_settings));
        // The toolbar becomes the action bar, so the up arrow is enabled again on the new bar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // setup consent manager
        consentManager = ConsentManager.getInstance(getApplicationContext());
        // Must come before initViews and setupListeners, which both read this flag.
        isPrivacyOptionsRequired = consentManager.isPrivacyOptionsRequired();

        initViews();
        loadSettings();
        setupListeners();

        // Any failure while measuring is ignored, leaving the cache label as the layout defines
        // it.
        try {
            updateCacheSize();
        } catch (Exception ignored) {}
    }

    private void setupListeners(){
        clearCacheLayout.setOnClickListener(this::onClearCacheClick);
        notificationSwitch.setOnCheckedChangeListener(this::onNotificationToggled);
        policyPrivacyLayout.setOnClickListener(this::onPolicyClick);
        contactUsLayout.setOnClickListener(this::onContactClick);
        if(isPrivacyOptionsRequired) {
            privacyOptionsLayout.setOnClickListener(this::onPrivacyOptionsClick);
        }
    }

    private void initViews(){

        clearCacheLayout = findViewById(R.id.linear_layout_clea_cache);
        cacheSizeText = findViewById(R.id.text_view_cache_value);

        notificationSwitch = findViewById(R.id.switch_button_notification);

        versionText = findViewById(R.id.text_view_version);

        policyPrivacyLayout = findViewById(R.id.linearLayout_policy_privacy);
        contactUsLayout = findViewById(R.id.linearLayout_contact_us);
        privacyOptionsLayout = findViewById(R.id.linearLayout_privacy_options);
        privacyOptionsLayout.setVisibility(isPrivacyOptionsRequired ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void updateCacheSize(){
        // calculateSize throws when a directory cannot be listed; the callers catch that.
        long cacheSizeInBytes = calculateSize(getCacheDir());
        // The total covers both the internal and the external cache, and clearCache empties both.
        cacheSizeInBytes += calculateSize(getExternalCacheDir());
        cacheSizeText.setText(getResources().getString(R.string.label_cache) + formatFileSize(cacheSizeInBytes));
    }

    private void onClearCacheClick(View view){
        try {
            clearCache(getApplicationContext());
            // Measures again after clearing so the label shows what is left; an exception ends
            // this silently.
            updateCacheSize();
        } catch (Exception ignored) {}
    }

    /**
     * The setting is stored as the string "true" or "false", which loadSettings compares against.
     */
    private void onNotificationToggled(CompoundButton buttonView, boolean isChecked){
        if(isChecked) {
            preferences.putString("notifications", "true");
        }
        else{
            preferences.putString("notifications", "false");
        }
    }

    private void onPolicyClick(View view){
        Intent policyIntent = new Intent(getApplicationContext(), PolicyActivity.class);
        startActivity(policyIntent);
        this.overridePendingTransition(R.anim.enter,R.anim.exit);
    }

    private void onContactClick(View view){
        Intent contactIntent = new Intent(getApplicationContext(), SupportActivity.class);
        startActivity(contactIntent);
        this.overridePendingTransition(R.anim.enter,R.anim.exit);
    }

    /**
     * Callback for the privacy-options form; the form error is not used.
     */
    private static void onConsentInfoUpdated(FormError consentError) {
    }

    /**
     * Only reachable when privacy options are required, since the listener is attached only then.
     */
    private void onPrivacyOptionsClick(View view){
        consentManager.showPrivacyOptionsForm(this, SettingsActivity::onConsentInfoUpdated);
    }

    /**
     * The unit index is the whole number of base-1024 powers in size. For example, 1536 gives
     * log1024 ≈ 1.06, so index 1 and 1536/1024 = "1.5 kB", while 1023 gives index 0 and "1,023
     * Bytes". Zero or negative sizes return "0 Bytes" before any logarithm is taken.
     */
    public static String formatFileSize(long size) {
        if(size <= 0) return "0 Bytes";
        final String[] units = new String[] { "Bytes", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    private void loadSettings(){


        String notifications = preferences.getString("notifications");
        // Any value other than exactly "false" checks the switch.
        if(notifications.equals("false")){
            notificationSwitch.setChecked(false);
        } else{
            notificationSwitch.setChecked(true);
        }

        try {
            // If the package lookup fails, the stack trace is printed and the version text keeps
            // its layout value.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            String version = packageInfo.versionName;
            versionText.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively adds the length of every regular file below the directory. requireNonNull throws
     * a NullPointerException when the directory cannot be listed, and a null directory throws as
     * well.
     */
    public long calculateSize(File directory) {
        long length = 0;
        File[] files;
        files = directory.listFiles();
        Objects.requireNonNull(files);
        for(File file : files){
            if(file != null && file.isDirectory()){
                length += calculateSize(file);
            } else if(file != null && file.isFile()){
                length += file.length();
            }
        }
        return length;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the slide animation.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like back with the slide animation, and the event is reported as
        // handled.
        if(item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            this.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
