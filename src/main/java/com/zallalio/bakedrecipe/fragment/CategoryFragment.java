package com.zallalio.bakedrecipe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallalio.bakedrecipe.activity.SearchResultActivity;

import org.json.JSONArray;

/**
 * The category list that MainActivity loads ("All" first, id 0); a tapped category opens its
 * recipes in SearchResultActivity.
 */
public class CategoryFragment extends ListFragment {

    private JSONArray categories;

    public void setData(JSONArray categories) {
        this.categories = categories;
        // Data can arrive before or after the view exists. Here it is shown at once; otherwise
        // onActivityCreated shows it.
        if (getView() != null) {
            show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (categories != null) {
            show();
        }
    }

    private void show() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        // Rows are in array order, so a row's position is the index into categories.
        for (int i = 0; i < categories.length(); i++) {
            adapter.add(categories.optJSONObject(i).optString("name"));
        }
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        // "All" has id 0, which SearchResultActivity treats as every category.
        intent.putExtra("CATEGORY_ID", categories.optJSONObject(position).optInt("id"));
        // An empty keyword lists the whole category.
        intent.putExtra("SEARCH_KEYWORD", "");
        startActivity(intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
