/*
 * Checks that the main screen's buttons start their screens and that the settings screen lists its
 * entries. Each button click must start its own activity; all but the play screen are then built
 * and must be shown. Settings are also changed through their dialogs, one by a list choice and one
 * by a typed number, and are read back from the default preferences and from the summaries.
 */
package com.talveto.heartsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AppTheme and a support action bar are expected.
        assertEquals(R.style.AppTheme, (int) shadowOf(main).callGetThemeResId());
        assertNotNull(main.getSupportActionBar());
        // The settings' defaults are written on the first start.
        assertEquals("Easy", PreferenceManager.getDefaultSharedPreferences(main).getString("west_difficulty", null));

        ViewGroup buttons = (ViewGroup) main.findViewById(android.R.id.content);
        // The content frame's first child holds the buttons, in the same order as screens.
        buttons = (ViewGroup) buttons.getChildAt(0);
        Class<?>[] screens = {PlayHeartsActivity.class, StatsActivity.class, SettingsActivity.class, AboutActivity.class};
        for (int i = 0; i < screens.length; i++) {
            buttons.getChildAt(i).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // The play screen is checked only by its intent; the others are built and must be
            // shown.
            if (i > 0) {
                Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup().get();
                assertTrue(screen.getWindow().getDecorView().isShown());
                if (screen instanceof SettingsActivity) {
                    ListView settings = ((SettingsActivity) screen).getListView();
                    // Seven settings: item 0 is West's difficulty and item 4 the point total, with
                    // their defaults shown as summaries.
                    assertEquals(7, settings.getAdapter().getCount());
                    // Each choice shows as its summary.
                    assertEquals("Easy", ((Preference) settings.getAdapter().getItem(0)).getSummary());
                    assertEquals("100", ((Preference) settings.getAdapter().getItem(4)).getSummary());
                }
            }
        }
    }

    private static void idle() {
        // Runs everything queued on the main looper, so that a clicked preference's dialog exists
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsChangeThroughTheirDialogs() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // Item 0 opens West's difficulty list, where entry 1 is Normal.
        list.performItemClick(null, 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // Item 4 opens the point total's text dialog; 50 is typed and confirmed.
        list.performItemClick(null, 4, 4);
        EditTextPreference points = (EditTextPreference) list.getAdapter().getItem(4);
        points.getEditText().setText("50");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("Normal", values.getString("west_difficulty", null));
        assertEquals("50", values.getString("game_point_total", null));
        // The summaries follow the new values at once.
        assertEquals("Normal", ((Preference) list.getAdapter().getItem(0)).getSummary());
        assertEquals("50", points.getSummary());
    }
}
