package com.zallalio.bakedrecipe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zallalio.bakedrecipe.R;
import com.zallalio.bakedrecipe.io.InternetConnection;
import com.zallalio.bakedrecipe.storage.SharedPreferencesStorage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with username and password through AppSignInServlet. On success it stores USERNAME,
 * PASSWORD, USER_TYPE and the SESSION that identifies the user to the server, and closes.
 */
public class SignInMainActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        username = (EditText) findViewById(R.id.sign_in_username);
        password = (EditText) findViewById(R.id.sign_in_password);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final String user = username.getText().toString().trim();
        // The password is used untrimmed, so leading and trailing spaces count; only the username
        // is trimmed.
        final String pass = password.getText().toString();
        // Neither field may be empty; nothing is sent until both are filled.
        if (user.length() == 0 || pass.length() == 0) {
            Toast.makeText(this, getString(R.string.sign_in_fields_required), Toast.LENGTH_SHORT).show();
            return;
        }
        InternetConnection.post(this, "/servlet/AppSignInServlet", new InternetConnection.Request() {
            public JSONObject body() throws JSONException {
                JSONObject jsObject = new JSONObject();
                jsObject.put("username", user);
                jsObject.put("password", pass);
                return jsObject;
            }

            public void onSuccess(JSONObject result) throws JSONException {
                // Stored only after the server accepts the sign-in, so a failed attempt keeps the
                // earlier values.
                SharedPreferencesStorage.setStringValue(SignInMainActivity.this, SharedPreferencesStorage.USERNAME, user);
                SharedPreferencesStorage.setStringValue(SignInMainActivity.this, SharedPreferencesStorage.PASSWORD, pass);
                SharedPreferencesStorage.setStringValue(SignInMainActivity.this, SharedPreferencesStorage.USER_TYPE, result.getString("userType"));
                // SESSION is what later requests use to identify the user.
                SharedPreferencesStorage.setStringValue(SignInMainActivity.this, SharedPreferencesStorage.SESSION, result.getString("session"));
                finish();
            }
        });
    }
}
