package com.zallalio.bakedrecipe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.io.InternetConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the signed-in user's profile as the server returns it (AppQueryProfileServlet), saves it
 * through AppUpdateProfileServlet and has MainActivity's drawer header reload it.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept in step with VIEWS: the same order and length, one JSON key per EditText.
     */
    private static final String[] FIELDS = {"firstName", "lastName", "email", "gender", "contact"};
    private static final int[] VIEWS = {R.id.profile_first_name, R.id.profile_last_name, R.id.profile_email,
            R.id.profile_gender, R.id.profile_contact};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        findViewById(R.id.profile_save).setOnClickListener(this);
        // An empty body means a query. send tells the two calls apart by the body's size.
        send("/servlet/AppQueryProfileServlet", new JSONObject());
    }

    @Override
    public void onClick(View v) {
        try {
            JSONObject profile = new JSONObject();
            for (int i = 0; i < FIELDS.length; i++) {
                // Values are trimmed. If anything throws, the save is not sent.
                profile.put(FIELDS[i], ((EditText) findViewById(VIEWS[i])).getText().toString().trim());
            }
            send("/servlet/AppUpdateProfileServlet", profile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Posts the body; a query's answer fills the fields, a save's closes the screen. */
    private void send(final String servlet, final JSONObject body) {
        InternetConnection.post(this, servlet, new InternetConnection.Request() {
            public JSONObject body() {
                return body;
            }

            public void onSuccess(JSONObject result) throws JSONException {
                // Both answers must carry a "data" object, or getJSONObject throws.
                final JSONObject profile = result.getJSONObject("data");
                // The callback may run off the UI thread, and the fields are views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // A save body always has five keys, so only the query gets here.
                        if (body.length() == 0) {
                            for (int i = 0; i < FIELDS.length; i++) {
                                ((EditText) findViewById(VIEWS[i])).setText(profile.optString(FIELDS[i]));
                            }
                        } else {
                            // MainActivity may already be gone; its header is then not reloaded.
                            if (MainActivity.getInstance() != null) {
                                MainActivity.getInstance().checkServer();
                            }
                            finish();
                        }
                    }
                });
            }
        });
    }
}
