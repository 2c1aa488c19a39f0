package com.zallalio.bakedrecipe.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.activity.ProductDetailActivity;
import com.zallalio.bakedrecipe.io.InternetConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's recipe list: asks AppProductServlet for the recipes that its query picks (the "QUERY"
 * argument, or query() in a subclass), opens a tapped one in ProductDetailActivity and applies
 * the result: the returned recipe replaces its row, and a status of -99 (deleted) removes it.
 */
public class ProductListFragment extends ListFragment {

    private static final int PRODUCT_REQUEST_CODE = 1;

    private ProductAdapter adapter;

    /**
     * The query travels as JSON text because a Bundle cannot hold a JSONObject; subclasses
     * override query() and need no arguments.
     */
    public static ProductListFragment newInstance(JSONObject query) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("QUERY", query.toString());
        fragment.setArguments(arguments);
        return fragment;
    }

    protected JSONObject query() throws JSONException {
        return new JSONObject(getArguments().getString("QUERY"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A fresh adapter each time the activity is created; rows arrive only once load's reply is
        // back.
        adapter = new ProductAdapter(getActivity());
        load();
    }

    private void load() {
        // Captured here because the reply can come after the fragment has left its activity, when
        // getActivity() returns null.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            public void run() {
                // Stays the empty-list text when the server succeeds; replaced by its message on
                // failure, or by server_unreachable on any exception.
                String message = activity.getString(R.string.no_recipes);
                JSONArray data = new JSONArray();
                InternetConnection con = null;
                try {
                    JSONObject jsObject = query();
                    jsObject.put("actionType", "QUERY");
                    // Timeout 0: the thread waits for the server without limit.
                    con = new InternetConnection("/servlet/AppProductServlet", 0);
                    JSONObject jsonObject = new JSONObject(new String(con.sendResponse(activity, jsObject.toString()), "UTF-8"));
                    if (!jsonObject.isNull("isSuccess") && jsonObject.getBoolean("isSuccess")) {
                        // data holds the array as a JSON string, not as a nested array.
                        data = new JSONArray(jsonObject.getString("data"));
                    } else {
                        message = jsonObject.optString("message", message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = activity.getString(R.string.server_unreachable);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
                final String emptyText = message;
                final JSONArray products = data;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The fragment may have been removed while the request ran; touching its
                        // list then would fail.
                        if (!isAdded()) {
                            return;
                        }
                        for (int i = 0; i < products.length(); i++) {
                            adapter.add(products.optJSONObject(i));
                        }
                        setEmptyText(emptyText);
                        setListAdapter(adapter);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        intent.putExtra("JSON_STRING", adapter.getItem(position).toString());
        // POSITION comes back in the result so the returned recipe lands in the same row.
        intent.putExtra("POSITION", position);
        startActivityForResult(intent, PRODUCT_REQUEST_CODE);
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PRODUCT_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // -1 when missing; positions outside the current list are ignored.
        int position = data.getIntExtra("POSITION", -1);
        if (position < 0 || position >= adapter.getCount()) {
            return;
        }
        try {
            JSONObject product = new JSONObject(data.getStringExtra("JSON_STRING"));
            // Removing first and inserting at the same index keeps the row's place.
            adapter.remove(adapter.getItem(position));
            if (product.optInt("status") != -99) {
                adapter.insert(product, position);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static class ProductAdapter extends ArrayAdapter<JSONObject> {

        ProductAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base view fills text1 with the JSON's toString(); the next line overwrites it
            // with the name.
            View row = super.getView(position, convertView, parent);
            JSONObject product = getItem(position);
            ((TextView) row.findViewById(android.R.id.text1)).setText(product.optString("name"));
            ((TextView) row.findViewById(android.R.id.text2)).setText(getContext().getString(R.string.recipe_summary,
                    product.optString("userId"), product.optInt("commentCount")));
            return row;
        }
    }
}
