/*
 * Shows one recipe product from a JSON string passed in the launching intent, with a toolbar
 * title, a banner ad, a keep-screen-on switch and a two-page tab pager holding an information
 * fragment and a comment fragment. One JSONObject is shared by the pager adapter, the fragments
 * and the result sent back. Editing replaces it from the edit screen's result, updateComment
 * merges a new comment count into it, and a confirmed delete marks it with status -99. The home
 * button, back on the first page and a successful delete all finish through killActivity, which
 * returns that JSON with the list position and status fields as RESULT_OK. A static reference to
 * the live instance lets other code reach it through getInstance between onCreate and onDestroy.
 */
package com.zallalio.bakedrecipe.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.fragment.CommentFragment;
import com.zallalio.bakedrecipe.fragment.ProductInformationFragment;
import com.zallalio.bakedrecipe.io.InternetConnection;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;
import com.zallalio.bakedrecipe.util.FBKeyHashGenerator;
import com.zallalio.bakedrecipe.util.LanguageContextWrapper;
import com.zallalio.bakedrecipe.util.LanguageManager;
import com.zallalio.bakedrecipe.view.SlidingTabLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Current product JSON. It starts empty and is replaced on a successful edit. killActivity and
     * the pager adapter both serialize it, so changes here reach the caller and any page created
     * later.
     */
    private JSONObject jsonObject;

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;

    private Toolbar toolbar;

    private ProductInformationFragment productInformationFragment;
    private CommentFragment commentFragment;

    /**
     * Sent as "id" in delete requests. It comes from the PRODUCT_ID extra (-1 if absent), then
     * from the JSON's "id" when JSON_STRING is present.
     */
    private int productId;
    /**
     * The caller's list position from the POSITION extra (-1 if absent), returned unchanged in
     * killActivity.
     */
    private int position;
    /**
     * soldStatus and taskStatus are set to "" and -1 in onCreate and passed back as IS_SOLD and
     * TASK_STATUS.
     */
    private String soldStatus;
    private int taskStatus;

    private Switch keepScreenOnSwitch;

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance yields null outside that span. The
     * delete thread also reaches the activity through it.
     */
    private static ProductDetailActivity activity;
    private long back_pressed;

    /**
     * Request code linking the edit screen launched from the menu to its result in
     * onActivityResult.
     */
    private final int EDIT_PRODUCT_REQUEST_CODE = 99;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~START NEW~~"+FBKeyHashGenerator.printKeyHash(this));

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_product_detail);

        activity = this;

        if (SharedPreferencesStorage.getStringValue(activity, "GENDER").length() > 0) {

            SharedPreferencesStorage.getStringValue(activity, "GENDER").trim().equalsIgnoreCase("M");
        }

        // The banner is made visible only in onAdLoaded; the other ad callbacks change nothing.
        final AdView mAdView = (AdView) findViewById(R.id.adView);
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

        back_pressed = 0;

        taskStatus = -1;
        soldStatus = "";

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        productId = getIntent().getIntExtra("PRODUCT_ID", -1);
        position = getIntent().getIntExtra("POSITION", -1);

        jsonObject = new JSONObject();


        // If the JSON cannot be parsed, jsonObject stays empty. If it parses but lacks an integer
        // "id", the parsed object is kept and productId keeps the PRODUCT_ID value.
        if (getIntent().hasExtra("JSON_STRING")) {
            try {
                jsonObject = new JSONObject(getIntent().getStringExtra("JSON_STRING"));
                productId = jsonObject.getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A missing "name" leaves the toolbar title as laid out and only prints the stack trace.
        try {

            ((TextView)toolbar.findViewById(R.id.title)).setText(jsonObject.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both fragments get the same JSONObject instance before the adapter is attached, because
        // getItem hands back these instances rather than creating new ones.
        productInformationFragment = new ProductInformationFragment(jsonObject);

        commentFragment = new CommentFragment(jsonObject);

        keepScreenOnSwitch = (Switch) findViewById(R.id.keep_sreen_on_switch);

        keepScreenOnSwitch.setOnCheckedChangeListener(this);


        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager()));

        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);


        // NOTE: Setting this to true splits the tabs evenly
        mSlidingTabLayout.setDistributeEvenly(true);

        // Set the text color of the tabs to dark gray
        mSlidingTabLayout.setTextColor(Color.DKGRAY);

        // Giving the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabLayout.setViewPager(mViewPager);

        // Customise the SlidingTabLayout to have a divider bar and a tick mark indicating the selected
        // tab
        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {


                switch(position) {

                    case 0:

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        } else {

                            return getResources().getColor(R.color.colorPrimary);
                        }

                    case 1:

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        } else {

                            return getResources().getColor(R.color.colorPrimary);
                        }

                    case 2:

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                            return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                        } else {

                            return getResources().getColor(R.color.colorPrimary);
                        }
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

                    return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
                } else {

                    return getResources().getColor(R.color.colorPrimary);
                }
            }

            @Override
            public int getDividerColor(int position) {
                return Color.LTGRAY;
            }

        });
    }

    /**
     * Runs before onCreate, so wrapping the base context with the stored LANGUAGE makes resource
     * lookups in this activity use that language. This includes the tab titles read through
     * getBaseContext.
     */
    @Override
    protected void attachBaseContext(Context base) {

        String language = SharedPreferencesStorage.getStringValue(base, "LANGUAGE");

        super.attachBaseContext(LanguageContextWrapper.wrap(base, language));

        LanguageManager.setLanguage(base, language);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the edit request is handled here; every other request code is forwarded to the
        // information fragment.
        switch (requestCode) {

            case EDIT_PRODUCT_REQUEST_CODE:

                // A cancelled edit leaves the current JSON untouched. On success the edited JSON
                // replaces it wholesale, the title is refreshed and the information fragment gets
                // the new object, while the comment fragment keeps the object it was built with.
                if (resultCode == RESULT_OK) {

                    String jsonString = data.getStringExtra("JSON_STRING");

                    System.out.println("~~~~~~~~~~~~~~~~~~~onActivityResult=" + jsonString);

                    try {
                        jsonObject = new JSONObject(jsonString);

                        try {
                            ((TextView)toolbar.findViewById(R.id.title)).setText(jsonObject.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        productInformationFragment.setData(jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:

                productInformationFragment.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        System.out.println("onCreateOptionsMenu====" + jsonObject.toString());

        // Edit and delete appear only when the product's userId matches the stored USERNAME,
        // ignoring case. Otherwise the menu stays empty, though returning true still lets it show.
        if (jsonObject.has("userId")) {
            try {
                if (jsonObject.getString("userId").equalsIgnoreCase(SharedPreferencesStorage.getStringValue(this, "USERNAME"))) {
                    getMenuInflater().inflate(R.menu.product, menu);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                killActivity();

                return true;

            case R.id.action_edit: {

                // The edit screen gets the current JSON. It must return the edited JSON under
                // JSON_STRING with RESULT_OK for onActivityResult to apply it.
                Intent intent = new Intent(activity, SellActivity.class);
                intent.putExtra("JSON_STRING", jsonObject.toString());
                activity.startActivityForResult(intent, EDIT_PRODUCT_REQUEST_CODE);

                return true;
            }

            case R.id.action_delete: {

                // Deletion starts only after the user confirms; the No button just dismisses the
                // dialog.
                new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(activity.getString(R.string.app_name))
                        .setMessage(activity.getString(R.string.delete_recipe_message))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                delete("DELETE");

                            }

                        })
                        .setNegativeButton(getString(R.string.no), null)
                        .show();

                return true;
            }

        }

        return false;
    }

    /**
     * Network work runs on a new thread, and only the UI changes are posted back with
     * runOnUiThread. The request carries productId and the given action type, e.g.
     * {"id":12,"actionType":"DELETE"} for product 12. A reply without a true isSuccess, or any
     * exception, leaves the screen open and only prints a stack trace.
     */
    private void delete(final String actionType) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                InternetConnection ic = null;

                try {
                    JSONObject requestObject = new JSONObject();
                    requestObject.put("id", productId);
                    requestObject.put("actionType", actionType);

                    ic = new InternetConnection("/servlet/AppProductServlet", 0);
                    ic.connect();

                    byte[] response = ic.sendResponse(activity, requestObject.toString());
                    String result = new String(response);

                    JSONObject responseObject = new JSONObject(result);

                    if (!responseObject.isNull("isSuccess") && responseObject.getBoolean("isSuccess")) {

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Status -99 goes back to the caller inside JSON_STRING as the
                                    // sign of a successful delete.
                                    jsonObject.put("status", -99);

                                    activity.killActivity();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // ic stays null if construction failed, so disconnect is only tried on a
                    // created connection, and any failure there is swallowed.
                    if (ic != null) {
                        try {
                            ic.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();


    }

    /**
     * Callers must handle null, since the reference is cleared in onDestroy and set only in
     * onCreate.
     */
    public static ProductDetailActivity getInstance() {
        return activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the keep-screen-on flag the switch may have added, so it does not outlive this
        // activity's window.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {

        // On the comments page, back returns to the details page instead of closing. From the
        // first page it finishes with the result.
        if (mViewPager.getCurrentItem() == 1) {
            mViewPager.setCurrentItem(0, true);
        } else {
            killActivity();
        }
    }

    /**
     * Sends back the current JSON, the original list position and the two status fields as
     * RESULT_OK. It then replaces the default exit animation with a fade;
     * overridePendingTransition is called right after finish so it applies to this exit.
     */
    private void killActivity() {
        Intent intent = new Intent();
        intent.putExtra("JSON_STRING", jsonObject.toString());
        intent.putExtra("POSITION", position);
        intent.putExtra("TASK_STATUS", taskStatus);
        intent.putExtra("IS_SOLD", soldStatus);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * FragmentPagerAdapter calls getItem only when a page's fragment is not already in the
     * fragment manager. So the DATA argument is a snapshot of jsonObject taken when the page is
     * first created.
     */
    class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        CustomFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return getBaseContext().getString(R.string.item_details);
                case 1:
                    return getBaseContext().getString(R.string.comment);
                case 2:
                    return getBaseContext().getString(R.string.latest);
                default:
                    return "";
            }
        }

        @Override
        public Fragment getItem(int position) {

            Bundle data = new Bundle();

            switch (position) {
                case 0:
                    data.putString("DATA", jsonObject.toString());

                    productInformationFragment.setArguments(data);
                    return productInformationFragment;
                case 1:

                    data.putString("DATA", jsonObject.toString());

                    commentFragment.setArguments(data);

                    return commentFragment;


                default:
                    return commentFragment;
            }
        }

        @Override
        public int getCount() {
            // With a count of two, the pager only asks for positions 0 and 1.
            return 2;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Checking the switch keeps the screen on while this window is shown; unchecking lets it
        // sleep again.
        if (buttonView == keepScreenOnSwitch) {
            if (isChecked) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Copies only commentCount from the given object into the shared JSON, then passes the shared
     * JSON to the information fragment. If commentCount is missing, the stack trace is printed and
     * the fragment still gets the unchanged object.
     */
    public void updateComment(JSONObject jsonObject) {
        try {
            this.jsonObject.put("commentCount", jsonObject.getInt("commentCount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        productInformationFragment.updateCommentCount(this.jsonObject);
    }
}
