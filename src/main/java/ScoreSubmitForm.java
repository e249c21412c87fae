/*
 * Collects the player's name, email and country in a form prefilled from the static player fields
 * of WaterPolo_N40, and writes them back there on OK. setSubmitInfo must run before OK, since it
 * supplies the score and chooses between saving at once and starting a background thread that
 * sends the score in an HTTP request and then saves it. Saving places the score in the shared
 * five-entry table of WaterPolo_N40, serialises table and player details into scoreData and writes
 * them as record 1 of the record store. loadScores fills scoreData from that record, creating it
 * on first run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// A form that asks the player for name, email and country, then saves the score locally or submits it online
final public class ScoreSubmitForm extends Form implements CommandListener {

    private WaterPolo_N40 game;
    /**
     * Until setSubmitInfo runs, the defaults false and 0 mean a local save of score 0.
     */
    private boolean submitOnline;
    private int score;
    private HttpConnection connection;
    /**
     * Opened and closed inside each operation; closeStore resets it to null.
     */
    private static RecordStore recordStore;
    public static String scoreData;
    private TextField nameField;
    private TextField emailField;
    private TextField countryField;
    private Command cancelCommand;
    private Command okCommand;

    public ScoreSubmitForm(WaterPolo_N40 game) {
        super("Submit Your Score");
        this.game = game;
        this.okCommand = new Command("OK", Command.SCREEN, 1);
        this.cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // The fields hold at most 15, 30 and 15 characters; setString below rejects a stored value
        // longer than its field with IllegalArgumentException.
        this.nameField = new TextField("Your name:", "", 15, TextField.ANY);
        this.emailField = new TextField("Email:", "", 30, TextField.ANY);
        this.countryField = new TextField("Country:", "", 15, TextField.ANY);
        nameField.setString(WaterPolo_N40.playerName);
        emailField.setString(WaterPolo_N40.playerEmail);
        countryField.setString(WaterPolo_N40.playerCountry);
        this.addCommand(okCommand);
        this.addCommand(cancelCommand);
        this.append(nameField);
        this.append(emailField);
        this.append(countryField);
        this.setCommandListener(this);
    }

    final void setSubmitInfo(boolean submitOnline, int score) {
        this.submitOnline = submitOnline;
        this.score = score;
    }

    final public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // All three fields must be non-empty; otherwise a three-second error alert shows and,
            // once it closes, the display returns to this form with nothing saved.
            if (nameField.getString().length() == 0 || emailField.getString().length() == 0 || countryField.getString().length() == 0) {
                Alert alert = new Alert("ERROR");
                alert.setString("Name and email can not be null");
                alert.setType(AlertType.ERROR);
                alert.setTimeout(3000);
                Display.getDisplay(game).setCurrent(alert);
                return;
            }
            // The entered details become the game-wide player details before either path runs,
            // since saveScore and submitScore read them from there.
            WaterPolo_N40.playerName = nameField.getString();
            WaterPolo_N40.playerEmail = emailField.getString();
            WaterPolo_N40.playerCountry = countryField.getString();
            if (!submitOnline) {
                saveScore();
                GameScreen.screens[1].setState(0);
                Display.getDisplay(game).setCurrent(game.canvas);
            } else {
                WaterPolo_N40.playerName = nameField.getString();
                WaterPolo_N40.playerEmail = emailField.getString();
                // The summary is appended below the fields; submitScore later clears every item,
                // these included, once the request ends.
                this.append("Name:" + WaterPolo_N40.playerName + "\nEmail: " + WaterPolo_N40.playerEmail + "\nContrystr: " + WaterPolo_N40.playerCountry + "\nScore: " + score + "\n");
                // The upload runs on its own thread, so the form shows its wait text meanwhile.
                new Thread() {
                    public void run() {
                        submitScore();
                    }
                }.start();
            }
        } else if (c == cancelCommand) {
            GameScreen.screens[1].setState(0);
            Display.getDisplay(game).setCurrent(game.canvas);
        }
    }

    final public void saveScore() {
        // The score takes its place among the five, best first, with the player's name beside it;
        // a score that beats none of them leaves the table as it is.
        String[] names = WaterPolo_N40.names;
        // Both arrays need at least five entries, because the record below reads indexes 0 to 4.
        int[] scores = WaterPolo_N40.scores;
        for (int i = 0; i < scores.length; i++) {
            // Only a strictly higher score is inserted, so a tie goes below the existing entry.
            // Example: scores 50, 40, 30, 20, 10 and score 35 stop at index 2; the copy shifts 30
            // and 20 down, drops 10, and gives 50, 40, 35, 30, 20.
            if (score > scores[i]) {
                System.arraycopy(scores, i, scores, i + 1, scores.length - 1 - i);
                System.arraycopy(names, i, names, i + 1, names.length - 1 - i);
                scores[i] = score;
                names[i] = WaterPolo_N40.playerName;
                break;
            }
        }
        // The record layout is the one WaterPolo_N40 reads back:
        // name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%playerName&playerEmail$,
        // then the country text, closed by '+'. A field containing one of these separators makes
        // the layout ambiguous.
        scoreData = names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2] + "(" + names[3] + ")" + scores[3] + "!" + names[4] + "#" + scores[4]
                + "%" + WaterPolo_N40.playerName + "&" + WaterPolo_N40.playerEmail + "$" + WaterPolo_N40.playerCountry + "+";
        System.out.println(scoreData);
        try {
            byte[] dat;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                // writeUTF prefixes the text with its two-byte length, matching the readUTF in
                // loadScores.
                dos.writeUTF(scoreData);
                dat = baos.toByteArray();
                dos.close();
            } catch (IOException io) {
                // Turning the stream error into a RecordStoreException lets one catch handle both
                // failures.
                throw new RecordStoreException();
            }
            recordStore = RecordStore.openRecordStore("_N_BasketBall", true);
            // setRecord replaces record 1, which must already exist; loadScores creates it when
            // the store is empty, so it has to run before the first save, or the store error is
            // only printed.
            recordStore.setRecord(1, dat, 0, dat.length);
            closeStore();
        } catch (RecordStoreException r) {
            System.out.println("xxxxxxxxx");
        }
    }

    /**
     * Blocks the calling thread until the server answers or the connection fails; commandAction
     * calls it on a thread of its own.
     */
    private void submitScore() {
        // The wait text is appended to the form, which stays visible while this thread blocks.
        append("Please wait while retrieving online scores...");
        try {
            // Spaces in the name are replaced with underscores; name, email and country are
            // percent-encoded for the query string.
            this.connection = (HttpConnection) Connector.open("http://www.scoreserver.example/backend/scoresubmission.asp?game=N_BasketBall&name=" + GameUtils.urlEncode(WaterPolo_N40.playerName.replace(' ', '_')) + "&score=" + score + "&series=N40_128_160&email=" + GameUtils.urlEncode(WaterPolo_N40.playerEmail) + "&country=" + GameUtils.urlEncode(WaterPolo_N40.playerCountry));
            // Asking for the response code sends the request and waits for the server's reply; any
            // reply leads to the success path below.
            this.connection.getResponseCode();
            // On success every form item is removed, OK is taken off so it cannot be chosen again
            // on this form, and the game canvas is shown.
            while (size() > 0) {
                delete(size() - 1);
            }
            removeCommand(okCommand);
            Display.getDisplay(game).setCurrent(game.canvas);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the form is emptied down to a failure message and stays on screen,
            // leaving Cancel as the way back.
            while (size() >= 1) {
                delete(size() - 1);
            }
            append("Connection Failed\n");
        } finally {
            try {
                this.connection.close();
            } catch (Exception e) {
            }
        }
        // The score is saved locally whether or not the upload worked.
        saveScore();
    }

    /**
     * Leaves scoreData holding record 1's text, or the default "0%&$+" when the store is new or
     * the record is empty; if the store cannot be opened, scoreData keeps its earlier value.
     */
    final public static void loadScores() {
        try {
            recordStore = RecordStore.openRecordStore("_N_BasketBall", true);
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                byte[] src;
                try {
                    try {
                        scoreData = "0%&$+";
                        dos.writeUTF(scoreData);
                        src = baos.toByteArray();
                        dos.close();
                    } catch (IOException ioe) {
                        System.out.println(ioe);
                        throw new RecordStoreException();
                    }
                    // In a new store the first added record gets ID 1, the ID saveScore later
                    // overwrites.
                    recordStore.addRecord(src, 0, src.length);
                } catch (RecordStoreException r) {
                    closeStore();
                    System.out.println(r);
                }
            } else {
                byte[] record = recordStore.getRecord(1);
                if (record != null) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(record);
                        DataInputStream dis = new DataInputStream(bais);
                        scoreData = dis.readUTF();
                        dis.close();
                        if (scoreData.equals("")) {
                            scoreData = "0%&$+";
                        }
                    } catch (IOException io) {
                    }
                }
            }
        } catch (RecordStoreException ex) {
            System.out.println(ex);
        }
        // Closing here also covers the branch that closed early, since closeStore does nothing
        // once recordStore is null.
        closeStore();
    }

    private static void closeStore() {
        if (recordStore != null) {
            try {
                // A close failure is ignored; the reference is cleared either way, so the next
                // operation opens the store afresh.
                recordStore.closeRecordStore();
            } catch (RecordStoreException ex) {
            }
            recordStore = null;
        }
    }
}
