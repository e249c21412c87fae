import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class WaterPolo_N40 extends MIDlet
{
    // Game screen
    public GameScreen canvas;
    public static String playerName="",playerEmail="";
    public static String playerCountry="";
     //scores
    public static String names[]={"A","B","C","D","E"};
    public static  int scores[]={0,0,0,0,0};
    

    public WaterPolo_N40()
    {
        canvas = new GameScreen(this);
        //get the scores saved
        ScoreSubmitForm.loadScores();
        //print the stored data to the console for error check
        String temp=ScoreSubmitForm.scoreData;
        
        //now extract the details from the string temp
        System.out.println("temp "+temp);
        // The saved record is parsed by delimiter:
        // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%playerName&playerEmail$.
        // Any missing delimiter or non-numeric score throws, and every field from that point on
        // keeps its previous value.
        try{names[0]=temp.substring(0,temp.indexOf('@'));
        scores[0]=Integer.parseInt(temp.substring(temp.indexOf('@')+1,temp.indexOf('/')));
        
        names[1]=temp.substring(temp.indexOf('/')+1,temp.indexOf('*'));
        scores[1]=Integer.parseInt(temp.substring(temp.indexOf('*')+1,temp.indexOf('~')));
        
        names[2]=temp.substring(temp.indexOf('~')+1,temp.indexOf('^'));
        scores[2]=Integer.parseInt(temp.substring(temp.indexOf('^')+1,temp.indexOf('(')));
        
        names[3]=temp.substring(temp.indexOf('(')+1,temp.indexOf(')'));
        scores[3]=Integer.parseInt(temp.substring(temp.indexOf(')')+1,temp.indexOf('!')));
        
        names[4]=temp.substring(temp.indexOf('!')+1,temp.indexOf('#'));
        scores[4]=Integer.parseInt(temp.substring(temp.indexOf('#')+1,temp.indexOf('%')));
        
        // Player name and email stay empty if parsing fails before this point.
        playerName=temp.substring(temp.indexOf('%')+1,temp.indexOf('&'));
        playerEmail=temp.substring(temp.indexOf('&')+1,temp.indexOf('$'));
}
        catch(Exception ex){ex.printStackTrace();
System.out.println("Here is an exception in reading Game settings"+ex);}
        
        
        
    }


    /**
     * Stops game 
     *
     * @param unconditional	The request is unconditional
     */
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        // A conditional request is ignored, so the MIDlet keeps running.
        if (unconditional)
        {
            // Ensure state changed
            notifyDestroyed();
        }
    }


    /**
     * Pauses game
     */
    protected void pauseApp()
    {
    }


    /**
     * Starts the game
     */
    protected void startApp()
    {
        // The canvas is built once in the constructor, so resuming after a pause shows the same
        // screen and state.
        Display.getDisplay(this).setCurrent(canvas);
    }
}
