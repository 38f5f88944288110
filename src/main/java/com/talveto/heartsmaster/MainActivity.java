/*
 * Home screen that loads preference defaults and opens the game screen at once when a saved game
 * file exists in the cache directory. Otherwise each menu button starts its own activity.
 */
package com.talveto.heartsmaster;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With readAgain false, the defaults are applied only if they have not been applied
        // before, so later user changes persist.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setContentView(R.layout.activity_main);

        // Check for saved game state
        String savePath = this.getCacheDir().getAbsolutePath() + File.separator + "savedState";

        // PlayHeartsActivity deletes this same cache file on resign or abandon, so its presence
        // means a game is still in progress.
        File saveFile = new File(savePath);
        if(saveFile.exists()) {
            Intent intent = new Intent(this, PlayHeartsActivity.class);
            startActivity(intent);
        }
    }

    public void playClicked(View view) {
        Intent intent = new Intent(this, PlayHeartsActivity.class);
        startActivity(intent);
    }

    public void statsClicked(View view) {
        Intent intent = new Intent(this, StatsActivity.class);
        startActivity(intent);
    }

    public void settingsClicked(View view) {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void aboutClicked(View view) {
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }
}
