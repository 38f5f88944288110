/*
 * Hosts the card table view and ties its game to the activity lifecycle: the game starts on
 * create, pauses on pause, resumes on start, restart and resume, and stops on destroy. Back opens
 * a dialog offering resign, abandon or cancel. Resign and abandon both delete the saved state and
 * score files, clear the game thread's saveState flag and finish.
 */
package com.talveto.heartsmaster;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public class PlayHeartsActivity extends AppCompatActivity {

    /**
     * Set in onCreate; every lifecycle and dialog handler below assumes it is non-null.
     */
    CardTableView table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_hearts);

        table = findViewById(R.id.playView);
        table.startGame();
    }

    @Override
    protected void onStart() {
        super.onStart();
        table.resumeGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        table.pauseGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        table.resumeGame();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After a stop, onRestart, onStart and onResume each call resumeGame in turn, so it is
        // reached three times per return.
        table.resumeGame();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The game is stopped only here; onStop leaves it as pauseGame left it.
        table.stopGame();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_leave_confirm, null));
        builder.setNeutralButton(R.string.resign_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Update loss counter
                String cachePath = table.getContext().getCacheDir().getAbsolutePath();
                String savePath = cachePath + File.separator + "savedState";
                String scorePath = cachePath + File.separator + "curScores";
                String statsPath = getFilesDir().getAbsolutePath() + File.separator + "stats";
                String historyPath = getFilesDir().getAbsolutePath() + File.separator + "scoreHistory";
                // Records the resignation in the stats file outside the try, before any deletions.
                HeartsGame.updateStats(statsPath, false, false);

                // Delete the saved game and record the resignation in score history
                try {
                    File saveGame = new File(savePath);
                    saveGame.delete();
                    File scoreGame = new File(scorePath);
                    scoreGame.delete();
                    // Opens the history file in append mode, so R,0,0,0 adds one resignation entry
                    // after earlier ones.
                    BufferedWriter writer = new BufferedWriter(new FileWriter(historyPath, true));
                    writer.write("R,0,0,0\n");
                    writer.close();
                } catch(Exception e) { }
                // Exceptions above are ignored, so this flag is always cleared and the activity
                // always finishes.
                table.gameThread.saveState = false;
                finish();
            }
        });
        builder.setNegativeButton(R.string.abandon_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                abandonGame();
            }
        });
        builder.setPositiveButton(R.string.cancel_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog and leaves the files and game untouched.
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Deletes the saved game and current scores as resign does, but leaves the stats and score
     * history files unchanged.
     */
    public void abandonGame() {
        // Discard the saved game and quit
        String cachePath = table.getContext().getCacheDir().getAbsolutePath();
        String savePath = cachePath + File.separator + "savedState";
        String scorePath = cachePath + File.separator + "curScores";
        try {
            File saveGame = new File(savePath);
            saveGame.delete();
            File scoreGame = new File(scorePath);
            scoreGame.delete();
        } catch(Exception e) { }
        table.gameThread.saveState = false;
        finish();
    }
}
