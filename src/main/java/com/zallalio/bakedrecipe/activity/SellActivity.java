package com.zallalio.bakedrecipe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.io.InternetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the owner's recipe from JSON_STRING (name and description), saves it through
 * AppProductServlet and returns RESULT_OK with the saved recipe as JSON_STRING.
 */
public class SellActivity extends AppCompatActivity implements View.OnClickListener {

    private JSONObject jsonObject;
    private EditText name, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell);
        name = (EditText) findViewById(R.id.sell_name);
        description = (EditText) findViewById(R.id.sell_description);
        findViewById(R.id.sell_save).setOnClickListener(this);
        try {
            // JSON_STRING must hold the recipe with its "id"; a parse failure leaves jsonObject
            // null.
            jsonObject = new JSONObject(getIntent().getStringExtra("JSON_STRING"));
            name.setText(jsonObject.optString("name"));
            description.setText(jsonObject.optString("description"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // A name of only spaces is rejected too.
        if (name.getText().toString().trim().length() == 0) {
            Toast.makeText(this, getString(R.string.name_required), Toast.LENGTH_SHORT).show();
            return;
        }
        final String newName = name.getText().toString().trim();
        // The description is sent as typed, untrimmed; only the name is trimmed.
        final String newDescription = description.getText().toString();
        InternetConnection.post(this, "/servlet/AppProductServlet", new InternetConnection.Request() {
            public JSONObject body() throws JSONException {
                JSONObject jsObject = new JSONObject();
                // The recipe's own id makes this an UPDATE of that recipe; getInt throws if it is
                // missing.
                jsObject.put("id", jsonObject.getInt("id"));
                jsObject.put("actionType", "UPDATE");
                jsObject.put("name", newName);
                jsObject.put("description", newDescription);
                return jsObject;
            }

            public void onSuccess(JSONObject result) throws JSONException {
                // The saved recipe comes back as a JSON string and is passed on unparsed to the
                // caller in JSON_STRING.
                final String saved = result.getString("data");
                runOnUiThread(new Runnable() {
                    public void run() {
                        setResult(RESULT_OK, new Intent().putExtra("JSON_STRING", saved));
                        finish();
                    }
                });
            }
        });
    }
}
