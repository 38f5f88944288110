/*
 * Keeps one seat's thirteen-card hand, lays it out and draws it for that seat's side of the table,
 * and picks cards to play by fixed rules. deal or getPassedCards fill the hand and call sortHand,
 * which groups the cards by suit and builds the bySuit and byRank indexes; getNextMove and
 * writeSave then depend on those indexes and on suitCount. updatePosition must run before
 * setCardPositions, because it sets the overlap, step and center that the layout uses. writeSave
 * and readSave share one field order, so a change to one must be mirrored in the other.
 */
package com.talveto.heartsmaster;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

public class Player {
	/**
	 * Thirteen slots. A played card stays in its slot with played set, so indexes into hand stay
	 * valid for the whole round, and layout, drawing and move choice skip those cards.
	 */
	Card hand[];
	
	int points;
	int handPoints;
	protected int x, y;
	protected int width, height, cardNonOverlap;
    protected int centerX, centerY;
    protected int avatarIndex = 0;
    protected int avatarX;
    protected int avatarY;
    protected int textX;
    protected int textY;
    boolean tookJack = false;
    protected boolean tryToShoot = false;
    protected int shortSuit = 0;
    int longSuit = 0;
    protected boolean haveQueen = false;
    
    protected HeartsGame game;

	
	protected int xStep, yStep;
    protected double seatAngle;
    
    protected boolean pointsDiffused = false;
    protected int pointsPlayed = 0;
    protected int firstPointRx;
    
    /**
     * Per suit, the hand's cards in descending value, filled by sortHand; only the first
     * suitCount[suit] entries are read.
     */
    Card bySuit[][] = new Card[4][13];
    /**
     * Hand indexes of all thirteen cards from highest to lowest value across suits, built by
     * sortHand.
     */
    int byRank[] = new int[13];
    /**
     * Hand slots this player gave away in passCards; getPassedCards refills these same slots with
     * the cards received.
     */
    int passed[] = new int[3];
    Card[] passedCards = new Card[3];
    String name;
    /**
     * Shared by every player and set to 60% of the card height on each updatePosition call: the
     * part of a card that stays on screen.
     */
    protected static int truncatedCardHeight;

    public Player(HeartsGame game, double seatAngle) {
    	init(game, seatAngle);

    }

	public Player(HeartsGame game, double seatAngle, String name, int aindex){
    	init(game, seatAngle);
    	// Assigned after init, which has already stored the default name from resources.
    	this.name = name;
    	avatarIndex = aindex;
    }
	protected int cardsLeft;
	
    private void init(HeartsGame game, double seatAngle)
	{
    	this.game = game;
    	name = game.table.getResources().getString(R.string.def_player_name);
    	this.seatAngle = seatAngle;
    	
    	float dp = game.table.getResources().getDisplayMetrics().scaledDensity; 
    	textPaint.setColor(Color.BLACK);
    	// Scaling by scaledDensity makes the score text follow the user's font-size setting.
    	textPaint.setTextSize(32*dp);
    	textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	textPaint.setStyle(Paint.Style.FILL);
   
    	hand = new Card[13];
	}
    
    public void deal(Card[] deck, int start)
    {
    	for(int i = 0; i < 4; i++)
    	{
    		suitCount[i] = 0;
    	}
    	// Takes the thirteen cards deck[start] to deck[start+12], so start must leave thirteen
    	// cards in deck; sortHand later recounts suitCount from scratch.
    	for(int i = 0; i < hand.length; i++){
    		hand[i] = deck[i+start];
    		hand[i].played = false;
    		hand[i].turnFaceDown();
    		suitCount[hand[i].suit]++;
    	}
    	cardsLeft = hand.length;
    	evaluateHand();
    	setCardPositions();
    }
    
    protected void evaluateHand()
    {
    	sortHand();
    }
    
    /**
     * Cards of each suit still held: decremented on each play and pass, incremented for each
     * received card, and rebuilt by sortHand.
     */
    final int suitCount[] = {0,0,0,0};
    
    boolean checkForQueen()
    {
    	// Reads only the spades in bySuit, so the result is valid only after sortHand.
    	for(int i = 0; i < suitCount[Card.SPADES]; i++)
    	{
    		if(bySuit[Card.SPADES][i].value == 12)
    			return true;
    	}
    	return false;
    }
    
    public void getPassedCards(Player passer)
    {
    	// Writes into the slots in this player's own passed array, not the passer's, so this
    	// player's passCards must already have run.
    	for(int i = 0; i < game.cardsToPass; i++)
    	{
    		hand[passed[i]] = passer.passedCards[i];
    		hand[passed[i]].turnFaceDown();
    		suitCount[hand[passed[i]].suit]++;
    	}
    	evaluateHand();
    	setCardPositions();
    }
    
    //sets card screen coordinates
    void setCardPositions()
    {
    	
    	int cx, cy, dx = Card.cardWidth;
    	// Span of the remaining cards along the seat's axis. For example, cardWidth 100,
    	// cardNonOverlap 20 and 10 cards left give 20*9+100 = 280, so the first card starts 140
    	// before the center and the row stays centered as it shrinks.
    	int numTotalCards = cardNonOverlap * (cardsLeft-1) + dx;
    	if(xStep == 0)
    	{
    		cx = x;
    		cy = centerY - numTotalCards /2;
    	}
    	else
    	{
    		cx = centerX - numTotalCards /2;
    		cy = y;
    	}
    	for(int i = 0; i < hand.length; i++)
    	{
    		if(hand[i] == null)
    			continue;
    		// Played and empty slots get no position, so the remaining cards close up.
    		if(hand[i].played)
    			continue;
    		hand[i].x = cx;
    		hand[i].y = cy;
    		cx += xStep;
    		cy += yStep;
    		//card back image depends on the seat
    		if(seatAngle < 10)
    			hand[i].backCardImage = Card.rightBack;
    		else if(Math.abs(seatAngle - 180) < 10)
    			hand[i].backCardImage = Card.leftBack;
    		else if(Math.abs(seatAngle - 90) < 10)
    			hand[i].backCardImage = Card.topBack;
    		else
    			hand[i].backCardImage = Card.backImage;
    		// A face-down card takes the back image picked for this seat by the angle test above.
    		if(!hand[i].faceUp)
    			hand[i].cardImage = hand[i].backCardImage;
    	}
    }
    
    final protected Paint textPaint = new Paint(); 
    void draw(Canvas g)
    {

  	
		// Cards are painted in hand order, so each card covers part of the one before it and the
		// row appears as an overlapping fan.
		for(int i=0; i < hand.length; i++)
		{
			if(hand[i]== null)
				continue;
			if(hand[i].played)
				continue;
			g.drawBitmap(hand[i].cardImage, hand[i].x, hand[i].y, null);
			
		}
		g.drawBitmap(this.game.table.avatars[avatarIndex], avatarX, avatarY, null );
		// %3d pads the score to three characters, so the text keeps its width as the score
		// changes.
		g.drawText(String.format(Locale.getDefault(),"%3d",handPoints), textX, textY, textPaint);
	}
    //updates coordinates of player's cards depending on desktop size
    void updatePosition(int width, int height)
    {
    	// Computed before the seat branches, because each branch sizes its row from it.
    	Player.truncatedCardHeight = (int)(Card.cardHeight * 0.6);
      	//set up position according to angle
    	if(seatAngle < 1) //right
    	{
        	// Seats are matched by range: an angle under 1 is the right seat, under 100 the top,
        	// under 190 the left, and any other angle the bottom. A row's length covers 13 cards:
        	// 12 steps of cardNonOverlap plus one full card width.
        	cardNonOverlap = (int) (Card.cardWidth *0.15);
        	this.height = cardNonOverlap*12+Card.cardWidth;
        	this.width = truncatedCardHeight;
        	x = width - this.width;
        	y = height/2 - this.height/2;
        	avatarX = x - (int)(truncatedCardHeight * 0.3);
        	avatarY = y + this.height - Card.cardWidth/4;
        	textX = (int)(avatarX*0.92);
        	textY = (int)((y+ this.height)*0.95);
        	this.xStep = 0; this.yStep = cardNonOverlap;
    	}
    	else if(seatAngle - 90 < 10)
    	{
    		cardNonOverlap = (int) (Card.cardWidth *0.19);
         	this.width = cardNonOverlap*12+Card.cardWidth;
         	this.height = truncatedCardHeight;
        	x = width/2 - this.width/2;
        	// truncatedCardHeight minus cardHeight is about -0.4 of a card height, so the row
        	// starts above the screen edge and only the lower 60% of each card shows.
        	y = truncatedCardHeight - Card.cardHeight;
        	avatarX = (int)(x + this.width - Card.cardWidth*0.45);
        	avatarY = this.height - (int)(truncatedCardHeight*0.4);
        	textX = (int) (avatarX - 5 - textPaint.measureText("-10"));
        	textY = (int) (this.height*1.4);
        	this.xStep = cardNonOverlap; this.yStep = 0;
 
    	}
    	else if(seatAngle - 180 < 10)
    	{
    		cardNonOverlap = (int) (Card.cardWidth *0.15);
    		//left
        	this.height = cardNonOverlap*12+Card.cardWidth;
        	this.width = truncatedCardHeight;
        	// Same negative offset as the top seat, so part of each card lies past the left edge.
        	x = truncatedCardHeight - Card.cardHeight;
        	y = height/2 - this.height/2;
        	this.xStep = 0; this.yStep = cardNonOverlap;
        	avatarX = (int) (truncatedCardHeight*0.6);
        	avatarY = y - Card.cardWidth/4;

        	textX = (int)(truncatedCardHeight*1.3);
        	textY = y-(int)(Card.cardWidth/(3.9));

    	}
    	else
    	{
    		//this player
     		cardNonOverlap = (int) (Card.cardWidth *0.2);
    		this.width = cardNonOverlap*12+Card.cardWidth ;

    		this.height = truncatedCardHeight;
        	x = width/2 - this.width/2;
        	// Only truncatedCardHeight of each card is on screen; the rest lies below the bottom
        	// edge.
        	y = height - truncatedCardHeight;
            avatarX = x - Card.cardWidth/3;
            avatarY = height - ((int)(truncatedCardHeight*1.1));
            textX =(int)(x - Card.cardWidth*0.2);
        	textY = avatarY;
            xStep = cardNonOverlap; 
            yStep = 0;

    	}

		// setCardPositions centers the row on these values.
		centerX = x + this.width/2; centerY = y + this.height/2;

    }
    public void passCards(int cardsToPass)
    {
    	// Passes the first slots of the sorted hand. game.cardsToPass must not exceed 3, the size
    	// of passed and passedCards. The cards stay in hand until getPassedCards overwrites their
    	// slots.
    	for(int i = 0; i < game.cardsToPass; i++){
    		passed[i] = i;
    		passedCards[i] = hand[i];
    		suitCount[hand[i].suit]--;
    	}
    }
   
    /**
     * Each returning branch marks the card played and decrements cardsLeft and its suitCount,
     * keeping both counts in step with the hand.
     */
    public Card getNextMove()
    {
    	int i=0;
    	if(game.trickSize == 0) //first card
    	{
    		//check if starting hand is 2 of clubs
    		if(game.curTrick == 0)
    		{
    			// After sortHand, the last slot holds the lowest card of suit index 0. On the
    			// first trick that card is led only if it is the two of clubs; otherwise control
    			// reaches the fallback at the end.
    			if(hand[12].value == 2 && hand[12].suit == Card.CLUBS){
    				i = 12; cardsLeft--;
    		    	suitCount[hand[i].suit]--;
    		    	hand[i].played = true; 
            		return hand[i];
    			}
    		}
    		else
    		{ //lead from the end of the hand; hearts only once broken or when nothing else is left
    			for(i = hand.length-1; i >=0 ;i--)
    			{
    				if( ! hand[i].played){
    					// Hearts are skipped while they are unbroken and another suit is still
    					// held; if only hearts are left, the last unplayed heart in the hand is
    					// led.
    					if(hand[i].suit == Card.HEARTS &&  
    						!game.heartsBroken && ( suitCount[Card.CLUBS] != 0 || suitCount[Card.DIAMONDS] != 0 || suitCount[Card.SPADES] != 0) )
    						continue;
    					cardsLeft--;
    			    	suitCount[hand[i].suit]--;
    			    	hand[i].played = true; 
 	            		return hand[i];
    				}
    			}
    		}
    	}
       else if(suitCount[game.trickSuit] > 0) //follow suit with the last unplayed card of that suit
       {
    	   for(i = 0; i < hand.length; i++){
    			if( ! hand[i].played)
    			{
    				if (hand[i].suit == game.trickSuit)
    				{
    					// Cards of one suit are contiguous and in descending value, so walking
    					// forward to the last unplayed one picks the lowest card held in that
    					// suit.
    					int t = i+1;
    					while(t < hand.length && hand[t].suit == game.trickSuit)
    					{
    						if(! hand[t].played)
    							i = t;
    						t++;
    					}
    					cardsLeft--;
    			    	suitCount[hand[i].suit]--;
    			    	hand[i].played = true; 
   						return hand[i];
    				}
    			}
    		}
       }
       else //otherwise play the first unplayed card
       {
    	   // No card of the led suit is held: discard the first unplayed card, the top card of the
    	   // first suit group still held.
    	   for(i = 0; i < hand.length; i++){
    			if( ! hand[i].played)
    			{
    				cardsLeft--;
    		    	suitCount[hand[i].suit]--;
    		    	hand[i].played = true; 
               		return hand[i];
    			}
    		}
       }
       //nothing found: fall back to the first card of the hand
       i = 0;
       // Reached, for example, on the first lead when the last slot is not the two of clubs; at
       // that point no card has been played yet.
       cardsLeft--;
       suitCount[hand[i].suit]--;
       hand[i].played = true; 
       return hand[i];

    }
    
    public void writeSave(DataOutputStream output) throws IOException
    {
    	output.writeInt(points);
    	output.writeInt(handPoints);
    	output.writeInt(cardsLeft);
    	output.writeBoolean(tookJack);
    	output.writeBoolean(tryToShoot);
    	output.writeInt(shortSuit);
    	output.writeInt(longSuit);
    	output.writeBoolean(haveQueen);
    	output.writeBoolean(pointsDiffused);
    	output.writeInt(pointsPlayed);
    	output.writeInt(firstPointRx);

    	// suitCount is written before the hand, so readSave knows how many bySuit entries follow
    	// for each suit; byRank writes only cardsLeft entries.
    	for(int i = 0; i < 4; i++)
    	{
    		output.writeInt(suitCount[i]);
    	}
    	for(int i = 0; i < 13; i++)
    	{
    		output.writeInt(hand[i].deckIndex);
    		output.writeBoolean(hand[i].played);
    		output.writeBoolean(hand[i].faceUp);
    	}
    	for(int i =0; i < 4; i++)
    	{
    		for(int j = 0; j < suitCount[i]; j++)
    		{
    	    	output.writeInt(bySuit[i][j].handIndex);
    	    	output.writeInt(bySuit[i][j].handSuitIndex);
    	    	output.writeInt(bySuit[i][j].rankIndex);
    		}
    	}
    	for(int i = 0; i < cardsLeft; i++)
    	{
    		output.writeInt(byRank[i]);
    	}
    }
    public void readSave(DataInputStream input) throws IOException
    {
    	points = input.readInt();
    	handPoints = input.readInt();
    	cardsLeft = input.readInt();
    	tookJack = input.readBoolean();
    	tryToShoot = input.readBoolean();
    	shortSuit = input.readInt();
    	longSuit = input.readInt();
    	haveQueen = input.readBoolean();
    	pointsDiffused = input.readBoolean();
    	pointsPlayed = input.readInt();
    	firstPointRx = input.readInt();

    	// Counts go to a local array and are copied into suitCount only after every read, so a
    	// read that throws partway leaves the old counts in place.
    	int tmpCount[] = {0,0,0,0};
    	for(int i = 0; i < 4; i++)
    		tmpCount[i] = input.readInt();
    	
    	for(int i = 0; i < 13; i++)
    	{
    		int tmpIndex = input.readInt();
    		// Cards are resolved through game.deck by deckIndex, so the deck must hold the same
    		// cards as when the game was saved.
    		hand[i] = game.deck[tmpIndex];
    		hand[i].played = input.readBoolean();
    		hand[i].faceUp = input.readBoolean();
    		hand[i].refreshImages();
    	}
    	for(int i =0; i < 4; i++)
    	{
    		for(int j = 0; j < tmpCount[i]; j++)
    		{
    			int hndIndex = input.readInt();
    	    	// bySuit entries point into hand, so they can be read only after the hand loop.
    	    	bySuit[i][j] = hand[hndIndex];
    	    	bySuit[i][j].handIndex = hndIndex;
    	    	bySuit[i][j].handSuitIndex = input.readInt();
    	    	bySuit[i][j].rankIndex = input.readInt();

    		}
    	}
    	for(int i = 0; i < cardsLeft; i++)
    	{
    		byRank[i] = input.readInt();
    	}
    	for(int i = 0; i < 4; i++)
    		suitCount[i] = tmpCount[i];
    	// Needs updatePosition to have run for this seat, because layout reads its step and
    	// center.
    	setCardPositions();

    }


   public void sortHand()
   {
   		// Recounts suitCount over all 13 slots, played ones included, so it assumes a full hand,
   		// as after dealing or passing.
   		Arrays.fill(suitCount, 0);
   		for(int i =0; i < hand.length; i++)
   		{
   			int suit = hand[i].suit;
   			int value = hand[i].value;
   			int ii = suitCount[suit];
   			for(int j = 0; j < suitCount[suit]; j++)
   			{  //insertion sort by descending value within the suit
   				// Because the test is strict, a new card goes after existing cards of equal value.
   				// The shift writes up to index suitCount, at most 12 for a full suit, inside the
   				// 13-wide row.
   				if(value > bySuit[suit][j].value)
   				{
   					for(int k = suitCount[suit]-1; k >= j; k--)
   					{
   						bySuit[suit][k+1] = bySuit[suit][k];
   					}
   					ii = j;
   					break;
   				}
   			}
   			bySuit[suit][ii] = hand[i];
   			suitCount[suit]++;
   		}
   		int hi=0;
   		// Rebuilds hand from suit 3 down to suit 0, so cards are grouped by suit and the lowest
   		// card of suit 0 ends up last. Each card records its hand position and its position within
   		// the suit.
   		for(int i = 3; i >= 0; i--)
   		{
   			for(int j = 0; j < suitCount[i]; j++){
   				hand[hi] = bySuit[i][j];
   				hand[hi].handIndex = hi;
   				hand[hi++].handSuitIndex = j;
   			}
   		}
   		//create rank
   		int s[] = {0,0,0,0};
   		// Merges the four descending suit lists by repeatedly taking the highest head. On equal
   		// values the lower suit index wins because the test is strict; for example, heads of value
   		// 10 in suits 1 and 3 put the suit-1 card first.
   		for(int i = 0; i < hand.length; i++)
   		{
   			int bestSuit = 0;
   			int bestRank = 0;
   			for(int su = 0; su < 4; su++)
   			{
   				if(s[su] < suitCount[su] &&  bySuit[su][s[su]].value > bestRank){
   					bestRank = bySuit[su][s[su]].value;
   					bestSuit = su;
   				}
   			}
   			byRank[i] = bySuit[bestSuit][s[bestSuit]].handIndex;
   			bySuit[bestSuit][s[bestSuit]].rankIndex = i;
   			s[bestSuit]++;
   		}
   		
   }
   /**
    * Empty here: this player does no per-trick analysis.
    */
   public void evaluateTrick()
   {
   	//do nothing
   }

}
