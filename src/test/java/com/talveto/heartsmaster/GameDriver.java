package com.talveto.heartsmaster;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does the host's part and the person's part in a game under Robolectric: gives the table its
 * surface, runs what the game thread posts, and taps as a user would.
 */
class GameDriver {
    final ActivityController<PlayHeartsActivity> controller;
    final PlayHeartsActivity activity;
    final CardTableView table;
    final HeartsGame game;

    GameDriver(Intent intent) {
        controller = Robolectric.buildActivity(PlayHeartsActivity.class, intent).setup();
        activity = controller.get();
        table = activity.table;
        game = table.gameThread;
        // Robolectric's surface never reports a size; a device's would.
        awaitIdle();
        table.surfaceChanged(table.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        idle();
    }

    GameDriver() {
        this(null);
    }

    /** Leaves the screen as the system would; pausing saves the game. */
    void close() {
        controller.pause().stop().destroy();
    }

    /**
     * A game, not started, whose seats hold the given cards ("2C QS TH": value, then suit), the
     * rest of the deck filling each hand up to 13 in order. resume() plays it on the next table.
     */
    static HeartsGame newDeal(String... hands) {
        CardTableView scratch = new CardTableView(RuntimeEnvironment.getApplication());
        scratch.surfaceChanged(scratch.getHolder(), PixelFormat.RGBA_8888, 1080, 1920);
        idle();
        HeartsGame game = scratch.gameThread;
        List<Card> pool = new ArrayList<>(Arrays.asList(game.deck));
        Card[] deck = new Card[52];
        for (String hand : hands) {
            for (String name : hand.split(" ")) if (!name.isEmpty()) pool.remove(game.deck[card(name)]);
        }
        for (int p = 0; p < 4; p++) {
            int slot = 13 * p;
            for (String name : hands[p].split(" ")) if (!name.isEmpty()) deck[slot++] = game.deck[card(name)];
            while (slot < 13 * (p + 1)) deck[slot++] = pool.remove(0);
        }
        for (int x = 0; x < 52; x++) {
            game.deck[x] = deck[x];
            deck[x].deckIndex = x;
        }
        for (int p = 0; p < 4; p++) game.players[p].deal(game.deck, 13 * p);
        game.passingMode = false;
        return game;
    }

    /** The last trick of a hand: each seat keeps only the named card. */
    static void lastTrick(HeartsGame game, String kept) {
        List<String> keep = Arrays.asList(kept.split(" "));
        for (Player player : game.players) {
            Arrays.fill(player.suitCount, 0);
            for (Card card : player.hand) {
                card.played = !keep.contains(name(card));
                if (!card.played) player.suitCount[card.suit]++;
            }
            player.cardsLeft = 1;
        }
        game.curTrick = 12;
    }

    /**
     * Saves the deal through the game's own pause, as a new game's blank score row stands, and
     * resumes it on a new table up to the person's next card.
     */
    static GameDriver resume(HeartsGame deal) {
        for (int x = 0; x < 5; x++) deal.scoreHistory.add("");
        deal.pauseGame();
        GameDriver driver = new GameDriver();
        driver.playUntil("HumanPlayer.getNextMove");
        return driver;
    }

    static int card(String name) {
        // The deck's first order: the four twos, then the threes, and so on.
        return "23456789TJQKA".indexOf(name.charAt(0)) * 4 + "CDSH".indexOf(name.charAt(1));
    }

    static String name(Card card) {
        return "" + "23456789TJQKA".charAt(card.value - 2) + "CDSH".charAt(card.suit);
    }

    Card held(String name) {
        for (Card card : me().hand) if (name(card).equals(name)) return card;
        throw new AssertionError("not held: " + name);
    }

    /** Chooses a card and confirms it; returns the alert shown, if the game refused it. */
    String play(String name) {
        Card card = held(name);
        table.alertTextLayout = null;
        tapCard(card);
        tapMiddle();
        sleep(100);
        awaitIdle();
        if (card.played) return null;
        return table.alertTextLayout == null ? "" : table.alertTextLayout.getText().toString();
    }

    HumanPlayer me() {
        return (HumanPlayer) game.players[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The innermost method of the game's classes that the game thread is in. */
    String where() {
        for (StackTraceElement frame : game.getStackTrace()) {
            if (frame.getClassName().startsWith("com.talveto.heartsmaster.")) {
                return frame.getClassName().substring(25) + "." + frame.getMethodName();
            }
        }
        return "";
    }

    /** Waits until the game thread waits, sleeps or has ended. */
    void awaitIdle() {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Thread.State state = game.getState();
            if (state == Thread.State.TERMINATED) return;
            if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING) {
                String at = where();
                sleep(3);
                if (game.getState() == state && at.equals(where())) return;
            }
            sleep(1);
        }
        fail("the game thread does not wait: " + where());
    }

    /** Waits until the game thread has left the method it waited in. */
    void awaitLeaving(String at) {
        long end = System.currentTimeMillis() + 10000;
        while (at.equals(where()) && System.currentTimeMillis() < end) {
            sleep(2);
            idle();
        }
        assertTrue("the game stays in " + at, !at.equals(where()));
    }

    void tap(float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        table.onTouchEvent(event);
        event.recycle();
    }

    void tapMiddle() {
        tap(table.trickX + table.trickWidth / 2f, table.trickY + table.trickHeight / 2f);
    }

    /** Taps the visible left strip of a card in the bottom hand. */
    void tapCard(Card card) {
        tap(card.x + 2, me().y + me().height / 2f);
    }

    void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.resultOk).performClick();
    }

    /** A card that the rules let the person play now. */
    Card legalCard() {
        HumanPlayer me = me();
        for (Card card : me.hand) {
            if (card.played) continue;
            boolean follows = game.trickSize > 0 && me.suitCount[game.trickSuit] > 0;
            if (follows) {
                if (card.suit == game.trickSuit) return card;
                continue;
            }
            boolean points = card.suit == Card.HEARTS || (card.suit == Card.SPADES && card.value == 12);
            if (game.curTrick == 0 && !game.pointsOnFirstTrick && points) continue;
            if (game.trickSize == 0 && !game.heartsBroken && card.suit == Card.HEARTS
                    && me.suitCount[Card.HEARTS] < me.cardsLeft) continue;
            return card;
        }
        throw new AssertionError("no legal card");
    }

    /** Does what the game waits for: one pass, card, results dialog, animation or pause. */
    void step() {
        awaitIdle();
        String at = where();
        switch (at) {
            case "HumanPlayer.passCards":
                for (int i = 0; i < game.cardsToPass; i++) tapCard(me().hand[i]);
                tapMiddle();
                break;
            case "HumanPlayer.getNextMove":
                // The two of clubs is already chosen on the first lead.
                if (game.curTrick > 0 || game.trickSize > 0) tapCard(legalCard());
                tapMiddle();
                break;
            case "HeartsGame.showResults":
                idle();
                pressOk();
                break;
            case "HeartsGame.playHand":
            case "HeartsGame.passCards":
                tapMiddle();
                break;
            default:
                idle();
                return;
        }
        awaitLeaving(at);
    }

    void playUntil(String at) {
        long end = System.currentTimeMillis() + 120000;
        for (awaitIdle(); !at.equals(where()) && game.getState() != Thread.State.TERMINATED; awaitIdle()) {
            assertTrue("timed out before " + at, System.currentTimeMillis() < end);
            step();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
