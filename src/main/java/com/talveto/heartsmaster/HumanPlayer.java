package com.talveto.heartsmaster;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Touch-driven player. The game thread blocks inside passCards and getNextMove, waiting on
 * game.tapLock, while onTouch changes the selection from touch events.
 */
public class HumanPlayer extends Player {

    /**
     * Guards madeSelection and the hand-over of the chosen cards between the touch handler and the
     * game thread.
     */
    private final Object lock = new Object();
    private int selection;
    private boolean madeSelection = false;
    /**
     * Gates onTouch, so it is true only while passCards or getNextMove is waiting for the player.
     */
    private boolean acceptSelect = false;
    boolean multiSelectMode = false;
    private int multiSelectionCount = 0;
    private int[] multiSelection;

    // Constructor
    HumanPlayer(HeartsGame game, double seatAngle) {
        super(game, seatAngle);
        // Sized to the pass count at construction; passCards grows it if cardsToPass later becomes
        // larger.
        multiSelection = new int[game.cardsToPass];
        name = game.table.getResources().getString(R.string.player_name_1p);
        avatarIndex = 0;
    }

    @Override
    void draw(Canvas canvas) {
        for(int i=0; i<hand.length; i++) {
            if(hand[i] != null && !hand[i].played)
                canvas.drawBitmap(hand[i].cardImage, hand[i].x, hand[i].y, null);
        }
        canvas.drawText("" + handPoints, textX, textY, textPaint);
    }

    @Override
    public void deal(Card[] dealt, int pos) {
        super.deal(dealt, pos);
        // Turn cards face up for player
        for(int i=0; i<hand.length; i++) {
            hand[i].turnFaceUp();
        }
    }

    @Override
    public void getPassedCards(Player passer) {
        super.getPassedCards(passer);
        // Show passed cards
        for(int i=0; i<game.cardsToPass; i++) {
            passer.passedCards[i].turnFaceUp();
            // Received cards are raised 60 px so the player can see which cards came in.
            passer.passedCards[i].y -= 60;
        }
    }

    @Override
    public void passCards(int cardsToPass) {
        // The flag and acceptSelect are set together under tapLock. The loop below only moves on
        // after waitingForTap is cleared and tapLock is notified.
        synchronized(game.tapLock) {
            // Indicate the game should wait for a touch event before moving on
            game.waitingForTap = true;
            acceptSelect = true;
        }
        // Multi-selection array should be sized for cardsToPass (in case passing size is rotating)
        if(multiSelection.length < game.cardsToPass) {
            multiSelection = new int[game.cardsToPass];
        }
        // Leaves only when game.running turns false or exactly cardsToPass cards are picked. Any
        // other wake-up sets the wait again.
        while(game.running) {
            if(game.waitingForTap) {
                synchronized(game.tapLock) {
                    try {
                        // Interruption is ignored; the loop re-checks the state on every wake-up.
                        game.tapLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            else if(multiSelectionCount == game.cardsToPass) {
                synchronized (lock) {
                    // Set passed cards as those chosen by the player
                    for(int i=0; i<game.cardsToPass; i++) {
                        passed[i] = multiSelection[i];
                        passedCards[i] = hand[passed[i]];
                        // Counts drop now so that suitCount matches what stays in the hand after
                        // the pass.
                        suitCount[hand[multiSelection[i]].suit]--;
                    }
                    // Reset so the next pass starts empty; the picked cards are not lowered here.
                    multiSelectionCount = 0;
                    acceptSelect = false;
                    break;
                }
            }
            else {
                synchronized(game.tapLock) {
                    game.waitingForTap = true;
                }
            }
        }
    }

    @Override
    public Card getNextMove() {
        // On the opening lead the 2 of Clubs (suit 0, value 2) is pre-selected and raised, so one
        // confirming tap plays it.
        if(game.curTrick == 0 && game.trickSize == 0) {
            // Find the 2 of Clubs and select it
            for(int i = 0; i < hand.length; i++) {
                if(hand[i].value == 2 && hand[i].suit == Card.CLUBS) {
                    selection = i;
                    hand[selection].y -= 60;
                    synchronized(lock) {
                        madeSelection = true;
                    }
                    break;
                }
            }
        }

        synchronized(game.tapLock) {
            game.waitingForTap = true;
            acceptSelect = true;
        }
        // Returns null if the game stops before a valid card is confirmed.
        while(game.running) {
            if(game.waitingForTap) {
                synchronized(game.tapLock) {
                    try {
                        game.tapLock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }

            else if(madeSelection) {
                // An invalid pick keeps the selection and waits for another tap. The rule breaks
                // below show an alert.
                if(validateMove()) {
                    synchronized(lock) {
                        madeSelection = false;
                        hand[selection].played = true;
                        // cardsLeft and suitCount must track the played flags, because
                        // validateMove compares suitCount[Card.HEARTS] with cardsLeft.
                        cardsLeft--;
                        suitCount[hand[selection].suit]--;
                        acceptSelect = false;
                        return hand[selection];
                    }
                }
                else {
                    synchronized(game.tapLock) {
                        game.waitingForTap = true;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rules in order: the opening lead, then the first-trick point limits, then following suit or
     * the hearts-broken lead rule.
     */
    private boolean validateMove() {
        // If at first turn and trick, card must be 2 of Clubs
        if(game.curTrick == 0 && game.trickSize == 0) {
            if (hand[selection].suit != Card.CLUBS || hand[selection].value != 2) {
                return false;
            }
            return true;
        }
        // If points on first trick are not allowed
        if(!game.pointsOnFirstTrick && game.curTrick == 0) {
            // Hearts may not be played on the first trick unless the hand holds only hearts
            if(hand[selection].suit == Card.HEARTS && suitCount[Card.HEARTS] < cardsLeft) {
                // suitCount[Card.HEARTS] < cardsLeft means at least one non-heart is held, e.g. 3
                // hearts among 12 cards left.
                game.alertUser(game.table.getResources().getString(R.string.no_pts_first));
                return false;
            }
            else if(hand[selection].suit == Card.SPADES && hand[selection].value == 12) {
                // The Queen of Spades (suit 2, value 12) is refused on the first trick as well.
                game.alertUser(game.table.getResources().getString(R.string.no_pts_first));
                return false;
            }
        }
        // When following, a card of another suit is rejected while any card of the led suit is
        // held.
        if(game.trickSize > 0) {
            // If must follow suit and you have a card of that suit
            if(game.trickSuit != hand[selection].suit && suitCount[game.trickSuit] > 0) {
                game.alertUser(game.table.getResources().getString(R.string.follow_suit));
                return false;
            }
        }
        else {
            // Hearts may not be led before they are broken, unless only hearts remain
            if(!game.heartsBroken) {
                if(hand[selection].suit == Card.HEARTS && suitCount[Card.HEARTS] < cardsLeft) {
                    game.alertUser(game.table.getResources().getString(R.string.not_broken));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears pending single and multiple picks and leaves multi-select mode; a raised single pick
     * is lowered first.
     */
    public void resetSelections() {
        if(!multiSelectMode && madeSelection)
            hand[selection].y += 60;
        madeSelection = false;
        multiSelectionCount = 0;
        multiSelectMode = false;
    }

    boolean onTouch(MotionEvent event) {
        // Taps outside a waiting turn are ignored and reported as unhandled.
        if(!acceptSelect) return false;
        if(multiSelectMode)
            return processMultiSelect(event);
        return processSingleSelect(event);
    }

    private boolean processSingleSelect(MotionEvent event) {
        boolean validTap = false;

        // Get a pointer value of the tapped area
        float touchAreaX = event.getX();

        // Process the tapped area
        for(int i = hand.length - 1; i >= 0; i--) {
            // The scan runs from the last card back, so where cards overlap the one drawn on top
            // wins. Only X is tested.
            if(!hand[i].played
                    && touchAreaX >= hand[i].x
                    && touchAreaX <= hand[i].x + Card.cardWidth) {
                // Tapping the raised card again lowers it. Tapping another card moves the
                // selection there.
                if(i == selection && madeSelection) {
                    hand[selection].y += game.table.selectHeight;
                    synchronized(lock) {
                        madeSelection = false;
                    }
                }
                else {
                    if (madeSelection)
                        hand[selection].y += game.table.selectHeight;
                    selection = i;
                    hand[selection].y -= game.table.selectHeight;
                    synchronized (lock) {
                        madeSelection = true;
                    }
                }
                validTap = true;
                break;
            }
        }
        return validTap;
    }

    private boolean processMultiSelect(MotionEvent event) {
        boolean validTap = false;

        // Get a pointer value of the tapped area
        float touchAreaX = event.getX();

        // Process the tapped area
        int tapIndex = 0;
        for(int i = hand.length - 1; i >= 0; i--) {
            if(!hand[i].played
                    && touchAreaX >= hand[i].x
                    && touchAreaX <= hand[i].x + Card.cardWidth) {
                validTap = true;
                // Determine if card has been tapped before
                boolean duplicate = false;
                for(int j=0; j<multiSelectionCount; j++) {
                    if(i == multiSelection[j]) {
                        duplicate = true;
                        tapIndex = j;
                        break;
                    }
                }
                if(duplicate) {
                    // Remove card from multiSelection - backfill
                    while(tapIndex < multiSelectionCount-1) {
                        multiSelection[tapIndex] = multiSelection[tapIndex+1];
                        tapIndex++;
                    }
                    multiSelectionCount--;
                    hand[i].y += game.table.selectHeight;
                }
                // Card was not already selected, add it
                if(!duplicate && multiSelectionCount < game.cardsToPass) {
                    hand[i].y -= game.table.selectHeight;
                    multiSelection[multiSelectionCount] = i;
                    multiSelectionCount++;
                }
                break;
            }
        }
        return validTap;
    }
}
