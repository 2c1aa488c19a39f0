package com.zallalio.bakedrecipe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zallalio.bakedrecipe.fragment.ProductListFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recipes that match SEARCH_KEYWORD in CATEGORY_ID (0: every category).
 */
public class SearchResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                JSONObject query = new JSONObject()
                        .put("categoryId", getIntent().getIntExtra("CATEGORY_ID", 0))
                        .put("keyword", getIntent().getStringExtra("SEARCH_KEYWORD"));
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, ProductListFragment.newInstance(query)).commit();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
