package com.talveto.heartsmaster;

/**
 * Computer player. It decides per hand whether to shoot the moon, then passes and plays by that
 * choice.
 */
public class MediumPlayer extends Player {
    public MediumPlayer(HeartsGame game, double seatAngle) {
        super(game, seatAngle);
    }

    public MediumPlayer(HeartsGame game, double seatAngle, String name, int avatarIndex) {
        super(game, seatAngle, name, avatarIndex);
    }

    @Override
    protected void evaluateHand() {
        super.evaluateHand();
        tryToShoot = false;
        // A new hand: no points taken yet.
        pointsPlayed = 0;
        pointsDiffused = false;
        firstPointRx = -1;

        // Determine which suit is shortest and longest
        shortSuit = 0;
        // Only a strict < replaces, so ties keep the lower suit index; the same holds for the
        // longest suit.
        int numShort = suitCount[0];
        for(int i=1; i<suitCount.length; i++) {
            if(suitCount[i] < numShort) {
                numShort = suitCount[i];
                shortSuit = i;
            }
        }
        longSuit = 0;
        int numLong = suitCount[0];
        for(int i=1; i<suitCount.length; i++) {
            if(suitCount[i] > numLong) {
                numLong = suitCount[i];
                longSuit = i;
            }
        }
        // Check for Queen of Spades
        haveQueen = checkForQueen();

        // Shooting needs more than 6 cards in the longest suit. bySuit is ordered high to low.
        if (suitCount[longSuit] > 6) {
            int values = 0;
            // Scoring stops at the first card of value 10 or less. E.g. values 14, 13, 12 give
            // 4+3+2 = 9, which meets 7.
            for (int i = 0; i < suitCount[longSuit]; i++) {
                int val = bySuit[longSuit][i].value;
                if (val > 10) {
                    values += val - 10;
                } else {
                    break;
                }
            }
            if (values >= 7) {
                int honors = 0;
                // The same scoring over the whole hand by rank (byRank[0] is the highest card)
                // must reach 10.
                for (int i = 0; i < hand.length; i++) {
                    if (hand[byRank[i]].value > 10) {
                        honors += hand[byRank[i]].value - 10;
                    } else {
                        break;
                    }
                }
                if (honors >= 10) {
                    tryToShoot = true;
                }
            }
        }
    }

    @Override
    public void passCards(int cardsToPass) {
        int passedCount = 0;
        if(tryToShoot) {
            // Pass the lowest cards that are not of the long suit
            int nextHighByRank = 12;

            while(passedCount < game.cardsToPass && nextHighByRank >= 0) {
                Card possCard = hand[byRank[nextHighByRank]];
                if(possCard.suit != longSuit) {
                    passed[passedCount] = byRank[nextHighByRank];
                    passedCards[passedCount] = possCard;
                    suitCount[passedCards[passedCount].suit]--;
                    // played is a temporary marker so the fill loop below skips this card. It is
                    // cleared at the end.
                    possCard.played = true;
                    passedCount++;
                }
                nextHighByRank--;
            }

            // For all cards left after shooting pick the lowest
            nextHighByRank = 12;
            // Any still-short pass is filled with the lowest remaining cards, long suit included.
            while(passedCount < game.cardsToPass) {
                if(!hand[byRank[nextHighByRank]].played) {
                    passed[passedCount] = byRank[nextHighByRank];
                    passedCards[passedCount] = hand[byRank[nextHighByRank]];
                    suitCount[passedCards[passedCount].suit]--;
                    hand[byRank[nextHighByRank]].played = true;
                    passedCount++;
                }
                nextHighByRank--;
            }
        }
        else {
            // Void the short suit if it is not Spades and fits in the pass
            if(shortSuit != Card.SPADES && suitCount[shortSuit] <= game.cardsToPass) {
                // Pass all of shorted suit
                int shortCount = suitCount[shortSuit];
                // shortCount is captured because suitCount[shortSuit] falls inside the loop.
                for(int i=0; i<shortCount; i++) {
                    passed[passedCount] = bySuit[shortSuit][i].handIndex;
                    passedCards[passedCount] = bySuit[shortSuit][i];
                    suitCount[shortSuit]--;
                    bySuit[shortSuit][i].played = true;
                    passedCount++;
                }
            }
            // Ensure all passed cards are set
            if(passedCount >= game.cardsToPass) {
                // The short suit alone filled the pass, so the temporary markers are cleared
                // before returning.
                for(int i=0; i<game.cardsToPass; i++)
                    passedCards[i].played = false;
                return;
            }
            // Pass the Ace or King of Spades
            if(suitCount[Card.SPADES] > 0 && bySuit[Card.SPADES][0].value >= 13) {
                // bySuit[Card.SPADES][0] is the highest spade; value 13 or more is the King or
                // Ace.
                passed[passedCount] = bySuit[Card.SPADES][0].handIndex;
                passedCards[passedCount] = bySuit[Card.SPADES][0];
                bySuit[Card.SPADES][0].played = true;
                passedCount++;
                // The Cards must be passed if we can
                if(passedCount < game.cardsToPass) {
                    // If have a second high spade then pass it
                    if (suitCount[Card.SPADES] > 1 && bySuit[Card.SPADES][1].value >= 13) {
                        passed[passedCount] = bySuit[Card.SPADES][1].handIndex;
                        passedCards[passedCount] = bySuit[Card.SPADES][1];
                        suitCount[Card.SPADES]--;
                        bySuit[Card.SPADES][1].played = true;
                        passedCount++;
                    }
                }
                // The first high spade's count drops only here, so the suitCount[Card.SPADES] > 1
                // test above still counted it.
                suitCount[Card.SPADES]--;
            }
            // Pass the highest cards available
            // Walk up from index 0 and find unplayed cards to pass
            int index = 0;
            // Fill from the highest unmarked card of any suit. Cards chosen earlier are skipped by
            // their played marker.
            while(passedCount < game.cardsToPass) {
                if(!hand[byRank[index]].played) {
                    passed[passedCount] = byRank[index];
                    passedCards[passedCount] = hand[byRank[index]];
                    suitCount[passedCards[passedCount].suit]--;
                    passedCount++;
                }
                index++;
            }
        }
        // played was only a selection marker, so it is cleared on every passed card.
        for(int i=0; i<game.cardsToPass; i++)
            passedCards[i].played = false;
    }

    @Override
    public Card getNextMove() {
        int playIndex = 0;
        // Leading the trick
        if(game.trickSize == 0) {
            // If this is the very first trick and its possible to start with 2 of clubs
            if (game.curTrick == 0 && hand[12].value == 2 && hand[12].suit == Card.CLUBS) {
                // Only hand[12] is checked for the 2 of Clubs.
                playIndex = 12;
            }
            else if (!tryToShoot && (pointsDiffused || pointsPlayed <= 13)) {
                // Defending: lead the lowest live card (byRank holds cardsLeft entries, high to
                // low), moving up past hearts while unbroken.
                playIndex = byRank[cardsLeft - 1];
                int nextPlayIndex = cardsLeft - 2;
                // Avoid leading a heart before hearts are broken
                while (!game.heartsBroken && hand[playIndex].suit == Card.HEARTS && nextPlayIndex > -1) {
                    playIndex = byRank[nextPlayIndex];
                    nextPlayIndex--;
                }
            }
            else {
                // Shooting: lead the top of the long suit, or the highest card once that suit is
                // gone.
                if (suitCount[longSuit] > 0) {
                    playIndex = bySuit[longSuit][0].handIndex;
                } else {
                    playIndex = byRank[0];
                }
            }
        }
        // Playing on trick
        else {
            // Check if we have trick suit
            if(suitCount[game.trickSuit] > 0) {
                // When trying to diffuse then play highest card below the current trick suit
                if(!tryToShoot && (pointsDiffused || pointsPlayed <= 13)) {
                    // Last to play on a pointless trick: play the highest card, keeping the Queen of Spades
                    if(game.trickSize == 3 && game.curTrickPoints == 0) {
                        if (game.trickSuit == Card.SPADES && suitCount[Card.SPADES] > 1 && bySuit[Card.SPADES][0].value == 12) {
                            playIndex = bySuit[game.trickSuit][1].handIndex;
                        } else
                            playIndex = bySuit[game.trickSuit][0].handIndex;
                    }
                    // Play as high as possible - Must check that card is below trick top
                    else
                    {
                        // Find the highest card below the top trick value
                        int lowestPossible = suitCount[game.trickSuit] - 1;
                        // bySuit is high to low, so the first card under the top card is the
                        // highest one that loses. E.g. holding 13, 9, 5 against 10 gives 9. If
                        // none is lower, the lowest card is played.
                        for(int i=0; i<suitCount[game.trickSuit]; i++) {
                            if(bySuit[game.trickSuit][i].value < game.curTopCard.value) {
                                lowestPossible = i;
                                break;
                            }
                        }
                        // Dump the highest card possible without taking the trick
                        playIndex = bySuit[game.trickSuit][lowestPossible].handIndex;
                    }
                }
                // Otherwise play the highest card of the trick suit
                else {
                    playIndex = bySuit[game.trickSuit][0].handIndex;
                }
            }
            // Must discard
            else {
                // Avoid discarding hearts or the Queen of Spades when shooting
                if(tryToShoot) {
                    // Discard the lowest card while shooting, moving up while the candidate is a
                    // heart or the Queen of Spades.
                    playIndex = byRank[cardsLeft - 1];
                    int nextPlayIndex = 1;

                    while (nextPlayIndex < cardsLeft) {
                        if (!(hand[playIndex].suit == Card.HEARTS || (hand[playIndex].value == 12 && hand[playIndex].suit == Card.SPADES)))
                            break;
                        playIndex = byRank[cardsLeft - 1 - nextPlayIndex];
                        nextPlayIndex++;
                    }
                }
                // Otherwise discard the highest ranking card
                else {
                    playIndex = byRank[0];
                    // Normally discard the highest card. On a first trick without points, move
                    // down in rank past hearts and the Queen.
                    if(!game.pointsOnFirstTrick && game.curTrick == 0) {
                        // Don't put in risk the Queen of Spades or hearts if you can help it on first trick!
                        int nextPlayIndex = 1;

                        while (nextPlayIndex < cardsLeft) {
                            if (!(hand[playIndex].suit == Card.HEARTS || (hand[playIndex].value == 12 && hand[playIndex].suit == Card.SPADES)))
                                break;
                            playIndex = byRank[nextPlayIndex];
                            nextPlayIndex++;
                        }
                    }
                }
            }
        }

        // Remove the card from the hand
        int removeIndex = hand[playIndex].suit;
        // The shifts must run before suitCount and cardsLeft drop, since both loop bounds use the
        // old counts.
        int removeSuitIndex = hand[playIndex].handSuitIndex;
        for(int i=removeSuitIndex; i<suitCount[removeIndex]-1; i++) {
            bySuit[removeIndex][i] = bySuit[removeIndex][i+1];
            bySuit[removeIndex][i].handSuitIndex = i;
        }

        removeIndex = hand[playIndex].rankIndex;
        // byRank is compacted the same way, keeping each card's rankIndex in step with its slot.
        for(int i=removeIndex; i<cardsLeft-1; i++) {
            byRank[i] = byRank[i+1];
            hand[byRank[i]].rankIndex = i;
        }

        // Update played card
        cardsLeft--;
        hand[playIndex].played = true;
        if(hand[playIndex].value == 12 && hand[playIndex].suit == Card.SPADES)
            haveQueen = false;
        suitCount[hand[playIndex].suit]--;
        return hand[playIndex];
    }

    @Override
    public void evaluateTrick() {
        // Points taken by anyone else end the shooting attempt.
        if(game.players[game.curWinner] != this && game.curTrickPoints > 0)
            tryToShoot = false;
        int trickValue = game.curTrickPoints;
        // Under jack_rule a trick holding the jack adds 10 to the value counted in pointsPlayed.
        if(game.jack_rule && game.trickHasJack)
            trickValue += 10;
        // firstPointRx < 0 means no points taken yet. A second, different winner marks the points
        // as diffused.
        if(trickValue > 0) {
            pointsPlayed += trickValue;
            if(firstPointRx < 0)
                firstPointRx = game.curWinner;
            else if(game.curWinner != firstPointRx) {
                pointsDiffused = true;
            }
        }
    }

}
