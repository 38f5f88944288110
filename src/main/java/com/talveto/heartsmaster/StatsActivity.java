/*
 * Shows the saved win, draw, loss and game totals, a win percentage and a per-game score history
 * in three grids, and lets the player reset them. onCreate builds the fixed title and label cells
 * and binds each list to a grid adapter. update then reloads both files, rewrites the list
 * contents in place and notifies the adapters, so the grids refresh without being rebound.
 * resetStatsClicked deletes the history, writes zeros to the totals file and calls update.
 */
package com.talveto.heartsmaster;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class StatsActivity extends AppCompatActivity {
    /**
     * History cells, five per row, backing the statsGrid adapter; update clears and refills this
     * same list.
     */
    ArrayList<String> stats = new ArrayList<String>();
    ArrayList<String> historyTitles = new ArrayList<String>(5);
    ArrayList<String> totalsGrid = new ArrayList<>(10);

    ArrayAdapter<String> historyTitleAdapter;
    ArrayAdapter<String> historyAdapter;
    ArrayAdapter<String> totalsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);
        Resources resources = getResources();
        historyTitles.add(getString(R.string.game));
        historyTitles.add(resources.getString(R.string.player_name_1p));
        historyTitles.add(resources.getString(R.string.west));
        historyTitles.add(resources.getString(R.string.north));
        historyTitles.add(resources.getString(R.string.east));
        historyTitleAdapter = new ArrayAdapter<String>(this, R.layout.result_text, historyTitles);
        GridView gridView = findViewById(R.id.historyTitle);
        gridView.setAdapter(historyTitleAdapter);
        historyAdapter = new ArrayAdapter<String>(this, R.layout.result_text, stats);
        // Ten cells: a blank corner, five labels, then four value cells at indexes 6 to 9. The
        // value cells start as dashes, and update overwrites them.
        totalsGrid.add("");
        totalsGrid.add(resources.getString(R.string.wins));
        totalsGrid.add(resources.getString(R.string.draws));
        totalsGrid.add(resources.getString(R.string.losses));
        totalsGrid.add(resources.getString(R.string.total));
        totalsGrid.add(resources.getString(R.string.overall));
        for(int i = 6; i < 10; i++)
        {
            totalsGrid.add("-");
        }
        totalsAdapter = new ArrayAdapter<String>(this, R.layout.result_text, totalsGrid);
        GridView gridStatsView = findViewById(R.id.statsGrid);
        gridStatsView.setAdapter(historyAdapter);
        GridView gridTotalView = findViewById(R.id.totalGrid);
        gridTotalView.setAdapter(totalsAdapter);
        update();


    }
    @SuppressLint("StringFormatInvalid")
    private void update() {
        Resources resources = getResources();
        String statLocation = getFilesDir() + File.separator + "stats",
                historyLocation = getFilesDir() + File.separator + "scoreHistory";


        int wins = 0, losses = 0, draws = 0, total = 0;

        stats.clear();
        try {
            // The stats file holds four ints in the order total, wins, losses, draws. A missing or
            // short file is caught, and any count not yet read stays at zero.
            DataInputStream input = new DataInputStream(new FileInputStream(statLocation));
            total = input.readInt();
            wins = input.readInt();
            losses = input.readInt();
            draws = input.readInt();
            input.close();
        } catch(Exception e)
        {

        }
        File history = new File(historyLocation);
        // Without a history file, no rows and no padding are added.
        if(history.exists()) {
            System.out.println("File exists!");
            try {
                String line;
                BufferedReader input = new BufferedReader(new FileReader(historyLocation));
                int game = 1;
                while((line = input.readLine())!=null)
                {
                    // Each line adds one row of five cells: the game number and four
                    // comma-separated scores. A line with fewer than four fields throws before
                    // its row is added, which stops the remaining lines but keeps rows already
                    // added.
                    String[] data = line.split(",");
                    stats.addAll(Arrays.asList(game + "", data[0], data[1], data[2], data[3]));
                    game++;
                }
                input.close();
            } catch(Exception e)
            {

            }
            // Five blank cells add one empty row after the history.
            for(int i = 0; i < 5; i++)
            {
                stats.add("");
            }
        }
        double percentage=0;
        // Guarded so that no games gives 0 instead of a division by zero; for example, 3 wins in 8
        // games gives 37.5.
        if(total > 0)
            percentage = wins*100.0/total;
        // Cells 6 to 9 sit under the Wins, Draws, Losses and Total labels, which is not the order
        // the values are stored in the file.
        totalsGrid.set(6, wins+"");
        totalsGrid.set(7, draws+"");
        totalsGrid.set(8, losses+"");
        totalsGrid.set(9, total+"");
        historyAdapter.notifyDataSetChanged();
        totalsAdapter.notifyDataSetChanged();

        GridView gridView = findViewById(R.id.statsGrid);
        // Scrolls to the end so the latest games are in view.
        gridView.smoothScrollToPosition(stats.size());

        TextView statsTextView = findViewById(R.id.win_percentage_text);
       // The format string from resources takes the percentage as a double argument.
       statsTextView.setText(resources.getString(R.string.win_percentage_start, percentage));
    }

    public void resetStatsClicked(View v)
    {
        String statLocation = getFilesDir() + File.separator + "stats",
                historyLocation = getFilesDir() + File.separator + "scoreHistory";
        File history = new File(historyLocation);
        // delete returns false when there is no file; the result is not checked and the reset goes
        // on.
        history.delete();
        try {
            DataOutputStream output = new DataOutputStream(new FileOutputStream(new File(statLocation)));
            // Writes the same four-int layout that update reads, all set to zero.
            output.writeInt(0);	output.writeInt(0);	output.writeInt(0);	output.writeInt(0);
            output.close();
        } catch (IOException e)
        {

        }
        // Reloads so the grids show the cleared values at once.
        update();
    }

}
