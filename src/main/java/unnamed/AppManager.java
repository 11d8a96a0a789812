/*
 * Holds the application's global state in static fields and drives startup. readAppProperties
 * turns JAD attributes into flags, then initialize loads the string table, builds the soft-key
 * commands, fetches the Display, initializes Resources and shows the game canvas. setCommands maps
 * the shared Command instances to localized soft-key labels on GameScreen. Sound and vibration
 * requests wait in static fields, set by queueSound and queueVibration, and reach Feedback only
 * when flushPending runs. openUrl and destroy end the MIDlet, and incrementDemoCount keeps a
 * one-byte launch counter in record storage.
 */
package unnamed;

import com.sorrent.game.GameMIDletChess;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppManager {
    public static GameMIDletChess midlet;

    public static String language;
    public static String appVersion;
    public static int targetFps = 100;
    /**
     * Derived once at class load: 1000 / 100 = 10 ms per frame, so a later change to targetFps
     * does not update it.
     */
    public static int frameDelayMs = 1000 / targetFps;
    public static Display display;
    public static int deviceId;
    /**
     * Used as the divisor in drawProgressBar, so it must stay nonzero; starting at 1 keeps an
     * unset bar from dividing by zero.
     */
    public static int progressMax = 1;
    public static int progressValue;
    public static int clearKeyCode;
    public static int moreGames;
    public static int timeoutMs;
    public static String upSellUrl = "";
    /**
     * Priorities used by initCommands; readAppProperties swaps them when the soft keys are
     * swapped, so it must run before initCommands to take effect.
     */
    public static int leftCommandPriority = 1;
    public static int rightCommandPriority = 2;
    public static Command defaultLeftCommand;
    public static Command leftCommand;
    public static Command leftAltCommand;
    public static Command leftExtraCommand;
    public static Command defaultRightCommand;
    public static Command rightCommand;
    public static Command middleCommand;
    public static Command rightAltCommand;
    public static Command rightExtraCommand;
    public static String leftLabel;
    public static String rightLabel;
    public static boolean noHideNotify = false;
    public static boolean swapSoftKeys = false;
    public static boolean multiLanguage;
    /**
     * Only these codes are loaded from a single-language attribute; any other value falls back to
     * "en" in initialize.
     */
    public static final String languageCodes[] = {"en","fr","de","it", "es","pt","nl" };

    public static boolean defaultFlag=true;
    public static boolean cheatsEnabled = false;
    public static boolean noSound = false;
    public static boolean noVibration = false;
    public static boolean demoMode = false;
    public static int demoModeType = 0;
    public static int demoMaxActivations = 0;
    public static int maxTime = 999999999;
    public static long deadlineMs = -1L;
    public static long demoDuration = 60L;
    public static String demoUrl = "";
    public static final int soundIds[] = {131073,131074,131075,131076,131077,131078,131079};
    /**
     * -1 means no sound is queued; flushPending resets it to -1 after every flush.
     */
    public static int pendingSound = -1;
    public static boolean stopPending = false;
    /**
     * Time in ms before which a blocking sound may not replace the queued one; flushPending moves
     * it 3000 ms ahead for each sound it plays.
     */
    public static long blockedUntil;
    /**
     * Longest vibration requested since the last flush, in ms; 0 means none.
     */
    public static int pendingVibration = 0;

    /**
     * setCommands tells commands apart by identity, so these instances must be created here once,
     * before any setCommands call, and they keep the priorities in force at this moment.
     */
    public static final void initCommands() {

        // The default commands carry an empty label and the others a single space; setCommands
        // falls back to the defaults when null is passed.
        defaultLeftCommand = new Command("", Command.SCREEN, leftCommandPriority);
        leftCommand = new Command(" ", Command.SCREEN, leftCommandPriority);
        leftAltCommand = new Command(" ", Command.SCREEN, leftCommandPriority);
        leftExtraCommand = new Command(" ", Command.SCREEN, leftCommandPriority);
        defaultRightCommand = new Command("", Command.SCREEN, rightCommandPriority);
        rightCommand = new Command(" ", Command.SCREEN, rightCommandPriority);
        rightAltCommand = new Command(" ", Command.SCREEN, rightCommandPriority);
        rightExtraCommand = new Command(" ", Command.SCREEN, rightCommandPriority);
        middleCommand = new Command(" ", Command.SCREEN, rightCommandPriority);


    }

    /**
     * Reads the resource named "/" plus the code, for example "/en", into StringTable; any
     * exception, including a missing resource, is swallowed and leaves the table as it was.
     */
    public static final void loadLanguage(String _lang) {

        try
        {
            InputStream is = null;
            DataInputStream dis = null;
            is = midlet.getClass().getResourceAsStream("/"+_lang);
            dis = new DataInputStream(is);
            StringTable.load(dis);
            dis.close();

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * No parseInt call here is guarded, so a non-numeric attribute throws NumberFormatException
     * out of this method and leaves the later attributes unread.
     */
    public static final void readAppProperties() {
        String jadCarrier = getTrimmedProperty("SWP-Carrier-Id");

        if(jadCarrier != null)
            Integer.parseInt(jadCarrier);

        // Keeps 107 unless SWP-Device-Id holds a positive number.
        deviceId = 107;
        String jadDevice = getTrimmedProperty("SWP-Device-Id");

        if(jadDevice != null)
        {
            int device = Integer.parseInt(jadDevice);
            if(device>0)
                deviceId = device;
        }

        String tmp = getTrimmedProperty("JAD_SK_PLACEMENT");
        if(tmp != null)
        {
            int sk = Integer.parseInt(tmp);
            if(sk == 1)
                swapSoftKeys = true;
        }

        // Command.BACK is 2 and Command.SCREEN is 1, so swapping exchanges the priorities 1 and 2
        // of the left and right commands.
        if(swapSoftKeys)
        {
            leftCommandPriority = Command.BACK;
            rightCommandPriority = Command.SCREEN;
        }

        tmp =  getTrimmedProperty("CHEATS_ENABLED");
        // The comparison ignores case, so "TRUE" also enables cheats; an absent attribute leaves
        // them off.
        cheatsEnabled = tmp == null ? false:tmp.toLowerCase().equals("true");

        appVersion = midlet.getAppProperty("MIDlet-Version");

        // "1" selects multi-language mode; any other value is taken as a single language code
        // checked later in initialize.
        tmp = getTrimmedProperty("ms-multiLang");
        if(tmp != null)
        {
            if(tmp.equals("1"))
                multiLanguage = true;
            else
            {
                multiLanguage = false;
                language = tmp;
            }
        }

        // 8 * 60 * 1000 = 480000 ms, copied into Timeouts.
        timeoutMs=8*60*1000;
        Timeouts.timeout = timeoutMs;
        tmp = getTrimmedProperty("CLEAR_KEY_KEYCODE");

        // -9999 stands for no configured clear key.
        if(tmp != null)
            clearKeyCode = Integer.parseInt(tmp);
        else
            clearKeyCode = -9999;

        tmp = getTrimmedProperty("ENABLE_DEBUG");
        if(tmp != null)
            tmp.toLowerCase().equals("true");

        tmp = getTrimmedProperty("NO_HIDE_NOTIFY");
        if(tmp != null && !tmp.equals("true"))
        {
            tmp.equals("false");
        }

        tmp = getTrimmedProperty("ms-demoMode");
        if(tmp != null)
        {
            // Only types 1 and 2 enable demo mode; other values are stored but leave demoMode
            // false.
            demoModeType = Integer.parseInt(tmp);
            if(demoModeType == 1 || demoModeType == 2)
                demoMode = true;
        }

        // The demo limits and URL are read only when demo mode is on; otherwise their defaults
        // stay.
        if(demoMode)
        {
            tmp = getTrimmedProperty("Glu-Demo-Max-Activation-Count");
            if(tmp != null)
                demoMaxActivations = Integer.parseInt(tmp);

            tmp = getTrimmedProperty("ms-demoDuration");
            if(tmp != null)
                demoDuration = (long)Integer.parseInt(tmp);

            tmp = getTrimmedProperty("ms-demoUrl");
            if(tmp != null)
                demoUrl = tmp;
        }

        tmp = getTrimmedProperty("ms-moreGames");
        if(tmp != null)
            moreGames = Integer.parseInt(tmp);

        tmp = getTrimmedProperty("ms-upSellUrl");
        if(tmp != null)
            upSellUrl = tmp;
    }

    /**
     * Returns the attribute with surrounding whitespace removed, or null when the attribute is
     * absent.
     */
    public static final String getTrimmedProperty(String _key)
    {
        String property = midlet.getAppProperty(_key);
        if (property != null)
            return property.trim();
        return null;
    }

    /**
     * midlet must be set and readAppProperties should already have run, since the language choice
     * and initCommands depend on the flags it sets.
     */
    public static final void initialize() {


        blockedUntil = System.currentTimeMillis();
        // In multi-language mode no string table is loaded here.
        if(!multiLanguage)
        {
            boolean flag = false;
            if(language!=null)
            {
                // A null language or one outside languageCodes leaves flag false, so "en" is
                // loaded instead.
                for(int i=0;i<languageCodes.length;i++)
                    if(language.equals(languageCodes[i]))
                    {
                        loadLanguage(language);
                        flag = true;
                        break;
                    }
            }

            if(!flag)
                loadLanguage("en");
        }

        initCommands();

        display = Display.getDisplay(midlet);

        Resources.init(midlet);

        GameScreen.status = 2;
        midlet.show(GameScreen.canvas);
        GameController.init();
    }

    /**
     * Nulling canvas after release makes a second call a no-op.
     */
    public static final void shutdown()
    {
        if (GameScreen.canvas != null)
        {
            GameScreen.release();
            GameScreen.canvas = null;

        }
    }

    /**
     * Labels come from StringTable by matching lc and rc against the instances built in
     * initCommands; a command that matches none gets an empty label, and null falls back to the
     * default commands.
     */
    public static final void setCommands(Command lc, Command rc) {
        rightLabel = "";
        leftLabel = "";
        if (lc != null)
        {
            if (lc == leftCommand)
            {
                // In ScreenManager mode 150 the left command shows no label.
                if(ScreenManager.mode==150)
                    leftLabel = "";
                else
                    leftLabel = StringTable.get(15);
            }

            else if (lc == leftAltCommand)
                leftLabel = StringTable.get(16);

            else if (lc == leftExtraCommand)
                leftLabel = StringTable.get(17);

        }
        if (rc != null)
        {
            if (rc == rightCommand)
                rightLabel = StringTable.get(18);

            else if(rc == middleCommand)
                rightLabel = StringTable.get(21);

            else if (rc == rightAltCommand)
                rightLabel = StringTable.get(19);

            else if (rc == rightExtraCommand)
                rightLabel = StringTable.get(20);

        }
        // Only the label texts are swapped; GameScreen.lsk and rsk keep the commands as passed.
        if (swapSoftKeys)
        {
            String tmp = leftLabel;
            leftLabel = rightLabel;
            rightLabel = tmp;
        }
        GameScreen.lsk = (lc == null) ? defaultLeftCommand : lc;
        GameScreen.rsk = (rc == null) ? defaultRightCommand : rc;
    }

    /**
     * Clears both soft keys before switching mode so labels from the previous screen do not carry
     * over.
     */
    public static final void showScreen(int _screen) {

        setCommands(null, null);
        ScreenManager.setMode(_screen);
        GameScreen.status = 1;
    }

    /**
     * Stops feedback before notifying the platform; midlet is null afterwards, so methods that use
     * it must not be called again.
     */
    public static final void destroy() {
        Feedback.stop();
        midlet.notifyDestroyed();
        midlet = null;
    }

    /**
     * Initializes Feedback, then loads each entry of soundIds, skipping any entry of -1.
     */
    public static final void loadSounds() {
        Feedback.init(true);
        for (int i = 0; i < soundIds.length; i++)
        {
            if(soundIds[i] != -1)
                Feedback.load(soundIds[i]);
        }
    }

    /**
     * Keeps the longest request until the next flush: queuing 200 and then 100 leaves 200.
     */
    public static final void queueVibration(int _duration) {
        if(noVibration)
            return;
        if(Options.vibrationEnabled)
            pendingVibration=Math.max(pendingVibration,_duration);
    }

    /**
     * Applies the queued requests in order: a pending stop, then the sound if sound is enabled,
     * then the vibration if vibration is enabled. Both pending values are cleared even when their
     * option is off, so requests made while disabled are dropped, not played later.
     */
    public static final void flushPending()
    {
        if (stopPending)
        {
            Feedback.stop();
            stopPending = false;
        }

        if(Options.soundEnabled && pendingSound != -1)
        {
            blockedUntil = System.currentTimeMillis()+3000;
            Feedback.play(pendingSound, 0);
        }
        pendingSound = -1;

        if(Options.vibrationEnabled && pendingVibration!=0)
        {
            Feedback.vibrate(display,pendingVibration);
        }
        pendingVibration = 0;
    }

    /**
     * Negative ids are ignored. A queued sound also sets stopPending so the current sound is
     * stopped before it plays, and a second call before flushPending overwrites the first id.
     */
    public static final void queueSound(int _soundId)
    {
        if(noSound)
            return;
        // a blocking sound is only replaced once its time has passed
        if(_soundId>=0 && (!GameController.isBlocking(_soundId) || System.currentTimeMillis()>=blockedUntil))
        {
            stopPending = true;
            pendingSound = _soundId;
        }
    }

    public static final void requestSoundStop()
    {
        stopPending = true;
    }

    /**
     * Picks the first screen from the flags: 150 in multi-language mode, else 1 with sound or 3
     * when noSound is set; the screen thread starts after the mode is set.
     */
    public static final void updateScreen()
    {
        Thread.yield();
        if(multiLanguage)
            showScreen(150);
        else
        {
            if(!noSound)
                showScreen(1);
            else
                showScreen(3);
        }
        GameScreen.startThread();

    }

    /**
     * Draws a rounded frame, then a fill proportional to progressValue / progressMax, with the
     * corner radius equal to h; for example value 3, max 10 and width 100 give filled = 30.
     */
    public static final void drawProgressBar(Graphics g, int x, int y, int w, int h) {

        g.setColor(0x222299);
        g.fillRoundRect(x-1, y-1, w+2, h+2, h, h);

        int filled = progressValue * w / progressMax;

        g.setColor(0xf2b700);
        g.fillRoundRect(x-1, y-1,  filled+2, h+2, h, h);

        // The label is skipped in multi-language mode, where initialize loads no string table.
        if(!multiLanguage)
            g.drawString(StringTable.get(1), GameScreen.centerX, y + h + 5, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * The MIDlet is destroyed whether platformRequest returns true or false; only an exception
     * returns false without destroying it.
     */
    public static final boolean openUrl(String _url) {
        try
        {
            if (midlet.platformRequest(_url))
            {
                destroy();
                return true;
            }
            destroy();
            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Reads the first byte of record 1 in "CHESS_DEMO", adds one and writes it back, starting at 1
     * when the record is empty. The count is stored as one signed byte, so 128 is written back as
     * -128. Any exception returns 1.
     */
    public static final int incrementDemoCount()
    {
        try
        {
            int count = 0;
            if(RecordStorage.getRecordSize("CHESS_DEMO", 1)>0)
            {
                byte[] tmp;
                tmp = RecordStorage.read("CHESS_DEMO", 1);
                count=tmp[0];
                count++;
            }
            else
                count=1;

            byte[] tmp = new byte[1];
            tmp[0] = (byte)count;
            RecordStorage.write("CHESS_DEMO", 1, tmp);

            return count;
        }
        catch(Exception ex)
        {

        }
        return 1;
    }
}
