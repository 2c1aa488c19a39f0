package com.zallalio.bakedrecipe.fragment;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularityFragment extends ProductListFragment {

    /**
     * Needs no QUERY argument; the server receives order POPULARITY plus actionType.
     */
    @Override
    protected JSONObject query() throws JSONException {
        return new JSONObject().put("order", "POPULARITY");
    }
}
