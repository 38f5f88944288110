/*
 * Drives real Hearts games through GameDriver to check the rules and the flow of a game: one whole
 * game played to its end, and small fixed deals resumed at the person's turn so that each
 * assertion tries one rule. play() returns null for a card that was played, and for a refused card
 * the alert's text, or an empty string if no alert showed. Settings are committed before a deal is
 * made, since the game reads them when it is created.
 */
package com.talveto.heartsmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GamePlayTest {

    @Test
    public void wholeGameAgainstEasyAndNormalSeatsEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 20-point total keeps the game short, and West Easy with North and East Normal puts
        // both kinds of seat in play.
        settings().putString("west_difficulty", "Easy").putString("north_difficulty", "Normal")
                .putString("east_difficulty", "Normal").putString("game_point_total", "20").commit();
        GameDriver driver = new GameDriver();
        assertFalse(driver.game.players[1] instanceof MediumPlayer);
        assertTrue(driver.game.players[2] instanceof MediumPlayer);
        // where() gives names of the form Class.method, which never read "the end", so this runs
        // until the game thread terminates or fails at the two-minute limit.
        driver.playUntil("the end");
        GameDriver.sleep(100);
        GameDriver.idle();

        DataInputStream stats = new DataInputStream(new FileInputStream(new File(context.getFilesDir(), "stats")));
        // Games come first, then wins, losses and ties, which must add up to 1 after one game.
        assertEquals(1, stats.readInt());
        assertEquals(1, stats.readInt() + stats.readInt() + stats.readInt());
        List<String> history = Files.readAllLines(new File(context.getFilesDir(), "scoreHistory").toPath());
        // One history line of comma-separated final scores, the highest at or past the 20-point
        // total.
        assertEquals(1, history.size());
        int highest = 0;
        for (String score : history.get(0).split(",")) highest = Math.max(highest, Integer.parseInt(score));
        assertTrue(highest >= 20);
        assertTrue(driver.activity.isFinishing());
        assertFalse(new File(context.getCacheDir(), "savedState").exists());
    }

    private static SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void firstLeadMustBeTheTwoOfClubs() {
        // 3C is refused with no alert, so play() returns an empty string; the two of clubs is then
        // played.
        GameDriver driver = GameDriver.resume(GameDriver.newDeal("2C 3C", "", "", ""));
        assertEquals("", driver.play("3C"));
        assertNull(driver.play("2C"));
        driver.close();
    }

    @Test
    public void firstTrickRefusesPointsUnlessSetAndCardsMustFollowSuit() {
        // West leads the two of clubs; the person plays last.
        GameDriver driver = GameDriver.resume(GameDriver.newDeal("3C AH QS 2D", "2C", "", ""));
        // The person holds 3C and, among the fillers, 4C: both point cards get the first-trick
        // alert and 2D gets the follow-suit alert.
        assertEquals(text(R.string.no_pts_first), driver.play("AH"));
        assertEquals(text(R.string.no_pts_first), driver.play("QS"));
        assertEquals(text(R.string.follow_suit), driver.play("2D"));
        assertNull(driver.play("3C"));
        driver.close();

        // Settings are read when a deal's game is made, so this applies to the next deal, a full
        // hand with no club.
        settings().putBoolean("points_first_trick", true).commit();
        driver = GameDriver.resume(GameDriver.newDeal("AH KH QH JH TH 9H 8H 7H QS 2D 3D 4D 5D", "2C", "", ""));
        assertNull(driver.play("AH"));
        driver.close();
    }

    @Test
    public void heartsAreNotLedBeforeBrokenUnlessOnlyHeartsAreLeft() {
        HeartsGame deal = GameDriver.newDeal("AH 2S", "", "", "");
        // Trick 1 with turn 0 puts the person on lead after the first trick, with hearts still
        // unbroken.
        deal.curTrick = 1;
        deal.turn = 0;
        GameDriver driver = GameDriver.resume(deal);
        assertEquals(text(R.string.not_broken), driver.play("AH"));
        assertNull(driver.play("2S"));
        driver.close();

        deal = GameDriver.newDeal("2H 3H 4H 5H 6H 7H 8H 9H TH JH QH KH AH", "", "", "");
        deal.curTrick = 1;
        deal.turn = 0;
        driver = GameDriver.resume(deal);
        assertNull(driver.play("AH"));
        driver.close();
    }

    @Test
    public void trickPointsQueenOfSpadesJackRuleAndShootingTheMoon() {
        settings().putBoolean("jack_rule", true).commit();
        // West's QS and East's 5H are off suit and North's JD is lower, so the person's AD takes
        // all four cards.
        HeartsGame deal = GameDriver.newDeal("AD", "QS", "JD", "5H");
        GameDriver.lastTrick(deal, "AD QS JD 5H");
        deal.turn = 0;
        GameDriver driver = GameDriver.resume(deal);
        assertNull(driver.play("AD"));
        driver.playUntil("HeartsGame.showResults");
        // 13 for the queen, 1 for the heart, -10 for the jack: all to the trick's winner.
        Player[] players = driver.game.players;
        assertEquals(4, players[0].handPoints);
        assertEquals(4, players[0].points);
        assertEquals(0, players[1].points + players[2].points + players[3].points);
        driver.close();

        // West took 25 points before the last trick and takes the last heart.
        settings().putBoolean("jack_rule", false).putString("game_point_total", "-1").commit();
        // The others hold only clubs, so West's AH takes the last trick and its point, making 26
        // with the 25 set below.
        deal = GameDriver.newDeal("4C", "AH", "2C", "3C");
        GameDriver.lastTrick(deal, "4C AH 2C 3C");
        deal.turn = 1;
        deal.players[1].points = deal.players[1].handPoints = 25;
        driver = GameDriver.resume(deal);
        assertNull(driver.play("4C"));
        driver.playUntil("HeartsGame.showResults");
        players = driver.game.players;
        // Shooting the moon: West goes back to 0 and each other seat gets 26.
        assertEquals(0, players[1].points);
        assertEquals(0, players[1].handPoints);
        for (int p : new int[] {0, 2, 3}) assertEquals(26, players[p].points);
        // A negative point total means 100: 26 points do not end the game.
        GameDriver.idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.resultsTitle);
        assertEquals(text(R.string.scores), title.getText().toString());
        // Back closes the results as OK does.
        ShadowDialog.getLatestDialog().onBackPressed();
        driver.awaitLeaving("HeartsGame.showResults");
        driver.close();
    }

    @Test
    public void resultsGridWithoutAMaxHeightIsNotCapped() {
        LimitedGridView grid = new LimitedGridView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().build());
        grid.setLayoutParams(new ViewGroup.LayoutParams(500, 0));
        grid.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        // With no cap, the grid is expected to put its measured height, the full 800 that AT_MOST
        // allows, into its layout params.
        assertEquals(800, grid.getLayoutParams().height);
    }

    @Test
    public void noCardsToPassStartsWithTheFirstTrick() {
        settings().putString("cards_to_pass", "0").commit();
        GameDriver driver = new GameDriver();
        // Steps until the game waits in any HumanPlayer method; stopping in passCards would mean a
        // pass was still asked for.
        for (driver.awaitIdle(); !driver.where().startsWith("HumanPlayer"); driver.awaitIdle()) driver.step();
        assertEquals("HumanPlayer.getNextMove", driver.where());
        assertEquals(0, driver.game.curTrick);
        driver.close();
    }

    @Test
    public void normalSeatCountsEachHandAfresh() {
        // Set before newDeal builds the game, so that West is a MediumPlayer.
        settings().putString("west_difficulty", "Normal").commit();
        HeartsGame game = GameDriver.newDeal("", "", "", "");
        MediumPlayer west = (MediumPlayer) game.players[1];
        // What the hand before left behind.
        west.pointsPlayed = 20;
        west.pointsDiffused = true;
        west.firstPointRx = 0;
        west.deal(game.deck, 13);

        // Only North has taken points so far, so they are not yet counted as diffused.
        game.curWinner = 2;
        game.curTrickPoints = 1;
        west.evaluateTrick();
        assertFalse(west.pointsDiffused);
        // East takes points too; pointsPlayed of 2 counts only these two tricks, not the earlier
        // 20.
        game.curWinner = 3;
        west.evaluateTrick();
        assertTrue(west.pointsDiffused);
        assertEquals(2, west.pointsPlayed);
    }
}
