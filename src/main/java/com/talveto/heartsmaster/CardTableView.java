package com.talveto.heartsmaster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Implements a drawing surface for the game.
 */
public class CardTableView extends SurfaceView implements SurfaceHolder.Callback
{

    // Table dimensions
    int tableWidth;
    int tableHeight;
    protected final TextPaint textPaint;
    protected final TextPaint alertPaint;

    // The choose area, and the in play area area
    int selectHeight;
    int trickX;
    int trickY;
    int trickWidth;
    int trickHeight;
    /**
     * Slot p holds player p's trick card around the table centre: 0 below, 1 to the left, 2 above
     * and 3 to the right.
     */
    final int[] trickCardsX = new int[4];
    final int[] trickCardsY = new int[4];

    // Pass text area
    StaticLayout passTextLayout;
    int passWidth;

    StaticLayout alertTextLayout;
    private boolean displayAlert = false;
    private String alertText;
    private long alertStart;
    /**
     * Alerts stay on screen for 6 seconds unless a touch clears them first.
     */
    private final long ALERT_TIME = 6000;

    // Game thread
    HeartsGame gameThread;

    // Graphics update thread
    private GraphicsUpdateThread updateGraphics;

    // Initialization
    volatile boolean initialized = false;
    final Object initLock = new Object();

    private Bitmap background;
    public Bitmap[] avatars = null;

    /**
     * Default constructor. Implemented using
     * {@link SurfaceView#SurfaceView(Context, AttributeSet)}.
     *
     * @param context
     *            - The context of the activity.
     * @param attrs
     *            - The XML attributes of the view.
     */
    public CardTableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        textPaint = new TextPaint();
        alertPaint = new TextPaint();
        init();
    }

    /**
     * Alternate constructor.
     * @param context - The context of the activity.
     */
    public CardTableView(Context context)
    {
        super(context);
        textPaint = new TextPaint();
        alertPaint = new TextPaint();
        init();
    }

    /**
     * Initializes the view.
     */
    protected void init()
    {
        // Sizes use scaledDensity so they follow the user's font scale: 36 sp for pass text and 24
        // sp for alerts.
        float density = getResources().getDisplayMetrics().scaledDensity;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(36 * density);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStyle(Paint.Style.FILL);

        alertPaint.setColor(Color.BLACK);
        alertPaint.setTextSize(24 * density);
        alertPaint.setTypeface(Typeface.DEFAULT_BOLD);
        alertPaint.setStyle(Paint.Style.FILL);

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Create the game and graphics update threads
        gameThread = new HeartsGame(this);
        updateGraphics = new GraphicsUpdateThread();
    }

    /**
     * Each thread can be started only once. A second call throws IllegalThreadStateException.
     */
    public void startGame()
    {
        // Start the threads
        gameThread.start();
        updateGraphics.start();
    }

    /**
     * Pauses the game.
     */
    public void pauseGame()
    {
        updateGraphics.pauseUpdates();
        gameThread.pauseGame();
    }

    /**
     * Continues the game.
     */
    public void resumeGame()
    {
        updateGraphics.startUpdates();
        gameThread.continueGame();
    }

    /**
     * Stops the game and graphics threads.
     */
    public void stopGame()
    {
        // The flag is cleared before interrupting. A thread woken from its wait or sleep then sees
        // running false and leaves its loop.
        updateGraphics.endUpdates();
        updateGraphics.interrupt();
        gameThread.end();
        gameThread.interrupt();
    }

    /**
     * Draws the surface.
     *
     * @param canvas
     *            The canvas to be drawn onto.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        // Runs on the graphics thread. Once the game thread stops, both threads are ended and the
        // hosting PlayHeartsActivity abandons the game. This frame is still drawn.
        if (!gameThread.running)
        {
            stopGame();
            ((PlayHeartsActivity)this.getContext()).abandonGame();
        }
        // lockCanvas gives null when the surface is not ready. Nothing is drawn then.
        if (canvas == null)
            return;
        super.onDraw(canvas);
        canvas.drawBitmap(background, 0, 0, null);

        // Draw the cards in each player's hand.
        for (int p = 0; p < gameThread.players.length; ++p)
        {
            gameThread.players[p].draw(canvas);
        }

        // Draw the cards in the trick
        for (int c = 0; c < gameThread.trickSize; ++c)
        {
            Card card = gameThread.trick[c];
            canvas.drawBitmap(card.cardImage, card.x, card.y, null);
        }

        // Draw pass text
        if (gameThread.passingMode && passTextLayout != null)
        {

            int y = tableHeight / 2 - passTextLayout.getHeight() / 2;
            int x = tableWidth / 2 - passWidth / 2;
            canvas.save();
            canvas.translate(x, y);
            passTextLayout.draw(canvas);
            canvas.restore();
        }

        // Display alerts
        if (displayAlert)
        {
            // Time out on the message
            if (System.currentTimeMillis() - alertStart >= ALERT_TIME)
            {
                displayAlert = false;
            }
            else
            {
                // Places the alert above player 0's text, clear of the select area, with a 3% gap.
                int y = gameThread.players[0].textY
                    - selectHeight - (int)(alertTextLayout.getHeight() * 1.03);
                int x = tableWidth / 2 - alertTextLayout.getWidth() / 2;
                canvas.save();
                canvas.translate(x, y);
                alertTextLayout.draw(canvas);
                canvas.restore();
            }
        }
    }

    void alertUser(String alertText)
    {
        this.alertText = alertText;
        alertTextLayout = new StaticLayout(this.alertText, alertPaint,
            passWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        displayAlert = true;
        alertStart = System.currentTimeMillis();
    }

    /**
     * Handles touch-down events in the view by clearing any alert and passing
     * the event on to the game thread.
     * @param event The touch event.
     * @return Whether the event was handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only touch-downs reach the game, and any touch-down dismisses an alert. Other actions
        // return false.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            displayAlert = false;
            return gameThread.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // If the size is unchanged there is nothing to redo. Otherwise the view stays
        // uninitialized until the posted work finishes.
        if (width != tableWidth || height != tableHeight)
        {
            // Values have changed. Need to reinitialize everything
            synchronized (initLock)
            {
                initialized = false;
            }
        }
        else
        {
            return;
        }
        tableWidth = width;
        tableHeight = height;

        // Do the rest of the init routine on the GUI thread
        Handler guiThread = new Handler();
        guiThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                int imageWidth;

                // Resources
                Resources r = getResources();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(r, R.drawable.background2, options);
                imageWidth = options.outWidth;
                options.inJustDecodeBounds = false;
                // Sample size is the image width over the table width, rounded up. A 2560 px image
                // on a 1080 px table gives (2560 + 1079) / 1080 = 3. The result is then scaled to
                // the exact table size.
                options.inSampleSize = (imageWidth + tableWidth - 1) / tableWidth;
                Bitmap tempBitmap = BitmapFactory
                    .decodeResource(r, R.drawable.background2, options);

                background = Bitmap.createScaledBitmap(tempBitmap, tableWidth,
                    tableHeight, true);

                // Load the card back and images
                Card.loadImages(getResources(), width, height);

                // The select area is 15% of the card height
                selectHeight = (int)(Card.cardHeight * 0.15);

                // Initialize the deck
                for (int c = 0; c < gameThread.NUM_CARDS; ++c)
                {
                    // Initialize new cards
                    if (gameThread.deck[c] == null)
                    {
                        gameThread.deck[c] = new Card(c);
                    }
                    else
                    {
                        gameThread.deck[c].morph(c);
                    }
                }


                for(int p = 0; p < gameThread.players.length; ++p)
                {
                    gameThread.players[p].updatePosition(tableWidth, tableHeight);
                }

                // Dimensions of the area within which all 4 cards will be put
                // during a round.
                trickX = (int)(Card.cardHeight * 0.6);
                trickY = (int)(Card.cardHeight * 0.6);
                trickWidth = (int)(width - Card.cardHeight * 0.6 - trickX);
                trickHeight = (int)(height - Card.cardHeight * 1.1 - trickY);

                int area_center_x, area_center_y;
                area_center_x = width / 2;
                area_center_y = height / 2;

                // Trick card positions for each player around the table center
                trickCardsX[0] = area_center_x - Card.cardWidth / 2;
                trickCardsY[0] = area_center_y;
                trickCardsX[1] = area_center_x - Card.cardWidth;
                trickCardsY[1] = area_center_y - Card.cardHeight / 2;
                trickCardsX[2] = area_center_x - Card.cardWidth / 2;
                trickCardsY[2] = area_center_y - Card.cardHeight;
                trickCardsX[3] = area_center_x;
                trickCardsY[3] = area_center_y - Card.cardHeight / 2;

                // Opponent avatars
                avatars = new Bitmap[3];
                int[] resources = {R.drawable.jack_avatar, R.drawable.queen_avatar, R.drawable.king_avatar};
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(r,
                        resources[0],
                        opt);
                // The jack's proportions are applied to all three avatars.
                double ratio = (double) opt.outWidth / opt.outHeight;

                // Scale the avatars to the display dimensions
                int targetWidth, targetHeight;
                // Avatar width is one eleventh of the longer side. A 1920 px side gives 174.
                if (tableWidth < tableHeight) {
                    targetWidth = tableHeight / 11;
                    targetHeight = (int) (targetWidth / ratio);
                } else {
                    targetWidth = tableWidth / 11;
                    targetHeight = (int) (targetWidth / ratio);
                }

                opt.inJustDecodeBounds = false;
                opt.inSampleSize = 1;
                Bitmap bitmap;
                for (int i = 0; i < resources.length; ++i) {
                    bitmap = BitmapFactory.decodeResource(r, resources[i], opt);
                    avatars[i] = Bitmap.createScaledBitmap(bitmap, targetWidth,
                            targetHeight, true);
                }

                // Pass text width
                passWidth = (int)((gameThread.players[3].textX - gameThread.players[1].width) * 0.95);

                // Threads can proceed after initialization complete
                synchronized(initLock)
                {
                    initialized = true;
                    initLock.notifyAll();
                }
            }
        });
    }

    /**
     * Not used.
     *
     * @param holder
     *            ignored.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    /**
     * Not used.
     *
     * @param holder
     *            ignored.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }

    /**
     * Handles the graphics updates in a separate thread. Used to allow the
     * graphics to update independently of any other events.
     */
    private class GraphicsUpdateThread extends Thread
    {
        private volatile boolean running = false;
        private boolean paused = false;

        private final Object pauseLock = new Object();

        private final Object runningLock = new Object();

        private final SurfaceHolder surfaceHolder;

        /**
         * Creates a new thread to handle the graphics updates.
         */
        GraphicsUpdateThread()
        {
            this.surfaceHolder = getHolder();
        }

        /**
         * Resumes the graphics updates if they were previously paused.
         */
        public void startUpdates()
        {
            synchronized(pauseLock)
            {
                paused = false;
                pauseLock.notifyAll();
            }
        }

        /**
         * Pauses the graphics updates.
         */
        public void pauseUpdates()
        {
            synchronized (pauseLock)
            {
                paused = true;
            }
        }

        /**
         * Ends the updates, and sets the running variable to false.
         */
        public void endUpdates()
        {
            synchronized (runningLock)
            {
                running = false;
            }
        }

        @Override
        @SuppressLint("WrongCall")
        public void run()
        {
            running = true;

            // Await the notification of initialization complete
            while(!initialized)
            {
                synchronized(initLock)
                {
                    try
                    {
                        if(!initialized)
                            initLock.wait();
                    }
                    catch(InterruptedException e)
                    {
                        return;
                    }
                }
            }

            while (running)
            {
                if (paused)
                {
                    try
                    {
                        synchronized(pauseLock)
                        {
                            // Wait until the updates are resumed
                            while(paused)
                                pauseLock.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        // After an interrupt the loop re-checks running, so endUpdates followed by
                        // interrupt ends a paused thread.
                        continue;
                    }
                }

                // Drawing holds initLock, so surfaceChanged cannot change the flag while a frame
                // is in progress.
                synchronized(initLock)
                {
                    // Just make sure the drawing variables are still good to
                    // go.
                    Canvas c = null;
                    try
                    {
                        // The canvas is posted in finally, so the surface is not left locked if
                        // onDraw throws.
                        if(initialized)
                            c = surfaceHolder.lockCanvas(null);
                        synchronized(surfaceHolder)
                        {
                            onDraw(c);
                        }
                    }
                    finally
                    {
                        if(c != null)
                        {
                            surfaceHolder.unlockCanvasAndPost(c);
                        }
                    }
                }

                try
                {
                    // Only go for a little bit at a time
                    Thread.sleep(25);
                }
                catch (InterruptedException e)
                {
                    continue;
                }
            }
        }
    }
}
