/*
 * Runs the home screen: a toolbar whose home button opens a navigation drawer, a bottom navigation
 * bar, a tab strip kept in step with a view pager of fragments, and a category list fragment.
 * onCreate looks up the views first, then initActivity binds the drawer header views, and only
 * after that can setUserDetails fill them from the current Firebase user. The login dialog starts
 * Google, Facebook or phone sign-in through AuthenticationClass, and the results come back through
 * onActivityResult. On start it also checks the Play store for a flexible update. A click on a
 * Firebase in-app message that carries a category and subCategory opens the matching e-card list.
 */
package com.raldarix.hinduweddinginvitation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raldarix.hinduweddinginvitation.MainActivityNavDrawer.AboutUs;
import com.raldarix.hinduweddinginvitation.MainActivityNavDrawer.PrivacyPolicy;
import com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities.WeddingInvitationDraft;
import com.raldarix.hinduweddinginvitation.WeddingSection.NavBarActivities.WeddingWishlistActivity;
import com.raldarix.hinduweddinginvitation.WeddingSection.Orders.MyWeddingCardOrders;
import com.raldarix.hinduweddinginvitation.WeddingSection.WeddingHomeFragmentPagerAdapter;
import com.raldarix.hinduweddinginvitation.cards.CategoryListFragment;
import com.raldarix.hinduweddinginvitation.cards.ecards.EcardsListView;
import com.raldarix.hinduweddinginvitation.utils.AuthenticationClass;
import com.raldarix.hinduweddinginvitation.utils.ImportantMethods;
import com.facebook.CallbackManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    public static Uri uriUserSong;
    public static String songName;
    public static String songUrl;
    /**
     * Request code that onActivityResult compares against to hand a Google sign-in result to
     * AuthenticationClass.
     */
    static final int GOOGLE_SIGN_IN = 123;
    public static boolean liveMode = true;
    public static String language = "en";
    /**
     * Request code passed to the Play update flow. onActivityResult has no branch for it.
     */
    private final int MY_REQUEST_CODE = 1;
    BottomNavigationView bottomNavigationView;
    public Dialog myDialog;
    public DrawerLayout drawerLayout;
    NavigationView navigationView;
    WeddingHomeFragmentPagerAdapter fragmentPagerAdapter;
    LinearLayout navLinearLayout;
    Button navDrawerLogin;
    View header;
    FirebaseAuth mAuth;
    CallbackManager mCallBackManager;
    Toolbar toolbarMainActivity;
    ImageView toolbarMainActivityImage;
    TextView toolbarMainActivityTextView;
    TabItem weddingCardTabItem;
    TabItem weddingVideoTabItem;
    ViewPager viewPagerForFragment;
    TabLayout tabLayout;
    private TextView userEmail;
    private FirebaseAuth firebaseAuth;
    private CategoryListFragment categoryListFragment;
    private ImageView userImage;
    private TextView userName;
    /**
     * Kept in one final field so onDestroy removes the same instance that initActivity registered.
     */
    private final MyClickListener myClickListener = new MyClickListener();


    /**
     * Sets the JVM default locale and updates this activity's resource configuration, so later
     * resource lookups resolve in languageCode. Views already inflated keep their text until they
     * are recreated.
     */
    public static void setLocale(Activity activity, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbarMainActivity = findViewById(R.id.toolbar);
        toolbarMainActivityImage = findViewById(R.id.main_activity_toolbar_image_view);
        toolbarMainActivityTextView = findViewById(R.id.main_activity_toolbar_text_view);
        viewPagerForFragment = findViewById(R.id.viewPagerMainActivity);
        tabLayout = findViewById(R.id.tabLayoutMainActivity);
        // Needs toolbarMainActivity, so it must run after the findViewById calls above it.
        setupToolbar();

        myDialog = new Dialog(this);
        navigationView = findViewById(R.id.navigation);
        header = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);

        bottomNavigationView = findViewById(R.id.main_activity_bottom_navigation);
        // The activity handles both the drawer and the bottom bar, so one onNavigationItemSelected
        // serves items from both menus.
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // A null tint list stops the bottom bar from recoloring the icons, so they show their own
        // drawable colors.
        bottomNavigationView.setItemIconTintList(null);

        mAuth = FirebaseAuth.getInstance();

        // Must come before setUserDetails, which writes into the header views that initActivity
        // looks up.
        initActivity();
        setUserDetails(mAuth.getCurrentUser());
        checkUpdates();

        // Adds the video tab in code with a custom view, on top of any tabs declared in the
        // layout.
        TabLayout.Tab tab = tabLayout.newTab();
        View view = LayoutInflater.from(this).inflate(R.layout.wedding_video_tab_layout_custom_view, null);
        TextView tv = view.findViewById(R.id.tab_label);
        tv.setText("WEDDING VIDEO");

        tab.setCustomView(view);
        tabLayout.addTab(tab);

        // Created after the video tab is added, so the page count from getTabCount includes it. If
        // the tab were added later, the pager would have one page fewer than the strip has tabs.
        fragmentPagerAdapter = new WeddingHomeFragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, tabLayout.getTabCount());
        viewPagerForFragment.setAdapter(fragmentPagerAdapter);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab taps move the pager here, and the page change listener below moves the
                // selected tab when the user swipes. Together they keep both views in step in
                // either direction.
                viewPagerForFragment.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPagerForFragment.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.this);
        mFirebaseAnalytics.logEvent("main_activity_screen", null);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbarMainActivity);
        // Throws at once if the action bar were not set, instead of failing later on the second
        // call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override

    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

        // Ids from both the drawer menu and the bottom bar arrive here. An id with no case falls
        // through to close the drawer and still returns true, which marks the item as selected.
        switch (menuItem.getItemId()) {
            case R.id.navigation_draft:
                startActivity(new Intent(MainActivity.this, WeddingInvitationDraft.class));
                break;
            case R.id.navigation_logout:
                logoutUser();
                break;
            case R.id.navigation_wishlist:
                startActivity(new Intent(MainActivity.this, WeddingWishlistActivity.class));
                break;
            case R.id.navigation_privacy_policy1:
                startActivity(new Intent(MainActivity.this, PrivacyPolicy.class));
                break;
            case R.id.navigation_about_us:
                startActivity(new Intent(MainActivity.this, AboutUs.class));
                break;
            case R.id.navigation_feedback:
                ImportantMethods.callFeedBack(MainActivity.this);
                break;
            case R.id.navigation_my_orders:
                // Uses firebaseAuth, which is only assigned in initActivity. A signed-out user
                // gets a prompt whose Login button opens the same sign-in dialog as the drawer
                // header button.
                if (this.firebaseAuth.getCurrentUser() != null)
                    startActivity(new Intent(MainActivity.this, MyWeddingCardOrders.class));
                else
                    new AlertDialog.Builder(this)
                            .setTitle("Alert! ")
                            .setMessage("Please login to continue")
                            .setPositiveButton("Login", (dialog, which) -> createAlertForLogin())
                            .setNegativeButton("cancel", null)
                            .show();
                break;
        }
        // Runs for every item, including bottom bar items when the drawer is already closed.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void initActivity() {
        drawerLayout = findViewById(R.id.drawer_layout);
        userName = header.findViewById(R.id.user_name);
        userEmail = header.findViewById(R.id.user_email);
        userImage = header.findViewById(R.id.user_image);
        navLinearLayout = header.findViewById(R.id.linearlayout_login_main_navdrawer);
        navDrawerLogin = header.findViewById(R.id.login_navdrawer_button);
        // Kept in a field so onCardClick can delegate card clicks to this fragment.
        categoryListFragment = new CategoryListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.main_activity_category_list_container, categoryListFragment).commit();
        // Registered for the activity's lifetime and removed in onDestroy.
        FirebaseInAppMessaging.getInstance().addClickListener(myClickListener);

        navDrawerLogin.setOnClickListener(v -> createAlertForLogin());
        // A transparent scrim leaves the content behind the open drawer undimmed.
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Syncs the toggle's indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
        firebaseAuth = FirebaseAuth.getInstance();

        toolbarMainActivityTextView.setVisibility(View.VISIBLE);
        toolbarMainActivityImage.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        FirebaseInAppMessaging.getInstance().removeClickListener(myClickListener);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button set up in setupToolbar opens the drawer on the start side. The call then
        // still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null user shows only the login button. A signed-in user sees the photo, name and email
     * instead, and a missing display name is replaced by a fixed label. The photo is loaded only
     * when a URL exists, so the image view otherwise keeps its previous content.
     */
    public void setUserDetails(FirebaseUser user) {
        if (user != null) {

            if (user.getPhotoUrl() != null) {
                Picasso.get().load(user.getPhotoUrl()).into(userImage);
            }
            if (user.getDisplayName() == null) {
                userName.setText("Raldarix User");
            } else {
                userName.setText(user.getDisplayName());
            }
            userEmail.setText(user.getEmail());
            navDrawerLogin.setVisibility(View.GONE);
            userImage.setVisibility(View.VISIBLE);
            navLinearLayout.setVisibility(View.VISIBLE);
        } else {
            navDrawerLogin.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.GONE);
            navLinearLayout.setVisibility(View.GONE);
        }
    }

    private void logoutUser() {
        // On sign-out it applies the same visibility as the null-user branch of setUserDetails.
        // Signing out when no user is present only shows a toast.
        if (firebaseAuth.getCurrentUser() != null) {
            Toast.makeText(MainActivity.this, "Logging out", Toast.LENGTH_LONG).show();
            firebaseAuth.signOut();
            userImage.setVisibility(View.GONE);
            navLinearLayout.setVisibility(View.GONE);
            navDrawerLogin.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(MainActivity.this, "Not logged in", Toast.LENGTH_LONG).show();
        }
    }


    public void onCardClick(View view) {
        // Passes the clicked view and this activity to the category fragment, which decides what
        // the click opens.
        categoryListFragment.onCardClick(view, this);
    }

    @Override
    public void onBackPressed() {
        // Pops one framework back stack entry if any exist. Otherwise it falls back to the default
        // back behavior.
        if (this.getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }


    //onclick navdrawer button, and any time if login request comes
    public void createAlertForLogin() {
        // The dialog content and click listeners are set again on each call, so every call rebinds
        // the three sign-in buttons.
        myDialog.setContentView(R.layout.login_popup);
        myDialog.findViewById(R.id.google_login_popup_button).setOnClickListener(v -> {
            new AuthenticationClass().authenticateGoogle(MainActivity.this);
        });
        myDialog.findViewById(R.id.fb_login_popup_button).setOnClickListener(v -> {
            // A new CallbackManager is created for each Facebook attempt and stored in the field
            // so onActivityResult can forward the result to it.
            mCallBackManager = CallbackManager.Factory.create();
            new AuthenticationClass().authenticateFacebook(MainActivity.this, mCallBackManager);
        });
        myDialog.findViewById(R.id.verification_login_button).setOnClickListener(v -> {
            new AuthenticationClass().authenticatePhoneNumber(MainActivity.this);
        });
        myDialog.show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager once one exists. The manager itself ignores
        // request codes that are not its own.
        if (mCallBackManager != null)
            mCallBackManager.onActivityResult(requestCode, resultCode, data);

        // Only results tagged with GOOGLE_SIGN_IN go to the Google handler.
        if (requestCode == GOOGLE_SIGN_IN) {
            new AuthenticationClass().mActivityResult(requestCode, data, MainActivity.this);
        }
    }

    private void checkUpdates() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Runs asynchronously once the Play update info arrives. The flow starts only when an
        // update is available and the flexible type is allowed, so it does nothing on devices
        // without an update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, MY_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Opens EcardsListView only when the message's custom data has both a "category" and a
     * "subCategory" key. If either is missing, the click does nothing here.
     */
    public class MyClickListener implements FirebaseInAppMessagingClickListener {
        @Override
        public void messageClicked(InAppMessage inAppMessage, Action action) {

            action.getActionUrl();
            inAppMessage.getCampaignMetadata();
            Map<String, String> payloadMap = inAppMessage.getData();
            String category = payloadMap.get("category");
            String subCategory = payloadMap.get("subCategory");
            if (category != null && subCategory != null) {
                Intent intent = new Intent(MainActivity.this, EcardsListView.class);
                intent.putExtra("category", category);
                intent.putExtra("subCategory", subCategory);
                startActivity(intent);
            }
        }
    }
}
