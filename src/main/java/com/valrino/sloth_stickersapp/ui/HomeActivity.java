/*
 * Runs the app's main screen: four fragments in a pager switched only through a bubble bar, a
 * navigation drawer, a floating button that opens upload or login, a toolbar search, and a
 * subscription purchase. Login and subscription state is read each time from string flags kept by
 * PreferenceHelper ("LOGGED", "SUBSCRIBED", "NOT_RATE_APP"), and the billing success callback
 * writes "SUBSCRIBED". onCreate wires the views, billing, topic subscription, pack migration and a
 * reusable exit dialog, and onResume then rebuilds the drawer menu and header from the session.
 * The back button and the drawer's exit item share one exit path: a rating dialog in exit mode
 * unless the user has opted out of rating, otherwise the exit dialog, which a subscriber skips.
 */
package com.valrino.sloth_stickersapp.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.gauravk.bubblenavigation.BubbleNavigationConstraintView;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.valrino.sloth_stickersapp.R;
import com.valrino.sloth_stickersapp.ui.views.ScrollHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import app.screens.CategoriesFragment;
import app.screens.FavoritesFragment;
import app.screens.HomeFragment;
import app.screens.PopularFragment;
import app.sticker.PackMigrator;
import prefs.PreferenceHelper;
import toast.ToastUtils;
import billing.BillingHelper;
import billing.BillingListener;
import billing.BillingProduct;
import billing.SkuDetailsListener;
import app.notification.NotificationPermissionSheet;
import app.notification.RatingDialogFragment;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, RatingDialogFragment.RatingDismissListener {
    private FloatingActionButton fabAction;
    private ViewPager2 viewPager;
    private NavigationView navigationView;
    private TextView nameTextView;
    private TextView userCodeTextView;
    private CircularImageView profileImageView;
    /**
     * Set to true just before a login screen is opened, from the floating button or the drawer,
     * and set back to false in onResume.
     */
    private Boolean openingLogin = false;
    /**
     * A new dialog is built on each showGoProDialog call, and the close and key handlers dismiss
     * whichever one this field holds at that moment.
     */
    private Dialog goProDialog;
    BillingHelper billingHelper;
    /**
     * Shown in the go-pro dialog's price line. It keeps this placeholder until the billing helper
     * reports product details.
     */
    private String price = "Error";

    /**
     * Built once in onCreate and reused on every exit attempt, so the banner ad inside it is
     * requested only once.
     */
    private Dialog exitDialog;

    /**
     * Time in milliseconds of the last search that was actually launched. The submit handler uses
     * it for its cooldown.
     */
    private long lastSearchTime = 0;

    private void subscribeToTopic() {
        FirebaseMessaging.m().F("StickersAppTopic");
    }

    private void setupFab() {
        fabAction.setOnClickListener(this::onFabClicked);
    }

    /**
     * Holds fragment instances that are created up front. createFragment returns the stored
     * instance for a position rather than building a new one, so the order of addFragment calls
     * fixes the page indexes that the bubble bar positions must match.
     */
    static class PagerAdapter extends FragmentStateAdapter {

        private final List<Fragment> fragments;

        public PagerAdapter(FragmentActivity fa) {
            super(fa);
            fragments = new ArrayList<>();
        }

        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }



    }

    /**
     * Called from onCreate after setContentView. The layout must therefore already be inflated, or
     * every findViewById here returns null.
     */
    private void setupViews() {
        navigationView = findViewById(R.id.nav_view);
        fabAction = findViewById(R.id.fab);
        viewPager = findViewById(R.id.vp_horizontal_ntb);
        // Swiping is turned off, so pages change only through the bubble bar calling
        // setCurrentItem.
        viewPager.setUserInputEnabled(false);

        PagerAdapter adapter = new PagerAdapter(this);
        adapter.addFragment(new HomeFragment());
        adapter.addFragment(new PopularFragment());
        adapter.addFragment(new CategoriesFragment());
        adapter.addFragment(new FavoritesFragment());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);

        BubbleNavigationConstraintView bubbleNav = findViewById(R.id.top_navigation_constraint);
        ((CoordinatorLayout.LayoutParams) bubbleNav.getLayoutParams()).setBehavior(new ScrollHandler());
        // Together with the bubble listener below, this keeps the bar and the pager in sync in
        // both directions. A page change from code still highlights the matching bubble.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                bubbleNav.setCurrentActiveItem(position);
            }
        });

        bubbleNav.setNavigationChangeListener(this::onBubbleSelected);



        PreferenceHelper session = new PreferenceHelper(getApplicationContext());

        // These two items are hidden whenever the flag is anything other than "FALSE". That is a
        // different test from isSubscribed, which needs exactly "TRUE". onResume later sets both
        // items again from its own checks.
        if(!session.getString("SUBSCRIBED").equals("FALSE")) navigationView.getMenu().findItem(R.id.nav_go_pro).setVisible(false);
        if(!session.getString("SUBSCRIBED").equals("FALSE")) navigationView.getMenu().findItem(R.id.menu_risk_zone_item).setVisible(false);

        nameTextView = findViewById(R.id.text_view_name_nave_header);
        userCodeTextView = findViewById(R.id.text_view_user_code_header);

        profileImageView = findViewById(R.id.circle_image_view_profile_nav_header);

    }


    /**
     * A user counts as logged in only when the flag is exactly "TRUE"; every other value sends
     * them to the login screen.
     */
    private void onFabClicked(View view) {

        PreferenceHelper session = new PreferenceHelper(getApplicationContext());

        if(session.getString("LOGGED").equals("TRUE")){
            Intent intent = new Intent(getApplicationContext(), UploadActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
        else {
            openingLogin = true;
            Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }

    }

    private void onBubbleSelected(View view, int position) {
        viewPager.setCurrentItem(position, true);
    }

    private void onGoProClicked(View view) {
        startPurchase();
    }


    private void onGoProCloseClicked(View view) {
        goProDialog.dismiss();
    }

    /**
     * Returns true for every key, so the dialog consumes all key events. Only the back key
     * dismisses it; any other key is swallowed and does nothing.
     */
    private boolean onGoProKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goProDialog.dismiss();
        }
        return true;
    }

    private void onExitClicked(View view) {
        finishAfterTransition();
    }

    private void onExitCancelClicked(View view) {
        exitDialog.dismiss();
    }

    /**
     * Must run after exitDialog.setContentView, because the ad view is looked up inside the
     * dialog's layout and would otherwise be null.
     */
    private void loadBannerAd() {
        AdView adView = exitDialog.findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * A subscriber leaves at once with no dialog or ad. Everyone else gets the exit dialog, whose
     * buttons are bound again on each call, which simply replaces the earlier listeners.
     */
    private void showExitDialog() {
        if (isSubscribed()) {
            finishAfterTransition();
        } else {
            Button btnExit = exitDialog.findViewById(R.id.btnExit);
            Button btnCancel = exitDialog.findViewById(R.id.btnCancel);

            btnExit.setOnClickListener(this::onExitClicked);
            btnCancel.setOnClickListener(this::onExitCancelClicked);

            exitDialog.show();
        }
    }

    /**
     * Trims the name, splits it on runs of whitespace and keeps the first piece; "  Ana Maria "
     * gives "Ana". Null and empty input give "", and so does a string of only spaces, because
     * trimming leaves "" and splitting that yields one empty piece.
     */
    public String firstWord(String fullName) {
        if (fullName == null || fullName.isEmpty()) {
            return "";
        }
        String[] parts = fullName.trim().split("\\s+");
        return parts.length > 0 ? parts[0] : fullName;
    }

    /**
     * Does nothing while notifications are enabled, and in that case the counter is left
     * unchanged. Otherwise it shows the sheet when the stored count is 0 or at least 3 and resets
     * the count to 1, and it adds one to the count in every other case. Starting from 0,
     * successive opens store 1, 2, 3, 1, so the sheet appears on the first, fourth, seventh and
     * later such opens.
     */
    public void showRatingPromptIfDue() {
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (enabled) return;

        SharedPreferences sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        int openCount = sharedPreferences.getInt("appOpens", 0);
        @SuppressLint("CommitPrefEdits") SharedPreferences.Editor editor = sharedPreferences.edit();

        if (openCount == 0 || openCount >= 3) {
            NotificationPermissionSheet ratePromptDialog = new NotificationPermissionSheet();
            ratePromptDialog.show(getSupportFragmentManager(), ratePromptDialog.getTag());
            editor.putInt("appOpens", 1);
        } else {
            editor.putInt("appOpens", openCount + 1);
        }
        editor.apply();
    }

    /**
     * A missing or empty code is shown as a dash, giving "User-code: -".
     */
    public String userCodeText(PreferenceHelper session) {
        String codeUser = session.getString("CODE_USER");
        if (codeUser == null || codeUser.equals("")) {
            codeUser = "-";
        }
        return "User-code: " + codeUser;
    }

    /**
     * Registers the single subscription product id, the same one startPurchase launches. Cancel
     * and failure show the same error toast. Success only stores "SUBSCRIBED" as "TRUE"; the
     * drawer's go-pro item reflects this at the next onResume.
     */
    public void setupBilling() {
        final List<String> skuList = new ArrayList<>();
        skuList.add("sln_sticker_subscription");
        billingHelper = new BillingHelper(this, skuList, new BillingListener() {
            @Override
            public void onPurchaseCancelled() {
                ToastUtils.showError(HomeActivity.this, getResources().getString(R.string.buy_premium_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPurchaseFailed() {
                ToastUtils.showError(HomeActivity.this, getResources().getString(R.string.buy_premium_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPurchaseSuccess() {
                PreferenceHelper session = new PreferenceHelper(getApplicationContext());
                session.putString("SUBSCRIBED", "TRUE");
                ToastUtils.showSuccess(HomeActivity.this, getResources().getString(R.string.buy_premium_success), Toast.LENGTH_SHORT).show();
            }
        }, new SkuDetailsListener() {
            @Override
            public void onSkuDetailsLoaded(List<BillingProduct> skuDetailsList) {
                // Only the first product in the list is used, which matches the single id
                // requested above.
                if (skuDetailsList.get(0) != null)
                    price = skuDetailsList.get(0).getPrice();
            }

            @Override
            public void onSkuDetailsError() {
            }
        });
    }

    /**
     * Reads the flag fresh on each call rather than caching it, so it reflects a purchase as soon
     * as the success callback has stored it.
     */
    public boolean isSubscribed() {
        return new PreferenceHelper(getApplicationContext())
                .getString("SUBSCRIBED")
                .equals("TRUE");
    }

    /**
     * Removes every stored user key, including the login flag, and then refreshes the drawer menu
     * and header from what the session now holds. The logout toast is shown in either branch.
     */
    public void logout() {
        PreferenceHelper session = new PreferenceHelper(getApplicationContext());
        session.remove("ID_USER");
        session.remove("SALT_USER");
        session.remove("TOKEN_USER");
        session.remove("NAME_USER");
        session.remove("TYPE_USER");
        session.remove("USERN_USER");
        session.remove("IMAGE_USER");
        session.remove("LOGGED");

        if(session.getString("LOGGED").equals("TRUE")){
            nameTextView.setText(session.getString("NAME_USER"));
            userCodeTextView.setText(userCodeText(session));
            userCodeTextView.setVisibility(View.VISIBLE);
            Picasso.get().load(session.getString("IMAGE_USER"))
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .resize(200, 200)
                    .centerCrop()
                    .into(profileImageView);
        }
        else{
            Menu menu_nav = navigationView.getMenu();
            menu_nav.findItem(R.id.my_profile).setVisible(false);
            menu_nav.findItem(R.id.logout).setVisible(false);
            menu_nav.findItem(R.id.menu_risk_zone_item).setVisible(false);
            menu_nav.findItem(R.id.login).setVisible(true);

            userCodeTextView.setVisibility(View.GONE);
            userCodeTextView.setText("");
            nameTextView.setText(getResources().getString(R.string.please_login));
            Picasso.get().load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .resize(200, 200)
                    .centerCrop()
                    .into(profileImageView);
        }


        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.message_logout), Toast.LENGTH_LONG);
        toast.show();

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_settings) {
            Intent settings = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settings);
            overridePendingTransition(R.anim.enter, R.anim.exit);

        } else if (id == R.id.login) {
            Intent login = new Intent(HomeActivity.this, LoginActivity.class);
            startActivity(login);
            openingLogin = true;

        } else if (id == R.id.nav_help) {
           Intent help = new Intent(getApplicationContext(), SupportActivity.class);
           startActivity(help);
           overridePendingTransition(R.anim.enter, R.anim.exit);

        } else if (id == R.id.nav_policy) {
            Intent privacy = new Intent(getApplicationContext(), PolicyActivity.class);
            startActivity(privacy);
            overridePendingTransition(R.anim.enter, R.anim.exit);


        }  else if (id == R.id.nav_share) {
            // The package name is put into a store details link inside the shared text, and the
            // chooser lets the user pick the app to send it with.
            final String appPackageName = getApplication().getPackageName(); // getPackageName() from Context or Activity object
            final String bodyShare = getResources().getString(R.string.share_app_body, getString(R.string.app_name), "http://play.google.com/store/apps/details?id=" + appPackageName);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, bodyShare);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)));

        }  else if (id == R.id.nav_rate) {
            showRatingDialog(false);

        }  else if (id == R.id.nav_go_pro) {
            showGoProDialog();

        }   else if (id == R.id.nav_exit) {

            // The drawer's exit item follows the same path as the back button: the rating dialog
            // comes first unless the user has already opted out, in which case showExitDialog
            // runs.
            PreferenceHelper session = new PreferenceHelper(getApplicationContext());
            if (session.getString("NOT_RATE_APP").equals("TRUE")){
                showExitDialog();
            }
            else {
                showRatingDialog(true);
            }
        } else if (id == R.id.my_profile) {
            PreferenceHelper session = new PreferenceHelper(getApplicationContext());

            if(session.getString("LOGGED").equals("TRUE")) {
                Intent pr = new Intent(getApplicationContext(), UserActivity.class);
                // When the login flag is "TRUE", the stored user id must be a decimal integer, or
                // parseInt throws NumberFormatException and the tap crashes the activity.
                pr.putExtra("id", Integer.parseInt(session.getString("ID_USER")));
                pr.putExtra("image", session.getString("IMAGE_USER"));
                pr.putExtra("name", session.getString("NAME_USER"));
                startActivity(pr);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                overridePendingTransition(R.anim.enter, R.anim.exit);

            } else {
                Intent login = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(login);
                openingLogin = true;
            }



        } else if (id == R.id.logout) {

            logout();

        } else if (id == R.id.menu_delete_account) {

            Intent dl = new Intent(getApplicationContext(), DeleteAccountActivity.class);
            startActivity(dl);
            overridePendingTransition(R.anim.enter, R.anim.exit);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The price line uses the current price field, so opening this before the product details
     * arrive shows the placeholder text. Tapping the go-pro text starts the purchase flow, and the
     * dialog is left open while it runs.
     */
    public void showGoProDialog() {

        goProDialog = new Dialog(this, R.style.TransparentBottomSheetDialogFragment);
        goProDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        goProDialog.setCancelable(true);
        if (goProDialog.getWindow() != null) {
            goProDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        goProDialog.setCancelable(true);
        goProDialog.setContentView(R.layout.dialog_subscribe);

        TextView goProTextView = goProDialog.findViewById(R.id.text_view_go_pro);
        ImageButton closeButton = goProDialog.findViewById(R.id.close_button_pro);
        goProTextView.setOnClickListener(this::onGoProClicked);
        closeButton.setOnClickListener(this::onGoProCloseClicked);
        goProDialog.setOnKeyListener(this::onGoProKey);
        TextView billingCost = goProDialog.findViewById(R.id.billing_cost_message);
        billingCost.setText(getResources().getString(R.string.price_per_month_home, price));
        goProDialog.show();
    }


    public void showRatingDialog(boolean is_exit) {
        // The dismiss listener is always set, but onDismissed is only called when the notify flag
        // is set. From the rate menu item the flag is false, so the activity stays open.
        RatingDialogFragment ratingDialog = new RatingDialogFragment();
        ratingDialog.setDismissListener(this);
        // In exit mode, completing the dialog leads to onDismissed and so closes this
        // activity.
        ratingDialog.setNotifyOnDismiss(is_exit);
        ratingDialog.show(getSupportFragmentManager(), "ratingDialog");

    }

    /**
     * The order matters here. The drawer listener must be attached before setupViews and the rest,
     * billingHelper must exist before any purchase can start, and exitDialog and its ad are
     * created last but before the user can press back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fabAction = findViewById(R.id.fab);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);


        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // syncState sets the toggle's icon to match the drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Handling back-pressed
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    PreferenceHelper session = new PreferenceHelper(getApplicationContext());
                    if (session.getString("NOT_RATE_APP").equals("TRUE")){
                        showExitDialog();
                    }
                    else {
                        showRatingDialog(true);
                    }

                }
            }
        };

        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

        // Assigned to a local variable; the field of the same name is set later by setupViews, and
        // onResume relies on that field.
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(HomeActivity.this);

        setupViews();
        setupFab();
        setupBilling();
        subscribeToTopic();
        showRatingPromptIfDue();

        PreferenceHelper session = new PreferenceHelper(getApplicationContext());
        // Runs on every creation of this activity with the same session, after billing and topic
        // setup and before the exit dialog is built.
        PackMigrator migrator = new PackMigrator(session);
        migrator.migrate();

        exitDialog = new Dialog(HomeActivity.this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.dialog_exit_banner);


        loadBannerAd();


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);

        // Checked only when the menu is built, so a purchase made while the activity is open does
        // not hide this item until the menu is created again.
        if(isSubscribed()) menu.findItem(R.id.action_go_pro).setVisible(false);

        MenuItem item = menu.findItem(R.id.action_search_home);
        SearchView searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setQueryHint(getResources().getString(R.string.search_query_hint));

            // Removes the default underline background of the search field's input area.
            searchView.findViewById(R.id.search_plate).setBackground(null);
            searchView.setOnQueryTextListener(
                    new SearchView.OnQueryTextListener() {
                        @Override
                        public boolean onQueryTextChange(String newText) {
                            return false;
                        }

                        @Override
                        public boolean onQueryTextSubmit(String query) {
                            // Submits less than one second after the last launched search are
                            // consumed and ignored. For example, a launch at 5000 ms blocks a
                            // submit at 5600 ms, but since that ignored submit does not update the
                            // timestamp, a submit at 6100 ms launches.
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastSearchTime < 1000) { // 1-second cooldown
                                return true; // Ignore the search
                            }
                            lastSearchTime = currentTime;

                            Intent i = new Intent(HomeActivity.this, SearchActivity.class);
                            i.putExtra("query", query);
                            startActivity(i);
                            return true;
                        }
                    });

            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Hide the "Action go pro" item when search is expanded
                    menu.findItem(R.id.action_go_pro).setVisible(false);
                    return true; // Allow the expansion
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Show the "Action go pro" item when search is collapsed
                    menu.findItem(R.id.action_go_pro).setVisible(true);
                    return true; // Allow the collapse
                }
            });
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Even after the dialog is shown, the call still goes on to the superclass, which leaves
        // standard items such as the drawer toggle to the default handling.
        if (item.getItemId() == R.id.action_go_pro) {
            showGoProDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and again on every return to this screen, for example back from login,
     * profile or a purchase. It overrides the visibility set in setupViews and rebuilds the header
     * from the current session.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PreferenceHelper session = new PreferenceHelper(getApplicationContext());



        //Set Profile menu options and set nav header with nickname, user code, and profile photo
        Menu menu = navigationView.getMenu();
        menu.findItem(R.id.nav_go_pro).setVisible(!isSubscribed());
        if(session.getString("LOGGED").equals("TRUE")){
            menu.findItem(R.id.my_profile).setVisible(true);
            menu.findItem(R.id.logout).setVisible(true);
            menu.findItem(R.id.menu_risk_zone_item).setVisible(true);
            menu.findItem(R.id.login).setVisible(false);
            // The header shows only the first word of the stored name, while the profile screen
            // receives the full name.
            nameTextView.setText(firstWord(session.getString("NAME_USER")));
            userCodeTextView.setVisibility(View.VISIBLE);
            userCodeTextView.setText(userCodeText(session));
            // The profile image is loaded from the stored value and cropped to 200 by 200 pixels.
            // Picasso shows the default drawable while it loads and if the load fails.
            RequestCreator p = Picasso.get().load(session.getString("IMAGE_USER"));
            p.placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .resize(200, 200)
                    .centerCrop()
                    .into(profileImageView);
        }
        else{
            menu.findItem(R.id.my_profile).setVisible(false);
            menu.findItem(R.id.logout).setVisible(false);
            menu.findItem(R.id.menu_risk_zone_item).setVisible(false);
            menu.findItem(R.id.login).setVisible(true);
            nameTextView.setText(getResources().getString(R.string.please_login));
            userCodeTextView.setVisibility(View.GONE);
            userCodeTextView.setText("");
            Picasso.get().load(R.drawable.profile)
                    .placeholder(R.drawable.profile)
                    .error(R.drawable.profile)
                    .resize(200, 200)
                    .centerCrop()
                    .into(profileImageView);

        }

        if(openingLogin){
            openingLogin = false;

        }

    }

    /**
     * Needs setupBilling to have run first; it does so in onCreate, so billingHelper is set before
     * any dialog or menu can call this.
     */
    public void startPurchase() {
        billingHelper.launchPurchase("sln_sticker_subscription");
    }

    /**
     * Reached from the rating dialog only in exit mode. It closes the activity with a plain
     * finish, whereas the exit dialog uses finishAfterTransition.
     */
    @Override
    public void onDismissed() {
        finish();
    }
}
