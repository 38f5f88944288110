package com.talveto.heartsmaster;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Represents a playing card.
 */
public class Card
{
    // Suits
    public static final int CLUBS = 0;
    public static final int DIAMONDS = 1;
    public static final int SPADES = 2;
    public static final int HEARTS = 3;

    // String values of the cards
    public static final String[] SUITS =
        { "Clubs", "Diamonds", "Spades", "Hearts" };
    /**
     * Indexed by value, which runs from 2 to 14. The two empty entries let VALUES[2] be "2" and
     * VALUES[14] be "Ace".
     */
    public static final String[] VALUES =
        { "", "", "2", "3", "4", "5", "6", "7", "8", "9", "10", "Jack", "Queen",
            "King", "Ace" };

    // Rank index of the card within its suit
    public int suitIndex;

    public boolean played = false;

    public int turnIndex = 0;
    public int deckIndex;
    // Card descriptors
    public int suit;
    public int value;
    // Unique identifier to some cards
    public int discriminator = -1;

    // The card hand index
    public int handSuitIndex = 0;
    public int rankIndex = 0;
    public int handIndex = 0;

    // The card's location
    public int x;
    public int y;

    // Card status
    public boolean faceUp;

    // Images
    public static Bitmap topBack;
    public static Bitmap rightBack;
    public static Bitmap leftBack;
    public static Bitmap backImage = null;
    public Bitmap frontImage = null;
    public Bitmap backCardImage = null;
    public Bitmap cardImage = null;
    private static Bitmap[][] cardImages = null;

    // Card dimensions
    public static int cardWidth;
    public static int cardHeight;

    /**
     * Creates a card from its index in the deck.
     *
     * @param card_index
     *            The card's index in the deck.
     */
    public Card(int card_index)
    {
        morph(card_index);
    }

    /**
     * Creates a new card.
     *
     * @param s
     *            The card's suit.
     * @param v
     *            The card's value.
     */
    public Card(int s, int v)
    {
        suit = s;
        value = v;
        // suitIndex is the 0-based rank within the suit: value 2 gives 0 and Ace (14) gives 12. It
        // is the second index into cardImages.
        suitIndex = v - 2;
        discriminator = 0;
        refreshImages();
    }

    /**
     * Creates a new card.
     * @param s The card's suit.
     * @param v The card's value.
     * @param discriminator Unique identifier to some cards.
     */
    public Card(int s, int v, int discriminator)
    {
        this.suit = s;
        this.value = v;
        this.suitIndex = v - 2;
        this.discriminator = discriminator;
        refreshImages();
    }

    /**
     * Morphs the suit and value of the card to whatever is given, and reloads
     * the graphics.
     *
     * @param card_index
     *            The card's index in the deck.
     */
    public void morph(int card_index)
    {
        // Keeps the unreduced index. Indices of 52 or more wrap to the same card: 53 becomes 1,
        // the 2 of Diamonds. card_index must not be negative, or suit would be negative.
        discriminator = card_index;
        while (card_index >= 52)
        {
            card_index -= 52;
        }
        // Deck order interleaves suits: indices 0 to 3 are the four 2s, 4 to 7 the 3s. For
        // example, 10 gives suit 2 (Spades), suitIndex 2, value 4.
        suit = card_index % 4;
        suitIndex = card_index / 4;
        value = suitIndex + 2;
        refreshImages();
    }

    /**
     * Reloads the card's graphics.
     */
    public void refreshImages()
    {
        // Before loadImages has run, the card keeps null images until refreshImages or morph is
        // called again.
        if (cardImages == null) return;
        frontImage = cardImages[suit][suitIndex];
        backCardImage = backImage;
        if (faceUp)
            cardImage = frontImage;
        else
            cardImage = backCardImage;
    }

    /**
     * Loads the card back and face images, scaled to the screen size.
     *
     * @param r
     *            The resources to load the images from.
     * @param width
     *            The width of the table.
     * @param height
     *            The height of the table.
     */
    static void loadImages(Resources r, int width, int height)
    {
        Bitmap tempImage;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Load an arbitrary image to get its size
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, R.drawable.card_back2, options);
        // Height over width of the card back. Every face is scaled to the same box, so the faces
        // are assumed to share this proportion.
        float aspect = ((float)options.outHeight) / options.outWidth;

        // These locals shadow the static fields. The statics are set only after scaling, from the
        // real bitmap size.
        int cardWidth, cardHeight;
        if (width > height)
        {
            // Landscape mode
            if (height > 1200)
            {
                // A 1440 px tall table gives (1442) / 4 = 360. A 1080 px one gives 1080 / 3.5 =
                // 308.
                cardHeight = (height + 2) / 4;
            }
            else
            {
                cardHeight = (int)(height / 3.5);
            }
            cardWidth = (int)(cardHeight / aspect);
        }
        else
        {
            // Portrait mode
            if (width > 1200)
            {
                // A 1440 px wide table gives 1443 / 5 = 288. A 1080 px one gives 1083 / 4 = 270.
                cardWidth = (width + 3) / 5;
            }
            else
            {
                cardWidth = (width + 3) / 4;
            }
            cardHeight = (int)(cardWidth * aspect);
        }

        // Now that we know the size, we can use the same option
        options.inSampleSize = 1;
        options.inJustDecodeBounds = false;

        tempImage = BitmapFactory
            .decodeResource(r, R.drawable.card_back2, options);
        backImage = Bitmap.createScaledBitmap(tempImage,
                cardWidth, cardHeight, true);
        Matrix m1 = new Matrix();
        Matrix m2 = new Matrix();
        Matrix m3 = new Matrix();
        // Left and right backs are turned a quarter turn, so their width and height are swapped.
        // The top back is upside down.
        m1.postRotate(90);
        m2.postRotate(270);
        m3.postRotate(180);
        leftBack = Bitmap.createBitmap(backImage, 0, 0, cardWidth, cardHeight,
            m1, true);
        rightBack = Bitmap.createBitmap(backImage, 0, 0, cardWidth, cardHeight,
            m2, true);
        topBack = Bitmap.createBitmap(backImage, 0, 0, cardWidth, cardHeight, m3,
            true);
        Card.cardWidth = backImage.getWidth();
        Card.cardHeight = backImage.getHeight();

        // Load all of the card images into memory
        cardImages = new Bitmap[4][13];
        TypedArray imageArray = r.obtainTypedArray(R.array.card_images);
        // card_images must list 52 images grouped by suit in CLUBS, DIAMONDS, SPADES, HEARTS
        // order, with 2 to Ace within each. y / 13 picks the suit and y % 13 the rank.
        for (int y = 0; y < 52; ++y)
        {
            tempImage = BitmapFactory.decodeResource(r,
                imageArray.getResourceId(y, -1), options);
            cardImages[y / 13][y % 13] = Bitmap.createScaledBitmap(tempImage,
                cardWidth, cardHeight, true);
        }
        // Clean up, go home
        tempImage.recycle();
        imageArray.recycle();
    }

    /**
     * Flips the card over.
     */
    public void flip()
    {
        if (faceUp)
            turnFaceDown();
        else
            turnFaceUp();
    }

    /**
     * Turns the card to face up.
     */
    public void turnFaceUp()
    {
        faceUp = true;
        // Uses the cached frontImage, which stays null until refreshImages has run after
        // loadImages.
        cardImage = frontImage;
    }

    /**
     * Turns the card to face down.
     */
    public void turnFaceDown()
    {
        faceUp = false;
        cardImage = backCardImage;
    }

    /**
     * Returns a {@link String} representation of this card.
     * @return a {@link String} representation of this card.
     */
    @Override
    public String toString()
    {
        // -1 means no discriminator was given. The two-argument constructor sets 0, so those cards
        // still print a suffix.
        if (discriminator > -1)
            return VALUES[value] + " of " + SUITS[suit] + ": " + discriminator;
        else
            return VALUES[value] + " of " + SUITS[suit];
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }
}
