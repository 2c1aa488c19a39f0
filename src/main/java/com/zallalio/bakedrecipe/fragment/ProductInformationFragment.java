package com.zallalio.bakedrecipe.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallalio.bakedrecipe.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recipe's details: name, author, description and comment count, from the JSON it is
 * constructed with or its "DATA" argument.
 */
public class ProductInformationFragment extends Fragment {

    private JSONObject jsonObject;
    private TextView name, author, description, commentCount;

    public ProductInformationFragment() {
    }

    public ProductInformationFragment(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_information, container, false);
        name = (TextView) v.findViewById(R.id.product_name);
        author = (TextView) v.findViewById(R.id.product_author);
        description = (TextView) v.findViewById(R.id.product_description);
        commentCount = (TextView) v.findViewById(R.id.product_comment_count);
        // Only when the constructor gave no JSON; a DATA argument that fails to parse leaves the
        // fields empty.
        if (jsonObject == null && getArguments() != null) {
            try {
                jsonObject = new JSONObject(getArguments().getString("DATA"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject != null) {
            setData(jsonObject);
        }
        return v;
    }

    /**
     * Before onCreateView the views are null, so this only stores the JSON, which onCreateView
     * applies later.
     */
    public void setData(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        if (name != null) {
            name.setText(jsonObject.optString("name"));
            author.setText(jsonObject.optString("userId"));
            description.setText(jsonObject.optString("description"));
            updateCommentCount(jsonObject);
        }
    }

    public void updateCommentCount(JSONObject jsonObject) {
        if (commentCount != null) {
            // optInt yields 0 when commentCount is missing or not a number.
            commentCount.setText(getString(R.string.comment_count, jsonObject.optInt("commentCount")));
        }
    }
}
