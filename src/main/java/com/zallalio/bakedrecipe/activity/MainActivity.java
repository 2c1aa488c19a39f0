/*
 * Runs the app's main screen: a four-tab pager (categories, popularity, latest, sharing zone) with
 * a navigation drawer, a floating search bar and a banner ad. onCreate wires the views and reads
 * notification extras from the launching intent. It sets the drawer items from whether a stored
 * USERNAME exists, may show a notification, new-app or rate dialog, and starts background work:
 * token upload, category fetch, package check and store update check. Each onResume re-derives
 * login state; when logged in, queryProfile reads the cached profile from the local database and
 * then always starts QueryProfileTask, which refreshes the profile from the server and writes it
 * back. Worker threads reach the live instance through the static activity field and post view
 * changes with runOnUiThread.
 */
package com.zallalio.bakedrecipe.activity;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.clickforce.ad.AdView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.github.javiersantos.appupdater.AppUpdaterUtils;
import com.github.javiersantos.appupdater.enums.AppUpdaterError;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.github.javiersantos.appupdater.objects.Update;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.fragment.CategoryFragment;
import com.zallalio.bakedrecipe.fragment.LatestFragment;
import com.zallalio.bakedrecipe.fragment.PopularityFragment;
import com.zallalio.bakedrecipe.fragment.SharingZoneFragment;
import com.zallalio.bakedrecipe.io.InternetConnection;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;
import com.zallalio.bakedrecipe.storage.SqlDatabase;
import com.zallalio.bakedrecipe.util.LanguageContextWrapper;
import com.zallalio.bakedrecipe.util.LanguageManager;
import com.zallalio.bakedrecipe.view.CircleImageView;
import com.zallalio.bakedrecipe.view.CustomButtonView;
import com.zallalio.bakedrecipe.view.SlidingTabLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the navigation item listener, the click listener for the header edit icon
 * and the search action listener. Most server calls go through InternetConnection on plain
 * threads; only the server profile fetch uses an AsyncTask, so it can be cancelled.
 */
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener,
        CustomButtonView.OnClickListener, FloatingSearchView.OnQueryChangeListener, FloatingSearchView.OnSearchListener {
    private final int NOTIFICATION_REQUEST_CODE = 99;
    /**
     * Set to the newest instance in onCreate and returned by getInstance; worker threads, dialogs
     * and Glide calls use it as their Context.
     */
    private static MainActivity activity;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private CircleImageView avatar;
    private TextView welcomText;
    private ImageView edit;
    /**
     * True when the stored USERNAME is non-empty; recomputed in onCreate and onResume and checked
     * before the drawer items that need a signed-in user.
     */
    private boolean isLogin;
    /**
     * Category list whose index 0 is a synthetic "All" entry with id 0, rebuilt by queryData from
     * the server reply.
     */
    private JSONArray jsonArray;
    private JSONObject categoryJsonObject;
    private CategoryFragment categoryFragment;
    private PopularityFragment popularityFragment;
    private LatestFragment latestFragment;
    private SharingZoneFragment sharingZoneFragment;
    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;
    private int cardWidth;
    private int categoryId;
    private AdView ad;
    /**
     * Server lastModified stamp of the profile, used as the Glide cache signature so a changed
     * avatar is fetched again instead of served from cache.
     */
    private String userLastModified;
    /**
     * Time in milliseconds of the last back press made while the drawer was closed; 0 until the
     * first press, so the first press never exits.
     */
    private long back_pressed;
    private String avatarBase64;
    private View loadingView;
    /**
     * Avatar path as stored in the profile; it is appended to the media host when the image is
     * loaded.
     */
    private String avatarPath;
    /**
     * Filled by queryProfile and QueryProfileTask and passed as extras to the listing and wishlist
     * screens; they stay null until a profile load succeeds.
     */
    private String username, name;
    /**
     * Profile values in the fixed order userId, username, email, owner, name, gender, contact,
     * avatarPath; both profile loaders rebuild it whole.
     */
    private String[] profileProp;
    private FloatingSearchView floatingSearchView;
    /**
     * At most one server profile fetch is tracked: queryServerProfile cancels the previous task
     * before starting a new one, and onDestroy cancels the last one.
     */
    private AsyncTask queryProfileAsyncTask;
    private View search, notification;
    /**
     * These four values come from the launching intent's extras and stay null when an extra is
     * absent.
     */
    private String notificationType;
    private String notificationTitle;
    private String notificationMessage;
    private String notificationImage;


    @SuppressLint("NewApi") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity stays in portrait whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // Must be assigned before the preference reads below and before any thread started here,
        // since all of them use the static field rather than this.
        activity = this;

        if (SharedPreferencesStorage.getStringValue(activity, "GENDER").length() > 0) {
            SharedPreferencesStorage.getStringValue(activity, "GENDER").trim().equalsIgnoreCase("M");
        }

        // The banner is made visible only from onAdLoaded; a failed load leaves it as the layout
        // declares it.
        final com.google.android.gms.ads.AdView mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // Starts empty so the field is never null before queryData replaces it on success.
        jsonArray=new JSONArray();

        isLogin = false;
        cardWidth = 0;
        back_pressed = 0;

        // A notification tap supplies these extras; TYPE later picks the reaction: "NOTIFICATION"
        // shows the info dialog, "SHARING" opens the sharing tab, and anything else, or no TYPE,
        // leaves the first tab showing.
        if (getIntent().hasExtra("TYPE")) {
            notificationType = getIntent().getStringExtra("TYPE");
        }

        if (getIntent().hasExtra("TITLE")) {
            notificationTitle = getIntent().getStringExtra("TITLE");
        }

        if (getIntent().hasExtra("MESSAGE")) {
            notificationMessage = getIntent().getStringExtra("MESSAGE");
        }

        if (getIntent().hasExtra("IMAGE_URL")) {
            notificationImage = getIntent().getStringExtra("IMAGE_URL");
        }

        loadingView = findViewById(R.id.loading_view);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The first header view holds the avatar, the welcome text and the edit icon used by the
        // profile code.
        View headerLayout = navigationView.getHeaderView(0); // 0-index header
        avatar = (CircleImageView) headerLayout.findViewById(R.id.avatar);
        welcomText = (TextView) headerLayout.findViewById(R.id.welcome_text);
        edit = (ImageView) headerLayout.findViewById(R.id.edit);
        edit.setOnClickListener(this);

        floatingSearchView = (FloatingSearchView) findViewById(R.id.floating_search_view);
        // Tapping the search bar's menu button opens this drawer.
        floatingSearchView.attachNavigationDrawerToMenuButton(drawer);
        floatingSearchView.setOnSearchListener(this);

        // The fragments are created once and handed out by position from the adapter; queryData
        // pushes categories into categoryFragment directly, so the adapter must return these same
        // instances.
        categoryFragment = new CategoryFragment();
        popularityFragment = new PopularityFragment();
        latestFragment = new LatestFragment();
        sharingZoneFragment = new SharingZoneFragment();

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter is set before the tab layout is attached, because setViewPager reads the
        // page count and titles from it.
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setTextColor(Color.DKGRAY);
        mSlidingTabLayout.setViewPager(mViewPager);
        // Every tab position gets the same colorPrimary indicator; the version check uses
        // ContextCompat on API 23 and above and the older Resources.getColor below that.
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                switch (position){
                    case 0:
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        else
                            return getResources().getColor(R.color.colorPrimary);
                    case 1:
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        else
                            return getResources().getColor(R.color.colorPrimary);
                    case 2:
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        else
                            return getResources().getColor(R.color.colorPrimary);
                    default:
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        else
                            return getResources().getColor(R.color.colorPrimary);
                }
            }

            @Override
            public int getDividerColor(int position) {
                return Color.LTGRAY;
            }

        });

        // Login state depends only on whether the stored USERNAME is non-empty; signing out writes
        // an empty string there.
        if (SharedPreferencesStorage.getStringValue(activity, "USERNAME").length() > 0) {
            isLogin = true;
        } else {
            isLogin = false;
        }

        if (isLogin) {
            navigationView.getMenu().findItem(R.id.menu_sign_in).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_sign_out).setVisible(true);
        } else {
            navigationView.getMenu().findItem(R.id.menu_sign_in).setVisible(true);
            navigationView.getMenu().findItem(R.id.menu_sign_out).setVisible(false);
            welcomText.setText(getResources().getString(R.string.welcome));
            // A signature built from the current time gives Glide a new cache key on each call, so
            // the logo is decoded afresh into the avatar view.
            Glide.with(activity)
                    .load(R.drawable.logo)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis()) + "?"))
                    .centerCrop()
                    .into(avatar);
        }

        // The type is compared ignoring case, so "notification" also shows the dialog; page 3 is
        // the sharing zone in CustomFragmentPagerAdapter.
        if(notificationType != null && notificationType.equalsIgnoreCase("NOTIFICATION")){
            infoNotificationDialog();
        }else{
            if(notificationType != null && notificationType.equalsIgnoreCase("SHARING"))
                mViewPager.setCurrentItem(3);
        }

        // NEW_APP_DATA holds a JSON announcement; either button in its dialog clears it, so it is
        // shown on every launch until one of them is tapped.
        String newAppJsonData = SharedPreferencesStorage.getStringValue(activity, "NEW_APP_DATA");
        if(newAppJsonData.length() > 0)
            newAppNotificationDialog(newAppJsonData);

        // Until IS_RATE is set, each creation below a count of 2 only increments the counter: the
        // first launch goes 0 to 1, the second 1 to 2, and the third finds 2 and shows the dialog.
        // "Not now" resets the count to 0 and restarts the cycle; "Rate" sets IS_RATE and stops
        // it.
        if(!SharedPreferencesStorage.getBooleanValue(activity, "IS_RATE")){
            int count = SharedPreferencesStorage.getIntValue(activity, "RATE_COUNT");
            System.out.println("---rateCount====="+count);
            if(count < 2)
                SharedPreferencesStorage.setIntValue(activity, "RATE_COUNT", count+1);
            else if(count == 2 || count > 2)
                rateAppDialog();
        }

        // The token is uploaded only if the messaging library already has one at this point;
        // nothing here waits for a token to arrive later.
        if(FirebaseInstanceId.getInstance().getToken() != null){
            updateFCMToken(FirebaseInstanceId.getInstance().getToken());
        }

        // Starts a background thread and returns at once; categoryFragment receives the list later
        // on the UI thread.
        queryData();

        checkPackage();

        // Compares the installed version with the store listing page; only a positive result shows
        // the update dialog, failures are ignored, and the try catches errors thrown while
        // building or starting the checker.
        try{
            String packageName = activity.getPackageName();
            new AppUpdaterUtils(activity)
                    .setUpdateFrom(UpdateFrom.GOOGLE_PLAY)
                    .setUpdateXML("https://play.google.com/store/apps/details?id="+packageName+"&hl=en")
                    .withListener(new AppUpdaterUtils.UpdateListener() {
                        @Override
                        public void onSuccess(Update update, Boolean isUpdateAvailable) {
                            if(isUpdateAvailable)
                                updateNewVersionDialog();
                        }
                        @Override
                        public void onFailed(AppUpdaterError error) { }
                    })
                    .start();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Asks the server whether this package is the one it expects. The package id and "android" are
     * sent as a form-style string through basicSendResponse rather than a JSON body. When the
     * reply has isSuccess true, an actualPackageId differing from this package (ignoring case) and
     * a non-empty url, the download dialog is shown on the UI thread. Any failure, parse errors
     * included, is printed and ignored, and the connection is closed in finally once opened.
     */
    private void checkPackage(){
        new Thread(new Runnable() {
            public void run() {
                InternetConnection con = null;
                try {
                    String params = "packageId="+getApplicationContext().getPackageName()+"&os="+"android";

                    con = new InternetConnection("/servlet/AppCheckPackageServlet", 0);
                    byte[] response = con.basicSendResponse(activity, params);
                    String result = new String(response, "UTF-8");

                    boolean isSuccess;
                    JSONObject jsonObject = new JSONObject(result);

                    if (!jsonObject.isNull("isSuccess")) {
                        isSuccess = jsonObject.getBoolean("isSuccess");
                        if(isSuccess){
                            if(!jsonObject.isNull("actualPackageId") && !jsonObject.getString("actualPackageId").equalsIgnoreCase(getApplicationContext().getPackageName())){
                                if(!jsonObject.isNull("url") && jsonObject.getString("url").length() > 0){
                                    final String url = jsonObject.getString("url");
                                    // The dialog is built on the UI thread because this code runs
                                    // on the worker thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            downloadNew(url);
                                        }
                                    });
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * The dialog cannot be cancelled and has only a positive button, so it closes only by
     * dismissing itself and opening the given url with ACTION_VIEW.
     */
    private void downloadNew(final String url){
        try {
            new MaterialStyledDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.download))
                    .setCancelable(false)
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setHeaderDrawable(R.drawable.update_dialog_bg)
                    .setIcon(R.drawable.ic_download)
                    .setDescription(getString(R.string.download_new_message))
                    .withIconAnimation(false)
                    .withDialogAnimation(true)
                    .setPositiveText(getString(R.string.download_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();

                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Update" first tries the market: scheme; if no installed app handles it,
     * ActivityNotFoundException falls back to the https store page. "Later" only dismisses, so the
     * check repeats on the next onCreate.
     */
    private void updateNewVersionDialog(){
        try {
            new MaterialStyledDialog.Builder(MainActivity.this)
                    .setTitle(getString(R.string.update_available_dialog_title))
                    .setCancelable(false)
                    .setStyle(Style.HEADER_WITH_ICON)
                    .setHeaderDrawable(R.drawable.update_dialog_bg)
                    .setIcon(R.drawable.ic_update)
                    .setDescription(getString(R.string.update_available_dialog_message))
                    .withIconAnimation(false)
                    .withDialogAnimation(true)
                    .setPositiveText(getString(R.string.update))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            String packageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeText(getString(R.string.later))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts the messaging token together with the parent_category_id string resource as a JSON
     * body. Errors are only printed, so a failed upload is not retried until the next onCreate
     * with a token available.
     */
    private void updateFCMToken(final String fcmToken){
        new Thread(new Runnable() {
            public void run() {
                InternetConnection con = null;
                try {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("fcmToken", fcmToken);
                    jsObject.put("categoryId", getString(R.string.parent_category_id));

                    con = new InternetConnection("/servlet/AppUpdateFCMServlet", 0);
                    byte[] response = con.sendResponse(activity, jsObject.toString());
                    String result = new String(response, "UTF-8");

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Maps pager positions 0 to 3 onto the preallocated fragments; getCount is 4, so the pager
     * never asks for the default branch. Titles come from getBaseContext, the language-wrapped
     * context set in attachBaseContext, so they follow the stored LANGUAGE.
     */
    class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        CustomFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = categoryFragment;
                    break;
                case 1:
                    fragment = popularityFragment;
                    break;
                case 2:
                    fragment = latestFragment;
                    break;
                case 3:
                    fragment = sharingZoneFragment;
                    break;

                default:
                    fragment = categoryFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = "";
            switch (position) {
                case 0:
                    title = getBaseContext().getString(R.string.category);
                    break;
                case 1:
                    title = getBaseContext().getString(R.string.popularity);
                    break;
                case 2:
                    title = getBaseContext().getString(R.string.latest);
                    break;
                case 3:
                    title = getBaseContext().getString(R.string.sharing_zone);
                    break;

                default:
                    title = "";
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static MainActivity getInstance() {
        return activity;
    }

    /**
     * The LANGUAGE value is read from the unwrapped context before wrapping; every resource this
     * activity loads afterwards, tab titles and dialog strings included, comes from the wrapped
     * context and its chosen language.
     */
    @Override
    protected void attachBaseContext(Context context) {
        String language = SharedPreferencesStorage.getStringValue(context, "LANGUAGE");
        LanguageManager.setLanguage(context, language);
        super.attachBaseContext(LanguageContextWrapper.wrap(context, language));
    }

    /**
     * Cancelling with interrupt means a pending server profile reply goes to onCancelled instead
     * of onPostExecute.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(queryProfileAsyncTask != null)
            queryProfileAsyncTask.cancel(true);
        if(ad != null)
            ad.releaseAd();
    }

    /**
     * Re-runs on every return to the foreground, so a sign-in finished in another activity updates
     * the drawer here. When logged in, queryProfile shows the cached profile and then fetches the
     * server copy. Any exception is printed so that super.onResume and the event logger still run.
     */
    @Override
    public void onResume() {
        try{
            if (SharedPreferencesStorage.getStringValue(activity, "USERNAME").length() > 0) {
                isLogin = true;
            } else {
                isLogin = false;
            }

            if (isLogin) {
                navigationView.getMenu().findItem(R.id.menu_sign_in).setVisible(false);
                navigationView.getMenu().findItem(R.id.menu_sign_out).setVisible(true);
                queryProfile();
            } else {
                navigationView.getMenu().findItem(R.id.menu_sign_in).setVisible(true);
                navigationView.getMenu().findItem(R.id.menu_sign_out).setVisible(false);
                welcomText.setText(getResources().getString(R.string.welcome));
                Glide.with(activity)
                        .load(R.drawable.logo)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis()) + "?"))
                        .centerCrop()
                        .into(avatar);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


        super.onResume();
        // Paired with deactivateApp in onPause so the event logger sees each foreground period.
        AppEventsLogger.activateApp(getApplication());
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getApplication());
    }

    /**
     * Refreshes from the server only, skipping the local database read that queryProfile does
     * first.
     */
    public void checkServer() {
        queryServerProfile();
    }

    /**
     * On a worker thread, loads the profile JSON cached under the stored USERNAME. The display
     * name joins firstName and lastName with a space only when firstName is non-empty: "Ann" and
     * "Lee" give "Ann Lee", while "" and "Lee" give "Lee". A missing key throws JSONException,
     * which is printed and skips the rest. In every case finally starts the server fetch, so the
     * header is refreshed even without a cached profile.
     */
    public void queryProfile() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject profile = new JSONObject(SqlDatabase.queryUserInfo(activity, SharedPreferencesStorage.getStringValue(activity, "USERNAME")));

                    if (profile.length() > 0) {
                        String userId = profile.getString("userId");
                        username = profile.getString("name");
                        String email = profile.getString("email");
                        String owner = profile.getString("userType");
                        name = profile.getString("firstName") ;
                        if(name.length() > 0)
                            name += " ";
                        name += profile.getString("lastName");
                        String gender = profile.getString("gender");
                        String contact = profile.getString("contact");
                        avatarPath = profile.getString("avatar");
                        userLastModified = profile.getString("lastModified");

                        profileProp = new String[]{userId, username, email, owner, name, gender, contact, avatarPath};

                        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~NAME = "+name);

                        // NAME is stored from the "name" key, not from the joined first and last
                        // name shown in the header.
                        SharedPreferencesStorage.setStringValue(activity, "NAME", profile.getString("name"));
                        SharedPreferencesStorage.setStringValue(activity, "AVATAR", avatarPath);
                        SharedPreferencesStorage.setStringValue(activity, "USER_LAST_MODIFIED", profile.getString("lastModified"));
                        SharedPreferencesStorage.setStringValue(activity, "GENDER", gender);

                        // Views are changed only on the UI thread, hence the separate posted
                        // runnables for the text and the image.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                welcomText.setText(getResources().getString(R.string.welcome)+" "+name);
                            }
                        });

                        // A non-empty avatar path loads from the media host with lastModified as
                        // cache signature; an empty path shows the bundled default avatar.
                        if (avatarPath != null && avatarPath.length() > 0) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Glide.with(activity)
                                            .load("http://media.example"+avatarPath)
                                            .signature(new StringSignature(userLastModified))
                                            .centerCrop()
                                            .into(avatar);
                                }
                            });
                        }else{
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Glide.with(activity)
                                            .load(R.drawable.default_avatar)
                                            .centerCrop()
                                            .into(avatar);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    queryServerProfile();
                }
            }
        }).start();
    }

    /**
     * A fresh task is created each time because an AsyncTask instance can execute only once;
     * cancelling the previous one stops an older reply from arriving after a newer one.
     */
    private void queryServerProfile() {
        if (queryProfileAsyncTask != null)
            queryProfileAsyncTask.cancel(true);
        queryProfileAsyncTask = new QueryProfileTask();
        queryProfileAsyncTask.execute();
    }

    /**
     * Requests top-level categories (parentId 0) and prepends a synthetic "All" entry with id 0,
     * so [{id:5},{id:7}] from the server becomes [{id:0,name:All},{id:5},{id:7}]. The list goes to
     * categoryFragment on the UI thread. A reply without isSuccess, or with it false, sends
     * nothing, and the fragment keeps whatever it had.
     */
    private void queryData() {
        new Thread(new Runnable() {
            public void run() {
                InternetConnection con = null;
                try {
                    JSONObject jsObject = new JSONObject();
                    jsObject.put("parentId", 0);

                    con = new InternetConnection("/servlet/AppCategoryServlet", 0);
                    byte[] response = con.sendResponse(activity, jsObject.toString());
                    String result = new String(response, "UTF-8");

                    boolean isSuccess;
                    JSONObject jsonObject = new JSONObject(result);

                    if (!jsonObject.isNull("isSuccess")) {
                        isSuccess = jsonObject.getBoolean("isSuccess");
                        if(isSuccess){
                            // "data" is read as a string and parsed again into a JSONArray.
                            String data = jsonObject.getString("data");
                            jsonArray = new JSONArray(data);
                            JSONObject allItem = new JSONObject();
                            allItem.put("id", 0);
                            allItem.put("name",getString(R.string.all));
                            // JSONArray has no insert-at-front, so a new array is built with "All"
                            // first and each server item copied after it in order.
                            JSONArray tempArray = new JSONArray();
                            tempArray.put(allItem);
                            for(int i=0;i<jsonArray.length();i++){
                                tempArray.put(jsonArray.get(i));
                            }
                            jsonArray=tempArray;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    categoryFragment.setData(jsonArray);
                                }
                            });
                        }
                    }
                } catch (JSONException j) {
                    j.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (con != null) {
                        try {
                            con.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * With the drawer open, back only closes it. Otherwise a second press within 2000 ms finishes
     * the activity: a press at t=10000 shows the toast and records 10000; a press at 11500 passes
     * 12000 > 11500 and exits, while one at 12500 shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        System.out.println("~~~~~~~~~~~~~~~~~~~isShown~"+navigationView.isShown());
        System.out.println("~~~~~~~~~~~~~~~~~~~isActivated~"+navigationView.isActivated());
        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }else{
            System.out.println("--back===");
            if(back_pressed + 2000 > System.currentTimeMillis()){
                activity.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else{
                Toast.makeText(activity, getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
            }
            // Recorded on every press made with the drawer closed, the exiting one included.
            back_pressed = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * My sharing, profile and wishlist need isLogin and otherwise show the sign-in prompt. My
     * sharing and wishlist pass the cached profile fields, which are null if no profile load has
     * finished yet. Sign out asks for confirmation first, share builds an image off the UI thread,
     * and rate opens the store link resource. Whatever the item, the drawer closes and true marks
     * the item as handled.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.menu_my_sharing) {
            if(isLogin){
                Intent intent = new Intent(activity, ListingProductActivity.class);
                intent.putExtra("USERNAME", username);
                intent.putExtra("NAME", name);
                intent.putExtra("AVATAR_PATH", avatarPath);
                intent.putExtra("USER_LAST_MODIFIED", userLastModified);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else{
                loginDialog();
            }
        } else if (id == R.id.menu_profile) {
            if(isLogin){
                startActivity(new Intent(activity, EditProfileActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else{
                loginDialog();
            }
        } else if (id == R.id.menu_wishlist) {
            if(isLogin){
                Intent intent = new Intent(activity, WishlistProductActivity.class);
                intent.putExtra("USERNAME", username);
                intent.putExtra("NAME", name);
                intent.putExtra("AVATAR_PATH", avatarPath);
                intent.putExtra("USER_LAST_MODIFIED", userLastModified);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }else{
                loginDialog();
            }
        } else if (id == R.id.menu_sign_in) {
            startActivity(new Intent(activity, SignInMainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (id == R.id.menu_sign_out) {
            new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.ic_launcher)
                    .setTitle(activity.getString(R.string.app_name))
                    .setMessage(activity.getString(R.string.sign_out_alert_body))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Logs out of Facebook login, initializing the SDK first, then blanks
                            // the stored credentials and profile keys; the empty USERNAME makes
                            // isLogin false on the next check.
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            LoginManager.getInstance().logOut();
                            SharedPreferencesStorage.setStringValue(getApplicationContext(), "USERNAME", "");
                            SharedPreferencesStorage.setStringValue(getApplicationContext(), "PASSWORD", "");
                            SharedPreferencesStorage.setStringValue(getApplicationContext(), "USER_TYPE", "");
                            SharedPreferencesStorage.setStringValue(getApplicationContext(), "SESSION", "");
                            SharedPreferencesStorage.setStringValue(activity, "NAME", "");
                            SharedPreferencesStorage.setStringValue(activity, "AVATAR", "");
                            SharedPreferencesStorage.setStringValue(activity, "USER_LAST_MODIFIED", "");

                            // The splash screen is started from the application context, which
                            // requires NEW_TASK; CLEAR_TASK drops the existing back stack, and
                            // finish closes this activity.
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getApplicationContext().startActivity(intent);

                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                            finish();
                        }

                    })
                    .setNegativeButton(getString(R.string.no), null).show();
        } else if (id == R.id.nav_share) {
            // Runs on a worker thread because Picasso's get() loads the drawable synchronously and
            // refuses to run on the main thread. The feature drawable is written as a quality-100
            // JPEG to cache/images/image.jpg and shared through a FileProvider content URI with a
            // read grant. A half-transparent loading overlay covers the screen meanwhile and is
            // restored and hidden in finally, whether or not sharing worked.
            new Thread(new Runnable() {
                public void run() {
                    FileOutputStream outStream = null;

                    try {
                        activity.runOnUiThread(new Runnable() {
                            @SuppressWarnings("deprecation")
                            public void run() {
                                loadingView.getBackground().setAlpha(80);
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        });

                        String shareBody = getString(R.string.share_message);
                        // mkdirs creates the images folder on first use and does nothing when it
                        // already exists.
                        File root = new File(activity.getCacheDir(), "images");
                        root.mkdirs();
                        outStream = new FileOutputStream(root+"/image.jpg");
                        Bitmap bitmap = Picasso.with(activity).load(R.drawable.feature).get();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                        // Points at the same cache file written above; the authority string must
                        // match the FileProvider declared for the app, or getUriForFile throws and
                        // the catch below only prints it.
                        File imagePath = new File(activity.getCacheDir(), "images");
                        File newFile = new File(imagePath, "image.jpg");
                        Uri contentUri = FileProvider.getUriForFile(activity, "com.zallalio.bakedrecipe.fileprovider", newFile);

                        if (contentUri != null) {
                            final Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Temp permission for receiving app to read this file
                            sharingIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            sharingIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.app_name));
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        activity.runOnUiThread(new Runnable() {
                            @SuppressWarnings("deprecation")
                            public void run() {
                                loadingView.getBackground().setAlpha(255);
                                loadingView.setVisibility(View.GONE);
                            }
                        });

                        if (outStream != null) {
                            try {
                                outStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } else if (id == R.id.nav_rate) {
            // The store link comes from a string resource rather than from the package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.googleplay_app_link))));
        }

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Only the header edit icon is registered with this listener; it closes the drawer and opens
     * the profile editor.
     */
    @Override
    public void onClick(View v) {
        if(v == edit){
            drawer.closeDrawers();
            startActivity(new Intent(activity, EditProfileActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An empty query is ignored. Category id 0 is the same id queryData gives the "All" entry.
     */
    @Override
    public void onSearchAction(String currentQuery) {
        if(currentQuery.length() > 0){
            Intent intent = new Intent(activity, SearchResultActivity.class);
            intent.putExtra("CATEGORY_ID", 0);
            intent.putExtra("SEARCH_KEYWORD", currentQuery);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    /**
     * Fetches the current profile from the server. doInBackground posts an empty JSON body and
     * returns the parsed "data" object, or an empty object when the reply lacks isSuccess or has
     * it false. An exception is recorded in errorMessage, and onPostExecute applies the result
     * only when errorMessage is empty.
     */
    private class QueryProfileTask extends AsyncTask<Object, Void, JSONObject> {
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            // Cleared before each run so onPostExecute checks only this run's error.
            errorMessage = "";
        }

        @Override
        protected JSONObject doInBackground(Object... params) {
            JSONObject jsonObject = new JSONObject();

            try {
                JSONObject jsObject = new JSONObject();
                InternetConnection con = new InternetConnection("/servlet/AppQueryProfileServlet", 0);
                byte[] response = con.sendResponse(activity, jsObject.toString());
                con.disconnect();
                String result = new String(response, "UTF-8");

                JSONObject responseJson = new JSONObject(result);
                if (!responseJson.isNull("isSuccess")) {
                    boolean isSuccess = responseJson.getBoolean("isSuccess");
                    if(isSuccess){
                        String data = responseJson.getString("data");
                        jsonObject = new JSONObject(data);
                    }
                }
            } catch (Exception e) {
                // toString, unlike getMessage, is never null or empty.
                errorMessage = e.toString();
            }

            // When isSuccess is false the empty object comes back with no error; in onPostExecute
            // the first getString then throws, is printed, and no profile field changes.
            return jsonObject;
        }

        @Override
        protected void onCancelled(JSONObject result) {
            // Only logs; after cancel(true) this runs instead of onPostExecute, so a cancelled
            // reply never touches views or storage.
            Log.d("onCancelled", "");
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(JSONObject result) {
            if (errorMessage.length() <= 0) {
                try {
                    String userId = result.getString("userId");
                    username = result.getString("name");
                    String email = result.getString("email");
                    String owner = result.getString("userType");
                    // name takes the server's "name" field, not the joined first and last name
                    // that queryProfile builds, so the header text can change once this reply
                    // arrives.
                    name = result.getString("name");
                    String gender = result.getString("gender");
                    String contact = result.getString("contact");
                    avatarPath = result.getString("avatar");
                    userLastModified = result.getString("lastModified");

                    SharedPreferencesStorage.setStringValue(activity, "NAME", result.getString("name"));
                    SharedPreferencesStorage.setStringValue(activity, "AVATAR", avatarPath);
                    SharedPreferencesStorage.setStringValue(activity, "USER_LAST_MODIFIED", result.getString("lastModified"));

                    profileProp = new String[]{userId, username, email, owner, name, gender, contact, avatarPath};
                    welcomText.setText(getResources().getString(R.string.welcome)+" "+name);

                    Glide.with(activity)
                            .load("http://media.example"+result.getString("avatar"))
                            .signature(new StringSignature(result.getString("lastModified")))
                            .centerCrop()
                            .into(avatar);

                    // The raw reply is saved under the username, so the next queryProfile reads
                    // this copy from the local database.
                    SqlDatabase.saveUserInfo(getApplicationContext(), username, result.toString());

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }

    }

    /**
     * The builder's positive listener is left empty and the real handler is attached after show(),
     * because getButton returns the button only once the dialog is shown. The replacement opens
     * the sign-in screen and then dismisses; the negative button cancels.
     */
    private void loginDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setTitle(activity.getString(R.string.app_name));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.please_sign_in_to_continue));
        builder.setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        builder.setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        final android.app.AlertDialog dialog = builder.create();
        dialog.show();

        Button btn = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(activity, SignInMainActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                dialog.dismiss();
            }
        });
    }

    /**
     * Non-cancelable dialog built from the custom notification layout. The cancel button is
     * hidden, so OK is the only way out. Title and message come from the intent extras, which may
     * be null; the image is loaded from the media host only when a non-empty path was given.
     */
    private void infoNotificationDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.MyDialogTheme);
        builder.setCancelable(false);

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.notification_dialog, null);
        builder.setView(v);
        ImageView notificationImg = (ImageView) v.findViewById(R.id.notification_img);
        TextView title = (TextView) v.findViewById(R.id.notification_title);
        TextView message = (TextView) v.findViewById(R.id.notification_message);
        final TextView positiveTxt = (TextView) v.findViewById(R.id.positive_txt);
        View positiveBtn = v.findViewById(R.id.notification_btn);
        View cancelBtn = v.findViewById(R.id.cancel_btn);

        cancelBtn.setVisibility(View.GONE);

        title.setText(notificationTitle);
        message.setText(notificationMessage);
        positiveTxt.setText(getString(R.string.ok));

        if(notificationImage != null && notificationImage.length() > 0){
            notificationImg.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load("http://media.example"+notificationImage)
                    .centerCrop()
                    .into(notificationImg);
        }else{
            notificationImg.setVisibility(View.GONE);
        }


        final android.app.AlertDialog dialog = builder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Shows the stored new-app announcement with title, message, optional image and link. Both
     * buttons clear NEW_APP_DATA before dismissing, and Download still clears it when opening the
     * link fails. A missing title or message throws before the dialog is built; the catch prints
     * it and the stored data stays, so the same attempt repeats on the next launch.
     */
    private void newAppNotificationDialog(final String jsonString) {
        try {
            final JSONObject jsonObject = new JSONObject(jsonString);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity, R.style.MyDialogTheme);
            builder.setCancelable(false);


            LayoutInflater inflater = activity.getLayoutInflater();
            View v = inflater.inflate(R.layout.notification_dialog, null);
            builder.setView(v);
            ImageView notificationImg = (ImageView) v.findViewById(R.id.notification_img);
            TextView title = (TextView) v.findViewById(R.id.notification_title);
            TextView message = (TextView) v.findViewById(R.id.notification_message);
            TextView positiveTxt = (TextView) v.findViewById(R.id.positive_txt);
            TextView negativeTxt = (TextView) v.findViewById(R.id.negative_txt);
            View positiveBtn = v.findViewById(R.id.notification_btn);
            View cancelBtn = v.findViewById(R.id.cancel_btn);

            String imageUrl = "";
            // A null or absent image leaves imageUrl empty, which hides the image view below.
            if(!jsonObject.isNull("image"))
                imageUrl = jsonObject.getString("image");

            title.setText(jsonObject.getString("title"));
            message.setText(jsonObject.getString("message"));
            positiveTxt.setText(getString(R.string.download));
            negativeTxt.setText(getString(R.string.later));

            if(imageUrl != null && imageUrl.length() > 0){
                notificationImg.setVisibility(View.VISIBLE);
                Glide.with(activity)
                        .load("http://media.example"+imageUrl)
                        .centerCrop()
                        .into(notificationImg);
            }else{
                notificationImg.setVisibility(View.GONE);
            }

            final android.app.AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.show();

            positiveBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(jsonObject.getString("link"))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SharedPreferencesStorage.setStringValue(activity, "NEW_APP_DATA", "");
                    dialog.dismiss();
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferencesStorage.setStringValue(activity, "NEW_APP_DATA", "");
                    dialog.dismiss();
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rating sets IS_RATE before opening the store, so the prompt stops for good even if no store
     * app or browser can open the link; the market: scheme is tried first with the https page as
     * fallback. "Not now" resets RATE_COUNT to 0.
     */
    private void rateAppDialog(){
        new MaterialStyledDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setCancelable(false)
                .setStyle(Style.HEADER_WITH_ICON)
                .setHeaderDrawable(R.drawable.rating_dialog_bg)
                .setIcon(R.drawable.ic_rate_big)
                .setDescription(getString(R.string.would_you_like_to_leave_your_feedback_on_google_play))
                .withIconAnimation(false)
                .withDialogAnimation(true)
                .setPositiveText(getString(R.string.rating))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferencesStorage.setBooleanValue(activity, "IS_RATE", true);
                        dialog.dismiss();

                        String packageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                    }
                })
                .setNegativeText(getString(R.string.not_now))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferencesStorage.setIntValue(activity, "RATE_COUNT", 0);
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Only ACTION_SEARCH intents are handled; their SearchManager.QUERY text goes to doSearch, and
     * any other action is ignored.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        }
    }

    /**
     * Opens search results with the same extras as onSearchAction but does not skip an empty
     * keyword.
     */
    private void doSearch(String searchKeyword) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("CATEGORY_ID", 0);
        intent.putExtra("SEARCH_KEYWORD", searchKeyword);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onSearchTextChanged(String oldQuery, String newQuery) {

    }

    @Override
    public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

    }
}
