package com.zallalio.bakedrecipe.fragment;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class ProductInformationFragment extends Fragment {

    private JSONObject jsonObject;

    public ProductInformationFragment() {
    }

    public ProductInformationFragment(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setData(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void updateCommentCount(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
