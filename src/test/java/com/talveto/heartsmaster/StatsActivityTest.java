/*
 * Checks the statistics screen against files written directly: four results through
 * HeartsGame.updateStats and a hand-written scoreHistory. The history grid reads as rows of five
 * cells, the game number followed by the four seats' scores, and the totals grid as a header row
 * and an Overall row. Reset must empty the history and zero the totals, and a missing stats file
 * shows as zeros.
 */
package com.talveto.heartsmaster;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {

    /** The texts that a grid's cells show on screen. */
    private static List<String> shown(Activity activity, int id) {
        GridView grid = activity.findViewById(id);
        List<String> cells = new ArrayList<>();
        // Only child views are read, so a cell counts only once the grid has made a view for it.
        for (int i = 0; i < grid.getChildCount(); i++) cells.add(((TextView) grid.getChildAt(i)).getText().toString());
        return cells;
    }

    private static String percentage(Activity activity) {
        return ((TextView) activity.findViewById(R.id.win_percentage_text)).getText().toString();
    }

    @Test
    public void historyTotalsAndReset() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        String stats = new File(files, "stats").getPath();
        // The flags are won, then drew: two wins, one draw and one loss with neither flag set,
        // four games in all.
        HeartsGame.updateStats(stats, true, false);
        HeartsGame.updateStats(stats, false, true);
        HeartsGame.updateStats(stats, false, false);
        HeartsGame.updateStats(stats, true, false);
        // A line with fewer than four fields ends the rows.
        Files.write(new File(files, "scoreHistory").toPath(),
                Arrays.asList("45,102,67,88", "R,0,0,0", "12,30", "1,2,3,4"));

        ActivityController<StatsActivity> controller = Robolectric.buildActivity(StatsActivity.class).setup();
        StatsActivity activity = controller.get();
        assertEquals(Arrays.asList("Game", "Me", "West", "North", "East"), shown(activity, R.id.historyTitle));
        assertEquals(Arrays.asList("1", "45", "102", "67", "88", "2", "R", "0", "0", "0", "", "", "", "", ""),
                shown(activity, R.id.statsGrid));
        // A header row, then the Overall row; 2 wins out of 4 games gives 50.0%.
        assertEquals(Arrays.asList("", "Wins", "Draws", "Losses", "Total", "Overall", "2", "1", "1", "4"),
                shown(activity, R.id.totalGrid));
        assertEquals("Win percentage: 50.0%", percentage(activity));

        activity.resetStatsClicked(null);
        controller.visible();
        GameDriver.idle();
        // Reset empties the history and zeroes the totals, and zero games read as 0.0%.
        assertEquals(Arrays.asList(), shown(activity, R.id.statsGrid));
        assertEquals(Arrays.asList("", "Wins", "Draws", "Losses", "Total", "Overall", "0", "0", "0", "0"),
                shown(activity, R.id.totalGrid));
        assertEquals("Win percentage: 0.0%", percentage(activity));

        // With no stats file at all, zeros.
        new File(stats).delete();
        activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        assertEquals(Arrays.asList("", "Wins", "Draws", "Losses", "Total", "Overall", "0", "0", "0", "0"),
                shown(activity, R.id.totalGrid));
    }
}
