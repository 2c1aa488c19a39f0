package com.zallalio.bakedrecipe.fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingZoneFragment extends ProductListFragment {

    /**
     * Needs no QUERY argument; asks only for recipes with shared set true.
     */
    @Override
    protected JSONObject query() throws JSONException {
        return new JSONObject().put("shared", true);
    }
}
