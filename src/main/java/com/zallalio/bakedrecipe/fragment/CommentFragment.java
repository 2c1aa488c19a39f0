package com.zallalio.bakedrecipe.fragment;

import android.support.v4.app.Fragment;

import org.json.JSONObject;

public class CommentFragment extends Fragment {

    private JSONObject jsonObject;

    public CommentFragment() {
    }

    public CommentFragment(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
