package com.zallalio.bakedrecipe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zallalio.bakedrecipe.service.RegistrationIntentService;

/**
 * The launcher: starts the push registration (RegistrationIntentService), opens MainActivity with whatever extras the app was started with (a tapped
 * notification's TYPE, TITLE, MESSAGE and IMAGE_URL) and closes itself.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, RegistrationIntentService.class));
        Intent intent = new Intent(this, MainActivity.class);
        // Copies a tapped notification's extras, so MainActivity sees them.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Closed at once, so Back from MainActivity does not return here.
        finish();
    }
}
