package com.talveto.heartsmaster;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Runs one game of hearts on its own thread. Each step blocks on a lock until an animation, dialog
 * or tap on the UI thread signals back. This object is the listener for every animation it starts.
 */
public class HeartsGame extends Thread implements Animator.AnimatorListener{

    // some general variables...
    final int NUM_CARDS = 52;
    final int NUM_PLAYERS = 4;
    final int NUM_TRICKS = 13;
    final int CARDS_PER_PLAYER = NUM_CARDS / NUM_PLAYERS;
    final Object tapLock = new Object();
    final Object passLock = new Object();
    private final Object runningLock = new Object();
    private final Object pausedLock = new Object();
    private final Object animationLock = new Object();
    private final Object dialogLock = new Object();
    boolean saveState = true;
    volatile boolean running = false;
    volatile boolean paused = false;
    volatile boolean waitingForTap = false;
    private volatile boolean waitingForAnimation = false;
    private volatile boolean waitingForDialog = false;

    private int pointLimit = 100;
    private int cardSlideDuration = 300; // time to slide in milliseconds
    private int trickWaitTime = 1800; // time to leave cards on the screen

    // gaming rules - some are overridden from the settings in the constructor...
    int pointsForQs = 13;
    /**
     * Computed once when the object is built, 13 + 13 = 26. Later changes to pointsForQs do not
     * update it.
     */
    int totalTrickPoints = pointsForQs + NUM_TRICKS;
    int cardsToPass = 3;
    boolean jack_rule = false; // change 'true' to active this rule
    boolean pointsOnFirstTrick = false; // change 'true' to count points on first trick - even Queen of Spades
    boolean endGame = false;

    // player array to identify players and locations...
    final Player[] players = new Player[NUM_PLAYERS];
    // the deck - we'll use the cards in this array every single game played...
    final Card[] deck = new Card[NUM_CARDS];

    // scoring history list...
    final ArrayList<String> scoreHistory = new ArrayList<String>();

    final ArrayList<String> namesList = new ArrayList<String>();

    // storage for players and holding cards during the trick...
    // used to save state as well
    boolean passingMode = false;
    int passingState = 0;
    int dealer = 0;
    int curTrick = 0;
    int curHand = 0;
    final Card[] trick = new Card[NUM_PLAYERS];
    boolean heartsBroken;
    boolean trickHasJack;
    int trickSize;
    int trickSuit;
    int curTrickPoints;
    int curWinner;
    int turn = 1;

    Card curTopCard = null; // no top card until one is played - don't remove this declaration

    // reference to the game surface...
    CardTableView table = null;

    // information on scores list
    ArrayAdapter<String> scoreHistoryAdapter;
    ArrayAdapter<String> nameHistoryAdapter;
    private Resources res;

    // constructor...
    public HeartsGame(CardTableView t){

        // points of entry...
        table = t;
        res = table.getResources();

        // setup a top scores list...
        scoreHistoryAdapter = new ArrayAdapter<String>(table.getContext(), R.layout.result_text, scoreHistory) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView text;
                if (convertView == null) {
                    text = new TextView(getContext());
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    text.setGravity(Gravity.END);
                } else {
                    text = (TextView) convertView;
                }
                text.setText(getItem(position));
                // Rows hold NUM_PLAYERS + 1 entries, so position % 5 == 1 is always players[0]'s
                // entry, drawn in blue.
                if(position % (NUM_PLAYERS + 1) == 1)
                    text.setTextColor(Color.BLUE);
                else
                    text.setTextColor(Color.BLACK);

                return text;
            }
        };

        nameHistoryAdapter = new ArrayAdapter<String>(table.getContext(), R.layout.result_text, namesList) {
            @Override
            @NonNull
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView text;
                if (convertView == null) {
                    text = new TextView(parent.getContext());
                    text.setTypeface(text.getTypeface(), Typeface.BOLD);
                    text.setGravity(Gravity.END);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    text = (TextView) convertView;
                }
                text.setText(getItem(position));
                // Same column rule as the score grid, so the first player's name lines up in blue.
                if(position % (NUM_PLAYERS + 1) == 1)
                    text.setTextColor(Color.BLUE);
                else
                    text.setTextColor(Color.BLACK);

                return text;
            }
        };

        // player settings...
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(table.getContext());

        // setup player positions, real and virtual...
        players[0] = new HumanPlayer(this, 270.0);
        String level = prefs.getString("west_difficulty", "Easy");
        if(level.equals("Easy"))
            players[1] = new Player(this, 180.0, table.getResources().getString(R.string.west), 0);
        else if(level.equals("Normal"))
            players[1] = new MediumPlayer(this, 180.0, table.getResources().getString(R.string.west), 0);

        level = prefs.getString("north_difficulty", "Easy");
        if(level.equals("Easy"))
            players[2] = new Player(this, 90.0, table.getResources().getString(R.string.north), 1);
        else if(level.equals("Normal"))
            players[2] = new MediumPlayer(this, 90.0, table.getResources().getString(R.string.north), 1);

        level = prefs.getString("east_difficulty", "Easy");
        if(level.equals("Easy"))
            players[3] = new Player(this, 0, table.getResources().getString(R.string.east), 2);
        else if(level.equals("Normal"))
            players[3] = new MediumPlayer(this, 0, table.getResources().getString(R.string.east), 2);

        namesList.add("Hand");
        for(int x = 0; x < NUM_PLAYERS; x++)
            namesList.add(players[x].name);

        // configuration options...
        cardsToPass = Integer.parseInt(prefs.getString("cards_to_pass", "3"));
        pointLimit = Integer.parseInt(prefs.getString("game_point_total", "100"));
        // Negative limits fall back to 100. A non-numeric setting throws from parseInt.
        if (pointLimit < 0)
            pointLimit = 100;

        pointsOnFirstTrick = prefs.getBoolean("points_first_trick", false);
        jack_rule = prefs.getBoolean("jack_rule", false);
    }

    /**
     * Returns true when a new game must be set up: no save file, or it cannot be read. Scores come
     * from a second file, and a read error there keeps the lines already read.
     */
    private boolean loadCachedState(){
        String filesDir = table.getContext().getCacheDir().getAbsolutePath();
        filesDir = filesDir + File.separator + "savedState";

        File file = new File(filesDir);
        if(!file.exists())
            return true;
        // try to read the file...
        try{
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try{
                readSave(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return true;
        } catch(IOException e){
            return true;
        }

        filesDir = table.getContext().getCacheDir().getAbsolutePath();
        filesDir = filesDir + File.separator + "curScores";

        scoreHistory.clear();

        try{
            String line;
            File f = new File(filesDir);
            BufferedReader in = new BufferedReader(new FileReader(f));
            while((line = in.readLine()) != null) {
                scoreHistory.add(line);
            }

            in.close();
        } catch (IOException e) {
        }
        // Without the score file, the blank row of a new game is there for showResults to fill.
        if(scoreHistory.isEmpty())
            for(int x = 0; x < NUM_PLAYERS + 1; x++)
                scoreHistory.add("");

        // A save taken after the last trick of a hand resumes with a fresh deal.
        if(curTrick >= NUM_TRICKS)
            setupHand();

        return false;
    }
    // signals from parent thread to pause or continue the game...
    void continueGame(){
        synchronized (pausedLock)
        {
            paused = false;
            pausedLock.notifyAll();
        }
    }

    /**
     * Called from the parent thread. savedState is written first. If that fails, curScores is not
     * written.
     */
    void pauseGame(){
        synchronized(pausedLock)
        { // let the thread know that it needs to pause
            paused = true;
        }
        // check if we have been instructed to save state to memory
        if(!saveState)
            return;
        String filesDir = table.getContext().getCacheDir().getAbsolutePath();
        filesDir = filesDir + File.separator + "savedState";

        try{
            DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(filesDir)));
            writeSave(out);
            out.close();
        } catch (FileNotFoundException e) {
            return;
        } catch(IOException e){
            return;
        }

        filesDir = table.getContext().getCacheDir().getAbsolutePath();
        filesDir = filesDir + File.separator + "curScores";

        try{
            File f = new File(filesDir);
            BufferedWriter out = new BufferedWriter(new FileWriter(f));

            for(int x = 0; x < scoreHistory.size(); x++){
                out.write(scoreHistory.get(x));
                out.write("\n");
            }

            out.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Also releases a paused game thread, and one waiting for an animation or the results dialog,
     * so it can see that running is false.
     */
    void end(){
        synchronized(runningLock)
        {
            running = false;
            if (paused) {
                synchronized (pausedLock) {
                    paused = false;
                    pausedLock.notifyAll();
                }
            }
        }
        synchronized (animationLock) {
            animationLock.notifyAll();
        }
        synchronized (dialogLock) {
            dialogLock.notifyAll();
        }
    }
    
    // only exit the run method when game over...
    @Override
    public void run(){

        int winnerIndex;
        running = true;
        paused = false;

        // WAITING (OBJECT BASED) HOLDS UP THE THREAD UNTIL AN EVENT IS SIGNALED
        // TYPICALLY, WAITING IS IMPLEMENTED IN A SEPARATE METHOD THAT WAITS AFTER
        // SIGNALING THE ANIMATION FOR SOME ACTION, THUS RELEASING THE THREAD UNTIL
        // THE ANIMATION IS FINISHED.
        if(!table.initialized) {
            synchronized (table.initLock) {
                try {
                    // The game thread waits until the table is initialized. An interrupt ends the
                    // game thread.
                    while(!table.initialized)
                        table.initLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        if(loadCachedState()) {
            setupNewGame();
        }

        // loop breaks when game over...
        while(running) {
            if(paused) {
                synchronized(pausedLock) {
                    try {
                        // An interrupt goes back to the top of the loop to check running and
                        // paused again.
                        while(paused)
                            pausedLock.wait();
                    } catch (InterruptedException e) {
                        continue;
                    }
                }
            }
            playHand();

            // A game stopped mid-hand exits without checking scores or saving stats.
            if(!running)
                return;
            for (int x = 0; x < NUM_PLAYERS; x++){
                if(players[x].points >= pointLimit){
                    endGame = true;
                    break;
                }
            }
            // game not over: show hand scores and continue...
            if(endGame == false){
                showResults(false, 0);
                setupHand();
            }
            // game over: show game scores and end loop...
            else {
                // Strict < means a tie for the lowest total keeps the lower seat as winner. The
                // check below then records it as a tie.
                int low = Integer.MAX_VALUE; // lowest total points wins the game
                winnerIndex = 0; // default first player
                for (int x = 0; x < NUM_PLAYERS; x++) {
                    if (players[x].points < low) {
                        low = players[x].points;
                        winnerIndex = x;
                    }
                }
                showResults(true, winnerIndex);
                String filesDir = table.getContext().getFilesDir() + File.separator + "stats";
                // we'll consider the game a tie if any other player is tied with the winner...
                boolean tie = false;
                for(int x = 0; x < NUM_PLAYERS; x++){
                    if(x != winnerIndex){
                        if(players[winnerIndex].points == players[x].points){
                            tie = true;
                            break;
                        }
                    }
                }
                // A win counts only when the winner is the HumanPlayer and nobody ties it.
                updateStats(filesDir, !tie && (players[winnerIndex] instanceof HumanPlayer), tie);
                filesDir = table.getContext().getFilesDir() + File.separator + "scoreHistory";
                try {
                    // Appends one line per finished game, each seat's total in seat order, e.g.
                    // "45,102,67,88".
                    BufferedWriter out = new BufferedWriter(new FileWriter(filesDir, true));
                    StringBuilder record = new StringBuilder();
                    for(int x = 0; x < players.length; x++){
                        record.append(players[x].points);
                        if(x != players.length - 1)
                            record.append(",");
                    }
                    record.append("\n");
                    out.write(record.toString());
                    out.close();
                } catch (Exception e) {
                    // file not found, or.... catch everything between 'file not found' and 'IO exception'
                }
                running = false;
            }
        } // end while loop until game over...
    } // end 'run' method for one game only...

    /**
     * The stats file holds four ints: games, wins, losses, ties. Exactly one of wins, ties or
     * losses grows, and playerWin takes precedence.
     */
    static void updateStats(String filesDir, boolean playerWin, boolean tie){

        int games = 0, wins = 0, losses = 0, ties = 0;

        try {
            DataInputStream in = new DataInputStream(new FileInputStream(filesDir));
            games = in.readInt();
            wins = in.readInt();
            losses = in.readInt();
            ties = in.readInt();
            in.close();
        } catch(Exception e) {
            // file not found, unsuccessful read, or...
            // catch everything between 'file not found' and 'IO exception'
        }
        games++;
        if(playerWin)
            wins++;
        else if(tie)
            ties++;
        else
            losses++;

        try {
            File f = new File(filesDir);
            DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
            out.writeInt(games);
            out.writeInt(wins);
            out.writeInt(losses);
            out.writeInt(ties);
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }
    private void passCards()  {
        // need to ask players which cards to pass...
        // -- ORDER: left, right, across, no pass
        // players determine the specific cards to pass...

        // no pass if no cards passed...
        if(cardsToPass == 0){
            // With no cards to pass, no pass message is built and no player is asked.
            passingMode = false;
            return;
        }

        Resources r = table.getResources();
        StringBuilder passMessage = new StringBuilder();

        passMessage.append(r.getString(R.string.pass_prefix));
        passMessage.append(" ");
        passMessage.append(cardsToPass);
        passMessage.append(" ");
        if(cardsToPass > 1)
            passMessage.append(r.getString(R.string.cards));
        else
            passMessage.append(r.getString(R.string.card));
        passMessage.append(" ");
        // State 3 adds no direction. passCards is not called in that state.
        switch (passingState){
            case 0:
                passMessage.append(r.getString(R.string.left));
                break;
            case 1:
                passMessage.append(r.getString(R.string.right));
                break;
            case 2:
                passMessage.append(r.getString(R.string.across));
                break;
        }

        table.passTextLayout = new StaticLayout(passMessage, table.textPaint, table.passWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);

        // everything OK, so set the flag for human player and continue...
        int x;
        // passingMode and the human player's multi-select flag change together under passLock.
        synchronized(passLock) {
            passingMode = true;
            ((HumanPlayer) players[0]).multiSelectMode = true;
        }
        for(x = 0; x < NUM_PLAYERS; x++){
            players[x].passCards(cardsToPass); // identifies which cards should be passed
        }

        // exit immediately if thread has stopped
        if(!running)
            return;

        // Each case calls getPassedCards on one player with the seat it takes from. Left gives x +
        // 1 the cards of x. Right gives x - 1 those of x, with 3 taking from 0. Across pairs x
        // with x + 2.
        switch (passingState) {
            case 0: // left
                for (x = 0; x < NUM_PLAYERS; x++){
                    players[(x + 1) % NUM_PLAYERS].getPassedCards(players[x]);
                }
                break;
            case 1: // right
                players[3].getPassedCards(players[0]);
                for (x = 1; x < NUM_PLAYERS; x++){
                    players[x-1].getPassedCards(players[x]);
                }
                break;
            case 2: // across
                for(x = 0; x < NUM_PLAYERS; x++){
                    players[x].getPassedCards(players[((x + 2) % NUM_PLAYERS)]);
                }
                break;
        }
        // DELAY - give user time to look at tricks for a bit...
        long curTime = System.currentTimeMillis();
        waitingForTap = true;

        // Polls every 50 ms. Ends after trickWaitTime (1800 ms), on a tap in the trick area, or
        // when the game stops.
        while (running && waitingForTap && (System.currentTimeMillis() - curTime < trickWaitTime)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized(passLock) {
            ((HumanPlayer) players[0]).resetSelections();
            passingMode = false;
        }
    }

    private void setupNewGame(){
        endGame = false;
        curHand = 0;
        passingState = 0;
        scoreHistory.clear();
        // Seeds one blank row so showResults has a row to overwrite for the first hand.
        for(int x = 0; x < NUM_PLAYERS + 1; x++) {
            scoreHistory.add("");
        }
        for(int x = 0; x < NUM_PLAYERS; x++)
            players[x].points = 0;

        setupHand();
    }
    private void setupHand(){
        shuffle();
        deal();
        // initializations for all tricks in this hand...
        heartsBroken = false;
        curTrick = 0;
        // Set so playHand passes before the first trick. playHand clears it when the state has no
        // pass.
        passingMode = true;
        for (Player player : players){
            player.handPoints = 0;
            player.tookJack = false;
        }
        initializeTrick();
    }
    private void playHand() {
        // handle the trick passing mode...
        int p, c;
        // Passing happens only for states 0 to 2 with a nonzero card count. Otherwise passingMode
        // is cleared.
        if(passingMode && cardsToPass > 0 && passingState < NUM_PLAYERS - 1)
            passCards();
        else
            passingMode = false;

        // locate the first turn of a new hand...
        if(curTrick == 0 && trickSize == 0) {
            // find the player with the two of clubs (suit 0) in his hand...
            for (p = 0; p < NUM_PLAYERS; p++) {
                // Runs only when a hand starts, with no trick played and none in progress, so a
                // hand resumed mid-trick keeps its saved turn. Suit 0 is clubs.
                for (c = 0; c < players[p].hand.length; c++) {
                    if (players[p].hand[c].value == 2 && players[p].hand[c].suit == Card.CLUBS) {
                        turn = p; // NOTE: turn changes to the winner of the trick automatically...
                        // Pushing p past the end together with the break leaves both loops once
                        // the two of clubs is found.
                        p = NUM_PLAYERS;
                        break;
                    }
                }
            }
        }
        // play one whole hand as we go through the tricks...
        while((curTrick < NUM_TRICKS) && running) {
            if (trickSize == 0) {

                // initialization for the start of this trick...
                initializeTrick();
                // select the card to lead with...
                trick[0] = players[turn].getNextMove();

                // A null lead counts the trick as played and skips its scoring, the delay and the
                // animations.
                if (trick[0] == null) {
                    curTrick++;
                    continue; // exit on fail condition
                }
                trickSuit = trick[0].suit;
                curTopCard = trick[0];
                curWinner = turn;
                updateTrick(0);
            }

            // next player selects card, if not, break the run method...
            for (c = trickSize; c < NUM_PLAYERS; c++) {
                trick[c] = players[turn].getNextMove();
                if (trick[c] == null)
                    break;
                // Only cards of the led suit can take the trick, and the highest value of that
                // suit wins.
                if(trick[c].suit == trickSuit)
                    if(trick[c].value > curTopCard.value){
                        curTopCard = trick[c];
                        curWinner = turn;
                    }
                updateTrick(c);
            }

            // now transfer any points from the trick to the winner of this trick...
            players[curWinner].points += curTrickPoints;
            players[curWinner].handPoints += curTrickPoints;

            // IMPORTANT: reset trick player's next turn through current winner
            turn = curWinner;

            if(trickHasJack)
                players[curWinner].tookJack = true;
            // inform each player of the outcome...
            for (Player player : players) {
                player.evaluateTrick();
            }

            // DELAY - give user time to look at tricks for a bit...
            long curTime = System.currentTimeMillis();
            waitingForTap = true;
            // reset any selected cards in the trick
            ((HumanPlayer) players[0]).resetSelections();
            // This advances once per trick, not once per hand. With 13 tricks a full hand moves it
            // 13 % 4 = 1 step, so the left, right, across, none rotation steps once per hand.
            // Changing NUM_TRICKS changes the rotation, and a trick skipped by a null lead does
            // not advance it.
            passingState = (passingState + 1)%NUM_PLAYERS;

            // Same delay as after passing: time-out, tap or stop, whichever comes first.
            while(running && waitingForTap && (System.currentTimeMillis() - curTime < trickWaitTime)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                   break;
                }
            }
            if(!running)
                return;

            //---------------------------------------------------------
            // move the cards to a centered stack of cards...
            AnimatorSet collapseAnimation = new AnimatorSet();
            for(c = 0; c < NUM_PLAYERS; c++){
                ObjectAnimator resetX = ObjectAnimator.ofInt(trick[c], "x", (table.tableWidth / 2) - (Card.cardWidth / 2));
                ObjectAnimator resetY = ObjectAnimator.ofInt(trick[c], "y", (table.tableHeight / 2) - (Card.cardHeight / 2));
                collapseAnimation.playTogether(resetX);
                collapseAnimation.playTogether(resetY);
            }
            collapseAnimation.setDuration(cardSlideDuration);
            collapseAnimation.addListener(this);

            // ...then move the stack to the winning player
            AnimatorSet animation = new AnimatorSet();
            // The whole trick is sent to the winner by animating trick[0] alone. It lies on top of
            // the collapsed stack.
            ObjectAnimator resetX = ObjectAnimator.ofInt(trick[0], "x", players[curWinner].centerX - (Card.cardWidth / 2));
            ObjectAnimator resetY = ObjectAnimator.ofInt(trick[0], "y", players[curWinner].centerY - (Card.cardHeight / 2));
            animation.playTogether(resetX);
            animation.playTogether(resetY);
            animation.setDuration(cardSlideDuration);
            animation.addListener(this);
            waitForAnimation(collapseAnimation);

            // flip the stack to the back of the card
            trick[0].cardImage = Card.backImage;
            // Only trick[0], now face down, stays in the trick while it slides to the winner.
            trickSize = 1;
            waitForAnimation(animation);
            //---------------------------------------------------------

            trickSize = 0;
            curTrick++;
        } // end while looping through the tricks of each hand...

        // check for special point transactions...
        for(int x = 0; x < NUM_PLAYERS; x++) {
            // shooting the moon: find the shooter!!! everybody else gets the points instead...
            if (players[x].handPoints >= totalTrickPoints || (players[x].tookJack && players[x].handPoints >= totalTrickPoints - 10)) {
                // Shooting the moon: a player took all 13 hearts and the queen, 13 + 13 = 26
                // points. With the jack rule, taking the jack as well lowers that to 26 - 10 = 16.
                for (int y = 0; y < NUM_PLAYERS; y++) {
                    players[y].points += totalTrickPoints;
                    players[y].handPoints += totalTrickPoints;
                }

                if(players[x].tookJack)
                    players[x].handPoints = -10;
                else
                    players[x].handPoints = 0;

                // Example with the jack: the shooter's total rose 16 during the tricks, then +26
                // above and -52 here, so the hand nets -10, matching handPoints. Without the jack
                // it nets 0, and everyone else gets +26.
                players[x].points -= (2 * totalTrickPoints);
                break;
            }
        }

        // advance the dealer button...
        dealer = (dealer + 1) % NUM_PLAYERS;
        curHand++;
    } // exit this method: hand will be played until total points is reached...

    private void initializeTrick(){
        // initialization for a new trick...
        curTrickPoints = 0;
        trickSize = 0;
        trickHasJack = false;
        for (Player player : players) {
            player.setCardPositions();
        }
    }

    private void updateTrick(int cardToUpdateIndex){
        // animation: move the card the rest of the way to the center of the table
        PropertyValuesHolder propX = PropertyValuesHolder.ofInt("x", table.trickCardsX[turn]);
        PropertyValuesHolder propY = PropertyValuesHolder.ofInt("y", table.trickCardsY[turn]);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(trick[cardToUpdateIndex], propX, propY);
        // interpolation of the movement is linear
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(cardSlideDuration);
        animation.addListener(this);
        trick[cardToUpdateIndex].turnFaceUp();
        // turnIndex records the seat that played the card. readSave uses it to place the card
        // again.
        trick[cardToUpdateIndex].turnIndex = turn;
        trickSize++;
        turn = (turn + 1) % NUM_PLAYERS;
        // hearts (suit 3), queen of spades (suit 2), jack of diamonds (suit 1)
        if (trick[cardToUpdateIndex].suit == Card.HEARTS) {
            // Each heart scores 1 and breaks hearts. The queen of spades (value 12, suit 2) adds
            // pointsForQs. With jack_rule the jack of diamonds (value 11, suit 1) takes 10 off and
            // marks the trick.
            curTrickPoints++;
            heartsBroken = true;
        } else if (trick[cardToUpdateIndex].value == 12 && trick[cardToUpdateIndex].suit == Card.SPADES) {
            curTrickPoints += pointsForQs;
        } else if (jack_rule && trick[cardToUpdateIndex].value == 11 && trick[cardToUpdateIndex].suit == Card.DIAMONDS) {
            curTrickPoints -= 10;
            trickHasJack = true;
        }
        // start the animation before returning to playing this trick
        waitForAnimation(animation);
    }

    void showResults(boolean gameOver, int player){
        // create view
        final View dialogView = View.inflate(table.getContext(), R.layout.dialog_results, null);

        // create builder for the dialog
        final AlertDialog.Builder builder = new AlertDialog.Builder(table.getContext());

        // scoreHistory is rows of NUM_PLAYERS + 1 entries: a label, then one per player. The last
        // row is either the blank seed from setupNewGame or the previous Total row. It is
        // overwritten with the hand number and hand points, and a new Total row is appended, so
        // the list always ends with totals.
        int index = scoreHistory.size() - (NUM_PLAYERS + 1);
        scoreHistory.set(index, curHand + "");
        int x;
        for(x = 0; x < NUM_PLAYERS; x++) {
            if (players[x].handPoints < 0) {
                // The sign is written by hand and %3d pads to width 3, so -10 shows as "- 10" and
                // 5 shows as "+  5".
                scoreHistory.set(++index, String.format(Locale.US, "-%3d", Math.abs(players[x].handPoints)));
            } else {
                scoreHistory.set(++index, String.format(Locale.US, "+%3d", players[x].handPoints));
            }
        }
        scoreHistory.add(table.getResources().getString(R.string.total));
        for(x = 0; x < NUM_PLAYERS; x++)
            scoreHistory.add(players[x].points + "");

        GridView names = dialogView.findViewById(R.id.namesGrid);
        names.setAdapter(nameHistoryAdapter);

        LimitedGridView points = dialogView.findViewById(R.id.resultsGrid);
        points.setMaxHeight((int) (table.tableHeight * 0.4));
        points.setAdapter(scoreHistoryAdapter);
        // Scrolls to the end so the newest totals are visible.
        points.setSelection(scoreHistory.size());

        builder.setView(dialogView);

        TextView message = dialogView.findViewById(R.id.resultsTitle);

        String msg;

        if(gameOver == false)
            msg = res.getString(R.string.scores);
        else {
            msg = players[player].name;
            if(msg.equals(res.getString(R.string.player_name_1p)))
                msg = res.getString(R.string.player_name_2p);
            msg =  res.getString(R.string.game_over) + " " + msg + " " + res.getString(R.string.won);
        }

        message.setText(msg);
        // BLOCK BEFORE SHOWING UI...
        synchronized (dialogLock) {
            waitingForDialog = true;
        }
        // The dialog must be created and shown on the UI thread. The game thread blocks below
        // until the OK button notifies dialogLock, or the game ends.
        table.getHandler().post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog1 = builder.create();
                dialog1.setCanceledOnTouchOutside(false);
                final Button ok = dialogView.findViewById(R.id.resultOk);
                // Back cancels the dialog; it goes on as OK does.
                dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ok.performClick();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.dismiss();
                        waitingForDialog = false;
                        synchronized (dialogLock) {
                            dialogLock.notifyAll();
                        }
                    }
                });
                dialog1.show();
            }
        });
        synchronized (dialogLock) {
            try {
                while(waitingForDialog && running)
                    dialogLock.wait();
            } catch (Exception e) {

            }
        }
        // UNBLOCK WHEN USER CLICKS THE OK BUTTON...
    }

    private void deal(){
        for (int x = 0; x < NUM_PLAYERS; x++){
            // Player x gets offset 13 * x. For example, player 2 starts at slot 26.
            players[x].deal(deck, CARDS_PER_PLAYER * x);
        }
    }

    // we need to get a good, pure random without bias...
    private void shuffle(){

        Card placeHolder;
        int rando;
        SecureRandom rando_gen = new SecureRandom();

        for(int x = 0; x < deck.length; x++){

            // nextInt(52 - x) gives 0 to 51 - x, so x + rando stays inside the deck. For example,
            // at x = 50 the card swaps with slot 50 or 51. Each slot is filled uniformly from the
            // cards not yet placed.
            rando = rando_gen.nextInt(deck.length - x);
            placeHolder = deck[x];
            deck[x] = deck[x + rando];
            deck[x + rando] = placeHolder;
            // reset the card's deck index
            deck[x].deckIndex = x;
            // Both swapped cards get their new positions, keeping deckIndex equal to the slot.
            // Save and load rely on this.
            deck[x + rando].deckIndex = x + rando;
        }
    }

    /**
     * Animators are started through the view's handler so they run on the UI thread. Without a
     * handler nothing is started.
     */
    private void startAnimation(final Animator a){
        Handler h = table.getHandler();
        if(h == null) {
            return;
        }

        h.post(new Runnable() {
            @Override
            public void run() {
                a.start();
            }
        });
    }

    // THIS METHOD IS BLOCKING - MUST BE CALLED FROM A THREAD
    // TO AVOID BLOCKING THE UI, FOR INSTANCE 'run'
    private void waitForAnimation(Animator a){
        // Blocks the game thread until onAnimationEnd clears waitingForAnimation, or the game ends,
        // so any animator passed here needs this object as a listener. A null animator starts
        // nothing.
        synchronized(animationLock){
            waitingForAnimation = true;
        }
        if(a != null) {
            startAnimation(a);
        }
        synchronized(animationLock){
            try {
                while(waitingForAnimation && running)
                    animationLock.wait();
            } catch(Exception e){

            }
        }
    }

    void alertUser(final String message){
        table.alertUser(message);
    }

    boolean onTouchEvent(MotionEvent e){

        // waiting for tap resumes after showing the trick, when all tricks are removed from view
        float x = e.getX(), y = e.getY();
        // A tap on the trick area ends the post-trick delay early. Other taps inside the human
        // player's hand area go to HumanPlayer.
        if(waitingForTap && y >= table.trickY && y <= table.trickY + table.trickHeight &&
                x >= table.trickX && x <= table.trickX + table.trickWidth) {
            synchronized (tapLock) {
                waitingForTap = false;
                tapLock.notifyAll();
            }
            return true;
        }
        if(y > players[0].y && y < players[0].y + players[0].height && x > players[0].x &&
                x < players[0].x + players[0].width){
            return ((HumanPlayer)players[0]).onTouch(e);
        }
        return false;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // signal the 'waiting' based method: waitForAnimation
        synchronized (animationLock){
            // Wakes the game thread blocked in waitForAnimation. Any animation ending does this,
            // so each wait covers one animation.
            waitingForAnimation = false;
            animationLock.notifyAll();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    public void writeSave(DataOutputStream out) throws IOException {
        out.writeInt(curHand);
        out.writeInt(dealer);

        out.writeBoolean(passingMode);
        out.writeInt(passingState);
        out.writeInt(turn);
        out.writeInt(curTrick);
        out.writeBoolean(heartsBroken);
        out.writeInt(trickSuit);
        out.writeInt(trickSize);

        out.writeInt(curTrickPoints);
        out.writeInt(curWinner);
        out.writeBoolean(trickHasJack);

        int x;
        // 0 is written when there is no top card.
        if(curTopCard != null)
            out.writeInt(curTopCard.deckIndex);
        else
            out.writeInt(0);
        // deck cards
        for(x = 0; x < deck.length; x++){
            // Cards are stored by discriminator in slot order. readSave morphs each slot back.
            out.writeInt(deck[x].discriminator);
        }

        // cards in the current trick
        for(x = 0; x < trickSize; x++){
            // Only cards already played in the current trick are written. trickSize tells readSave
            // how many follow.
            out.writeInt(trick[x].deckIndex);
            out.writeInt(trick[x].turnIndex);
        }
        // save state of each player
        for(x = 0; x < NUM_PLAYERS; x++)
            players[x].writeSave(out);
    }

    /**
     * Reads values in exactly the order writeSave writes them. A change to either method must be
     * mirrored in the other, or every later value is read out of place.
     */
    public void readSave(DataInputStream in) throws IOException {
        curHand = in.readInt();
        dealer = in.readInt();

        passingMode = in.readBoolean();

        passingState = in.readInt();
        // Out-of-range states fall back to 0, pass left. State 3 is the hand with no pass.
        if(passingState < 0 || passingState > NUM_PLAYERS - 1)
            passingState = 0;

        turn = in.readInt();
        curTrick = in.readInt();
        heartsBroken = in.readBoolean();
        trickSuit = in.readInt();
        int trickSize = in.readInt();

        curTrickPoints = in.readInt();

        curWinner = in.readInt();
        trickHasJack = in.readBoolean();
        // these cards exist in the deck
        int curTopCardIndex = in.readInt();

        int x;
        // deck cards
        for(x = 0; x < deck.length; x++){
            // Each slot takes the card identity saved by its discriminator. deckIndex is reset to
            // the slot, so the saved top-card and trick indexes point at the same cards.
            deck[x].morph(in.readInt());
            deck[x].deckIndex = x;
        }

        // When there was no top card, writeSave stored 0, so after a load curTopCard is deck[0]
        // rather than null.
        this.curTopCard = deck[curTopCardIndex];

        // cards in the current trick
        for(x = 0; x < trickSize; x++){
            // Trick entries are stored as deck positions. This holds because deckIndex equals a
            // card's slot after both shuffle and load.
            trick[x] = deck[in.readInt()];
            trick[x].turnIndex = in.readInt();
            trick[x].x = table.trickCardsX[trick[x].turnIndex];
            trick[x].y = table.trickCardsY[trick[x].turnIndex];
        }

        for(x = 0; x < NUM_PLAYERS; x++)
            players[x].readSave(in);

        namesList.clear();
        // The first column header comes from a string resource here, while the constructor uses
        // the literal "Hand".
        namesList.add(table.getResources().getString(R.string.hand_string));
        for(x = 0; x < NUM_PLAYERS; x++)
            namesList.add(players[x].name);

        // The trick size is read into a local and copied to the field only here, after every
        // player has been restored, so the field keeps its old value while player state loads.
        this.trickSize = trickSize;
    }
}
