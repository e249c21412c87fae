import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Menu screen class: main menu, pause menu, instructions and scores
 *
 */
public final class MenuScreen implements Screen
{
    // Reference to MIDlet, needed for exit
    private WaterPolo_N40 midlet;

    // Font for menu items and screen text
    private BitmapFont font;

    // Font for the score digits
    private BitmapFont numberFont;

    // Menu item banners
    private MessageBanner[] items;

    // Menu items
    private static String[] menuItems =
    {
        "Start Game",
        "Instructions",
        "Sound OFF",
        "Top Score",
        "Global Scorecard",
        "About Examplesoft",
        "Continue",
        "Main Menu",
        "Exit",
    };

    // Indices of visible items in each subscreen
    private int[][] optionIndices =
    {
        {0, 1, 3, 4, 5, 8},
        {6, 7, 8}
    };

    // Arrow, background and score board images
    private Image arrowImage, menuBackground, scoreImage;
    // Indicates whether or not the screen was loaded
    private boolean loaded;

    // Font colors
    private static final int[][] colors =
    {
        {0xcefe, 0xcefe},
        {0xffffff, 0xffffff}
    };

    // Selected menu item
    private int[] selected;

    // Flow controlling state
    private int state, subIndex;
    private String[] message;
    private String scores[];

    /**
     * Default constructor
     *
     * @param midlet	Game MIDlet
     */
    public MenuScreen(WaterPolo_N40 midlet)
    {
        this.midlet = midlet;
    }


    /**
     * @see Screen#load
     */
    public final void load()
    {
        // Intiailize selected array
        selected = new int[4];

        // Initialize the message banners
        items = new MessageBanner[menuItems.length];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = new MessageBanner(menuItems[i]);
        }

        // Load images and fonts
       try
        {
            arrowImage = Image.createImage("/text/arrow.png");
            scoreImage = Image.createImage("/graphics/score.png");
            menuBackground = Image.createImage("/graphics/menu.png");

            font = BitmapFont.load("/text/text_N60.fnt", colors);
            numberFont = BitmapFont.load("/text/s_num.fnt", null);
        }
        catch (IOException ignored)
        {
            ignored.printStackTrace();
        }
        this.loaded = true;
    }


    /**
     * @see Screen#onKeyPressed
     */
    public final int onKeyPressed(int keyCode)
    {
        switch (state)
        {
            case 0:
            case 1:
                switch (keyCode)
                {
                    case Canvas.UP:
                    case Canvas.DOWN:
                        // Adding the list length before stepping keeps the modulo result
                        // non-negative, so UP from item 0 wraps to the last item.
                        items[optionIndices[state][selected[state]]].startBlink(false, 4);
                        selected[state] += optionIndices[state].length;
                        selected[state] += keyCode == Canvas.UP ? -1 : 1;
                        selected[state] %= optionIndices[state].length;
                        items[optionIndices[state][selected[state]]].startBlink(true, 4);
                        break;

                    case Canvas.FIRE:
                        // The value returned becomes the new screen index in GameScreen.
                        return handleMenuSelect(optionIndices[state][selected[state]]);
                }
                // Unhandled keys keep the menu screen active.
                return 1;
            case 2:
                if (keyCode == Canvas.FIRE)
                {
                    // FIRE on the final score screen opens the submission prompt.
                    state = 21;
                }
                break;

            // SCORE SUBMISSION >>>>>>>>>>>>>>>>>>>>>>>>>>>>>
            case 21: // score submission
                // -7 and -6 are treated here as the right and left soft keys, alongside # and *.
                if (keyCode == Canvas.KEY_POUND || keyCode==-7) {
                    // Declining still saves the score locally; accepting shows a new form,
                    // prefilled with the player's last accepted details.
                    GameScreen.scoreForm.setSubmitInfo(false,MatchScreen.score);
                    GameScreen.scoreForm.saveScore();
                    
                    //go back to main menu
                    state = 0;
                } else {
                    if (keyCode == Canvas.KEY_STAR || keyCode ==-6)
                    {
                        GameScreen.scoreForm = new ScoreSubmitForm(midlet);
                        GameScreen.scoreForm.setSubmitInfo(true,MatchScreen.score);
                        Display.getDisplay(midlet).setCurrent(GameScreen.scoreForm);

                        state = 0;
                    }
                }
                break;
            // SCORE SUBMISSION <<<<<<<<<<<<<<<<<<<<<<<<<<<<<

            case 102://instructions
                if (keyCode == Canvas.FIRE)        //if back is pressed then go back to main menu
                {
                    state = 0;
                    subIndex = 0;
                } else {
                    if (keyCode == Canvas.UP) {
                        // Instructions have two pages, so subIndex stays within 0..1.
                        if (subIndex > 0)
                            subIndex--;
                    } else {
                        if (keyCode == Canvas.DOWN)
                            if (subIndex < 1)
                                subIndex++;
                    }
                }
                break;

             case 104://Top score screen
                if (keyCode == Canvas.FIRE) // back
                    state = 0;
                break;
        case 105://Global scorecard screen
            if(keyCode==-7||keyCode==Canvas.KEY_POUND)
            {
                //go back to main menu
               state=0;
            }
            else
            {
                if (keyCode==-6||keyCode == Canvas.KEY_STAR)//continue retrieving the scores
                {
                    message = new String[] {"Please wait while ", "retrieving online scores...", };
                    // The fetch runs on its own thread, so the wait text shows until it returns.
                    state=20;
                    scores = null;
                    new Thread() {
                        public void run() {
            scores = GameUtils.fetchStrings("http://www.examplesoft.example/backend/globalhighscore1.asp?game=N_BasketBall&name="+GameUtils.urlEncode(WaterPolo_N40.playerName)+"&email="+GameUtils.urlEncode(WaterPolo_N40.playerEmail),"~~");

                    // The failure text is set unconditionally, but render shows it only when
                    // no row came back.
                    message = new String[] {"Couldn't retrieve", "data from the server.", };
                        }
                    }.start();
        }
            }
                break;
        case 106://About screen
                if (keyCode == Canvas.FIRE) // back
                    state = 0;
                break;
        case 20://global score Screen
            if (keyCode == Canvas.FIRE) {//back button press-go back to main menu
                    state = 0;
                    subIndex = 0;
        } else {
                    if (keyCode == Canvas.UP) {// scroll one row up
                        if (subIndex > 0)
                            subIndex--;
        } else {
                        if (keyCode == Canvas.DOWN)// scroll one row down
                            if (subIndex < 5)
                                subIndex++;
                    }
                }
                break;
            default:
                break;
        }
        return 1;
    }


    /**
     * @see Screen#onKeyReleased
     */
    public final int onKeyReleased(int keyCode)
    {
        // Ignore release events
        return GameScreen.screenIndex;
    }


    /**
     * @see Screen#setState
     */
    public final void setState(int state)
    {
        this.state = state;
    }


    /**
     * @see Screen#unload
     */
    public final void unload()
    {
        // The arrow image is not cleared here and is replaced on the next load.
        selected = null;
        font = null;
        numberFont = null;
        menuBackground = null;
        scoreImage = null;
        items = null;
        this.loaded = false;
    }


    /**
     * @see Screen#isLoaded
     */
    public final boolean isLoaded()
    {
        return loaded;
    }


    /**
     * Perform the action associated with the given menu item
     *
     * @param index    Menu item index
     * @return Active screen after the selection was performed
     */
    private int handleMenuSelect(int index)
    {
        switch (index)
        {
            case 0:
                //Start new game
                MatchScreen match = (MatchScreen)
                    GameScreen.screens[2];
                // The match is reset before returning index 2, so GameScreen switches to a fresh
                // match.
                match.startMatch();
                return 2;
case 1: state=102;//instruction
                break;
            case 2:
                break;
case 3: state=104;//Top Score
                break;
case 4:state=105;//Global Scorecard
                break;
case 5:state=106;//About screen
                break;

            case 6:
                {
                //Continue the paused game
                GameLoop.paused = false;
                return 2;
                }
            case 7:
                //End the current match and go to main menu
                GameLoop loop = ((MatchScreen)GameScreen.screens[2]).gameLoop;
                loop.stopped = true;
                loop.paused = false;
                loop.wake();


                state = 0;
         break;
                
            case 8:{
                //Exit MIDlet
                try
                {
                    // Passing true makes destroyApp call notifyDestroyed.
                    midlet.destroyApp(true);
                }
                catch (MIDletStateChangeException ignored)
                {
                    ignored.printStackTrace();
                }
                }
                break;
        }
        return 1;
    }



    public final Image render()
    {
        Image buffer = Image.createImage(128, 128);
        Graphics g = buffer.getGraphics();
        // Draw the background
        g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        switch (state)
        {
            //Main menu-0 , Pause Menu-1
            case 0:
                case 1:                                             {
                // The pause menu has fewer items, so it is shifted 35 px down to sit lower on the
                // screen.
                int adjust = state == 1 ? 35 : 0;

                for (int i = 0; i < optionIndices[state].length; i++)
                {
                    // Draw the option
                    if (i == selected[state])
                    {
                        font.setFrame(0);
                        g.setColor(0xcefe);
                        // The underline sits 9 px below the item text, which is drawn at i*15+10.
                        g.fillRect(30, i * 15 + 19 + adjust, 68, 2);
                    }
                    else
                    {
                        font.setFrame(1);
                    }
                    items[optionIndices[state][i]].draw(g, font,
                        64, i * 15 + 10 + adjust,
                        Graphics.TOP | Graphics.HCENTER);
                }
            }
            break;
            case 2:
            {
                //Set the x1,y1 of console window
                int x1 = 64, y1 = 10;
                // Draw the console window
                g.drawImage(scoreImage, x1, y1, Graphics.TOP | Graphics.HCENTER);

                // Draw the score text over the scoreboard
                String text = "" + MatchScreen.score;
                // The number is centred 27 px below the top of the scoreboard image.
                numberFont.drawString(g, text, 64, y1 + 27, Graphics.HCENTER | Graphics.VCENTER);

            }
            break;
case 102://instruction
                font.setFrame(0);
                font.drawString(g, "Instruction", 64, 10, Graphics.TOP | Graphics.HCENTER);
               font.setFrame(1);
                if (subIndex == 0) {
                    font.drawString(g, "Use your mobile key", 64, 25, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "pad (2,4,6,8) to", 64, 37, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "move your player. ", 64, 49, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "Press 5 to pass ", 64, 61, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "the ball to your ", 64, 73, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "team mate. Press  ", 64, 85, Graphics.TOP | Graphics.HCENTER);
                }
                else {
                    font.drawString(g, "0 and release it ", 64, 25, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "when the pointer", 64, 37, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "reaches the red ", 64, 49, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "area in the centre", 64, 61, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "of the bar, for a", 64, 73, Graphics.TOP | Graphics.HCENTER);
                    font.drawString(g, "perfect shot." , 64, 85, Graphics.TOP | Graphics.HCENTER);
                }
                //The page arrow
                if (subIndex != 0) {
                    // Frame 0 of the arrow is drawn on the second page and frame 1 on the first,
                    // each at the bottom.
                    GameUtils.drawAligned(g, 64, 120, Graphics.BOTTOM | Graphics.HCENTER, 0, arrowImage);
                } else {
                    GameUtils.drawAligned(g, 64, 122, Graphics.TOP | Graphics.HCENTER, 1, arrowImage);
                }

                break;
case 104://Score page
                g.setColor(0xffffff);//white color
                g.fillRect(14, 30, 100, 95);//x,y,width,height

                g.setColor(0);//black inner area inside the white border
                g.fillRect(16, 32, 96, 91);//x,y,width,height

                g.setColor(0xffffff);//white
                font.setFrame(1);
                for (int i = 0; i <5; i++) {                                                         //display text initially

                    font.drawString(g, "" + (i + 1), 26, 50 + 15 * i, Graphics.TOP | Graphics.HCENTER);
                    // Shows the locally stored scores parsed at startup, in array order.
                    font.drawString(g, ""+WaterPolo_N40.scores[i], 64, 50 + 15 * i, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(18, 46 + 15 * i, 109, 46 + 15 * i);
                }
                font.drawString(g, "Score", 64, 37, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "Top 5", 26, 37, Graphics.TOP | Graphics.HCENTER);



                font.setFrame(0);
                font.drawString(g, "Top Score", 64, 10, Graphics.TOP | Graphics.HCENTER);
                break;
case 105://Global Scorecard
                font.setFrame(0);
                font.drawString(g, "Global Scorecard", 64, 10, Graphics.TOP | Graphics.HCENTER);

            font.setFrame(1);
            font.drawString(g, "Retrieval of Global", 64, 30, Graphics.TOP | Graphics.HCENTER);
            font.drawString(g, "Scorecard will depend", 64, 43, Graphics.TOP | Graphics.HCENTER);
        font.drawString(g, "carrier networks and", 64, 56,Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "handset compatibility.", 64, 69,  Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "Continue(*)", 10, 104, Graphics.TOP | Graphics.LEFT);
                font.drawString(g, "Back(#)", 118, 104, Graphics.TOP | Graphics.RIGHT);
                break;
case 106://About screen
                font.setFrame(0);
                font.drawString(g, "About Examplesoft", 64, 10, Graphics.TOP | Graphics.HCENTER);

                font.setFrame(1);
                font.drawString(g, "Did you know that Fugu", 64, 20, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "is a delicacy? Now ", 64, 30, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "experience the same", 64, 40, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "heart pounding but yet", 64, 50, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "deliciously prepared", 64, 60, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "menu of games", 64, 70, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "@ www.examplesoft.example. ", 64, 80, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "What r u waiting for?", 64, 90, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "Get Hooked!", 64, 100, Graphics.TOP | Graphics.HCENTER);
                break;
        case 20://global online score table

            font.setFrame(1);

            if (scores!=null && scores.length>0)
            {
                g.setColor(0xffffff);//white color
                g.fillRect(14,30,100,95);//x,y,width,height

                g.setColor(0);//black inner area inside the white border
                g.fillRect(16,32,96,91);//x,y,width,height

                g.setColor(0xffffff);//white

                for (int i = 0; i < 5; i++) {
                    // Fewer rows than the table holds leave its lower lines empty.
                    if(i + subIndex < scores.length && scores[i + subIndex]!=null)
                    font.drawString(g, scores[i + subIndex],  64, 50 + 15 * i, Graphics.TOP | Graphics.HCENTER);
                    g.drawLine(18, 46 + 15*i, 109, 46 + 15*i);
                }
                font.drawString(g, "Name", 51, 37, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "Score", 89, 37, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "No", 26, 37, Graphics.TOP | Graphics.HCENTER);



                font.setFrame(0);
                font.drawString(g, "Global Scorecard", 64, 10, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
               // Shown when the fetch returned no row, using the failure text set in the key
               // handler.
               for (int i=0;i<message.length;i++)
                   font.drawString(g, message[i], 64, 50 + 15 * i, Graphics.TOP | Graphics.HCENTER);
            }
            break;
        case 21://score submission
                font.setFrame(0);
                font.drawString(g, "Submit Score", 64, 10, Graphics.TOP | Graphics.HCENTER);

                font.setFrame(1);
                font.drawString(g, "Submit your score to", 64, 20, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "compete with gamers all", 64, 30, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "round the globe. (This", 64, 40, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "feature will depend on", 64, 50, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "carrier networks and", 64, 60, Graphics.TOP | Graphics.HCENTER);
                font.drawString(g, "handset compatibility.", 64, 70, Graphics.TOP | Graphics.HCENTER);


                font.drawString(g, "Yes(*)", 10, 104, Graphics.TOP | Graphics.LEFT);
                font.drawString(g, "No(#)", 118, 104, Graphics.TOP | Graphics.RIGHT);
                break;
}
        return buffer;
    }
   
}
