package com.zallalio.bakedrecipe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zallalio.bakedrecipe.fragment.ProductListFragment;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My sharing: the recipes of the user in USERNAME (the signed-in user while the profile that
 * fills that extra has not loaded yet).
 */
public class ListingProductActivity extends AppCompatActivity {

    /** The product query key that picks this screen's recipes for the user. */
    protected String queryKey() {
        // Overridden by subclasses to list other recipes for the same user.
        return "userId";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String username = getIntent().getStringExtra("USERNAME");
        // Without the extra, the stored signed-in username is used.
        if (username == null) {
            username = SharedPreferencesStorage.getStringValue(this, SharedPreferencesStorage.USERNAME);
        }
        // After a recreation the fragment manager restores the list; adding it again would stack a
        // second one.
        if (savedInstanceState == null) {
            try {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                        ProductListFragment.newInstance(new JSONObject().put(queryKey(), username))).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
