package com.zallalio.bakedrecipe.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.activity.ProductDetailActivity;
import com.zallalio.bakedrecipe.io.InternetConnection;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recipe's comments from AppCommentServlet, and a box in which a signed-in user posts one;
 * after a post the detail screen hears the new commentCount.
 */
public class CommentFragment extends Fragment implements View.OnClickListener {

    private JSONObject jsonObject;
    private ArrayAdapter<String> adapter;
    private EditText input;

    /**
     * The framework recreates the fragment through this one; the recipe then comes from the DATA
     * argument.
     */
    public CommentFragment() {
    }

    public CommentFragment(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comment, container, false);
        // Only the no-argument path reaches this; DATA must hold the recipe JSON with its "id".
        if (jsonObject == null) {
            try {
                jsonObject = new JSONObject(getArguments().getString("DATA"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) v.findViewById(R.id.comment_list)).setAdapter(adapter);
        input = (EditText) v.findViewById(R.id.comment_input);
        v.findViewById(R.id.comment_send).setOnClickListener(this);
        // The comment is null for a query, so put leaves it out of the body.
        send("QUERY", null);
        return v;
    }

    @Override
    public void onClick(View v) {
        String comment = input.getText().toString().trim();
        // An empty stored USERNAME means nobody is signed in; posting needs a signed-in user.
        if (SharedPreferencesStorage.getStringValue(getActivity(), "USERNAME").length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.please_sign_in_to_continue), Toast.LENGTH_SHORT).show();
        } else if (comment.length() == 0) {
            Toast.makeText(getActivity(), getString(R.string.comment_empty), Toast.LENGTH_SHORT).show();
        } else {
            send("ADD", comment);
        }
    }

    private void send(final String actionType, final String comment) {
        // Taken now, because getActivity may return null once the fragment is detached when the
        // answer arrives.
        final Activity activity = getActivity();
        InternetConnection.post(activity, "/servlet/AppCommentServlet", new InternetConnection.Request() {
            public JSONObject body() throws JSONException {
                JSONObject jsObject = new JSONObject();
                jsObject.put("productId", jsonObject.getInt("id"));
                jsObject.put("actionType", actionType);
                jsObject.put("comment", comment);
                return jsObject;
            }

            public void onSuccess(final JSONObject result) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        show(actionType, result);
                    }
                });
            }
        });
    }

    /**
     * Both QUERY and ADD answers carry the full list in "data", so the list is cleared and
     * refilled each time.
     */
    private void show(String actionType, JSONObject result) {
        JSONArray data = result.optJSONArray("data");
        adapter.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject comment = data.optJSONObject(i);
            adapter.add(comment.optString("name") + ": " + comment.optString("comment"));
        }
        // Only after a post: the input is cleared, and the detail screen, if still open, gets the
        // answer with the new commentCount.
        if (actionType.equals("ADD")) {
            input.setText("");
            if (ProductDetailActivity.getInstance() != null) {
                ProductDetailActivity.getInstance().updateComment(result);
            }
        }
    }
}
