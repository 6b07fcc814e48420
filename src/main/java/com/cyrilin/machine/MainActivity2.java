package com.cyrilin.machine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Launch screen. If the "settings" preferences hold a "data" link, it starts Game_Service and
 * opens the link in a Custom Tab. Otherwise it starts MainActivity and finishes itself.
 */
public class MainActivity2 extends AppCompatActivity {

    private SharedPreferences prefs;

    private boolean linkOpened;

    /**
     * The Custom Tab follows the system's light or dark colour scheme.
     */
    private void openLink(String link) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setColorScheme(CustomTabsIntent.COLOR_SCHEME_SYSTEM);
        builder.build().launchUrl(this, Uri.parse(link));
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to this activity's window.
        setTheme(R.style.AppTheme_Launcher);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);

        if (prefs.contains("data")) {
            String link = prefs.getString("data", "data");
            startService(new Intent(this, Game_Service.class));
            openLink(link);
            linkOpened = true;

        } else {
            startActivity(new Intent(MainActivity2.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The stored link is opened again every time this activity returns to the foreground,
        // except on the resume right after onCreate, which has just opened it.
        if (prefs.contains("data") && !linkOpened) {
            String link = prefs.getString("data", "data");
            openLink(link);
        }
        // The flag is cleared so that it only skips the first resume after onCreate.
        linkOpened = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
