/*
 * Checks what happens to a game that is left: Back on a saved game, a save resumed through the
 * main screen, closing mid-trick, and a save that is missing its scores. Pausing the activity
 * writes savedState and curScores to the cache dir, while stats and scoreHistory in the files dir
 * keep the results. Back's dialog buttons are told apart by their effect: positive keeps playing,
 * neutral resigns and negative abandons. state() turns a game into strings so that a resumed game
 * can be compared with the one that was left.
 */
package com.talveto.heartsmaster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeaveAndResumeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The saved game and its scores, both in the cache dir; a resigned, abandoned or finished game
     * leaves neither.
     */
    private final File saved = new File(context.getCacheDir(), "savedState");
    private final File scores = new File(context.getCacheDir(), "curScores");
    /**
     * Lasting results in the files dir, which carry over between the two halves of a test.
     */
    private final File stats = new File(context.getFilesDir(), "stats");
    private final File history = new File(context.getFilesDir(), "scoreHistory");

    /** Starts a game, leaves it for a moment so that it is saved, and presses Back. */
    private GameDriver backFromSavedGame() {
        GameDriver driver = new GameDriver();
        driver.playUntil("HumanPlayer.passCards");
        // Pausing saves the game; resuming keeps the game thread waiting in passCards.
        driver.controller.pause().resume();
        assertTrue(saved.exists() && scores.exists());
        driver.activity.onBackPressed();
        GameDriver.idle();
        return driver;
    }

    private void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        GameDriver.idle();
    }

    private int[] readStats() throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(stats))) {
            return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        }
    }

    @Test
    public void backOffersResignAbandonAndCancel() throws Exception {
        GameDriver driver = backFromSavedGame();
        // Positive cancels: the activity stays and the game still waits for the pass.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(driver.activity.isFinishing());
        assertEquals("HumanPlayer.passCards", driver.where());

        driver.activity.onBackPressed();
        GameDriver.idle();
        // Neutral resigns: the save is deleted, a loss is counted and the history gets an R row
        // with zero scores.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(driver.activity.isFinishing());
        assertFalse(saved.exists() || scores.exists());
        // Games, wins, losses, ties: one loss.
        assertArrayEquals(new int[] {1, 0, 1, 0}, readStats());
        assertEquals(Collections.singletonList("R,0,0,0"), Files.readAllLines(history.toPath()));
        driver.close();
        // Destroying the resigned activity does not write the save again.
        assertFalse(saved.exists());

        driver = backFromSavedGame();
        // Negative abandons: the save goes, but stats and history stay as the resignation left
        // them, so this game records nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(driver.activity.isFinishing());
        assertFalse(saved.exists() || scores.exists());
        assertArrayEquals(new int[] {1, 0, 1, 0}, readStats());
        assertEquals(1, Files.readAllLines(history.toPath()).size());
        driver.close();
    }

    /**
     * Two games match only if every string matches, so the hands are compared card by card in hand
     * order.
     */
    private static List<String> state(HeartsGame game) {
        List<String> state = new ArrayList<>(Arrays.asList(game.curHand + "", game.curTrick + "",
                game.turn + "", game.trickSize + "", game.heartsBroken + "", game.scoreHistory.toString()));
        for (int c = 0; c < game.trickSize; c++) state.add(GameDriver.name(game.trick[c]));
        for (Player player : game.players) {
            StringBuilder hand = new StringBuilder(player.points + " " + player.handPoints + " "
                    + player.pointsPlayed + " " + player.firstPointRx + ":");
            for (Card card : player.hand) if (!card.played) hand.append(' ').append(GameDriver.name(card));
            state.add(hand.toString());
        }
        return state;
    }

    @Test
    public void pausedGameResumesFromMainWithTheSameState() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("north_difficulty", "Normal").commit();
        GameDriver driver = new GameDriver();
        // The person's turn in the middle of a trick, a few tricks into the hand.
        for (driver.playUntil("HumanPlayer.getNextMove"); driver.game.curTrick < 4 || driver.game.trickSize == 0;
                driver.playUntil("HumanPlayer.getNextMove")) {
            driver.step();
        }
        List<String> before = state(driver.game);
        driver.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With a save present, MainActivity starts PlayHeartsActivity on its own, and that intent
        // builds the resumed table.
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayHeartsActivity.class.getName(), resume.getComponent().getClassName());
        GameDriver resumed = new GameDriver(resume);
        resumed.playUntil("HumanPlayer.getNextMove");
        assertTrue(resumed.game.players[2] instanceof MediumPlayer);
        assertEquals(before, state(resumed.game));

        int trick = resumed.game.curTrick;
        resumed.step();
        // One more card must carry the restored game into the next trick.
        resumed.playUntil("HumanPlayer.getNextMove");
        assertEquals(trick + 1, resumed.game.curTrick);
        resumed.close();
    }

    @Test
    public void closingMidTrickEndsTheGameThread() throws Exception {
        HeartsGame deal = GameDriver.newDeal("2S", "", "", "");
        deal.curTrick = 1;
        deal.turn = 0;
        GameDriver driver = GameDriver.resume(deal);
        driver.play("2S");
        // After the lead, the game thread waits on the trick's animation; closing at this point
        // must still end it within the five-second join.
        assertEquals("HeartsGame.waitForAnimation", driver.where());
        driver.close();
        driver.game.join(5000);
        assertFalse(driver.game.isAlive());
    }

    @Test
    public void savedGameWithoutItsScoresShowsTheHandsResults() {
        HeartsGame deal = GameDriver.newDeal("AD", "3D", "4D", "5D");
        GameDriver.lastTrick(deal, "AD 3D 4D 5D");
        deal.turn = 0;
        // The deal is saved with an empty score history; deleting curScores, which must exist,
        // leaves the new table only savedState.
        deal.pauseGame();
        assertTrue(scores.delete());
        GameDriver driver = new GameDriver();
        driver.playUntil("HumanPlayer.getNextMove");
        driver.play("AD");
        driver.playUntil("HeartsGame.showResults");
        // The hand still reaches its results, with 10 history entries, twice the five of a blank
        // row.
        assertEquals(10, driver.game.scoreHistory.size());
        driver.close();
    }
}
