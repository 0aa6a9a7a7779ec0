/*
 * Drives the game's top level: the constructor prepares a record store of seven small settings and
 * progress records, loads the options, builds the audio players and screens, then shows the splash
 * screen. Menu choices and text-box confirmations both arrive in commandAction, which uses
 * menuState to tell the main menu (1) from the options menu (2) and switches the display among the
 * game, text, menu and level-select screens. Option flags live both in fields and in records 1 to
 * 3, where a stored 0 means on; each toggle writes its record and then reloads the fields from the
 * store. Music uses one looping player per sound file, chosen by a 1-based id.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class SuperTux extends MIDlet implements CommandListener {
    public Display display;
    /**
     * commandAction treats either this command or the menu's own selectCommand as a selection;
     * selectMenuItem installs this one on the menu.
     */
    private Command selectCommand = new Command("Select", Command.OK, 1);

    private Command okCommand;

    private SplashCanvas splashCanvas;
    GameScreen gameScreen;
    LevelSelectCanvas levelScreen;
    MenuCanvas menu;

    BitmapFont bitmapFont;
    private TextCanvas textBox;

    /**
     * Copied from menu.selectedIndex on each selection, and in the main menu possibly shifted by
     * one so the case numbers stay fixed whether or not CONTINUE is listed.
     */
    private int selectedIndex;
    /**
     * 1 is the main menu and 2 the options menu; showMenu also keeps a value of 5 unchanged.
     */
    private int menuState;

    /**
     * Set when a game is started or resumed from the main menu; while it is set, NEW and CONTINUE
     * do nothing and the index shift is skipped.
     */
    boolean gameInProgress;
    /**
     * Set by the first OK on the text box so further OK presses are ignored; showMenu clears it.
     */
    boolean transitioning;

    /**
     * Entry i is played by playMusic(i + 1); ids 1 and 2 share the same file.
     */
    private String[] soundFiles = new String[]{"bg.amr", "bg.amr", "stage_clear.amr"};
    /**
     * Parallel to soundFiles; entries stay null if their creation failed.
     */
    private Player[] players = new Player[soundFiles.length];

    private String recordStoreName;
    /**
     * Set by refreshMenu when record 5 holds a save and cleared when a new game starts; used with
     * gameInProgress to decide the main-menu index shift.
     */
    boolean hasSave;
    boolean soundFxOn;
    /**
     * The constructor's loadOptions overwrites this from record 2, which a fresh store sets to
     * off.
     */
    boolean musicOn = true;
    private boolean vibrationOn;


    public SuperTux() {
        okCommand = new Command("Ok", Command.OK, 3);
        recordStoreName = "CabyTheHero";
        // The store must exist and hold its seven records before loadOptions reads records 1 to 3;
        // otherwise readRecord returns null and loadOptions cannot index it.
        initRecordStore();
        loadOptions();
        keepLightsOn();
        display = Display.getDisplay(this);
        try {
            // If any creation throws, the loop stops and the remaining players stay null;
            // stopSounds skips null entries.
            for (int i = 0; i < players.length; i++) {
                players[i] = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/" + soundFiles[i])), "audio/amr");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each screen receives this MIDlet so it can call back into it; the text box gets
        // okCommand so its confirmation reaches commandAction.
        splashCanvas = new SplashCanvas(this);
        gameScreen = new GameScreen(this);
        levelScreen = new LevelSelectCanvas(this);
        menu = new MenuCanvas(this, "MENU", null, null);
        textBox = new TextCanvas(this, "TITLE");
        bitmapFont = new BitmapFont(this);
        textBox.addCommand(okCommand);
        textBox.setCommandListener(this);
        display.setCurrent(splashCanvas);
    }

    public void keepLightsOn() {
        try {
            // Any Throwable is swallowed, so devices lacking this device-control class still
            // start.
            com.nokia.mid.ui.DeviceControl.setLights(0, 90);
        } catch (Throwable e) {
        }
    }

    public void vibrate() {
        try {
            if (vibrationOn) {
                com.nokia.mid.ui.DeviceControl.startVibra(10, 90);
            }
        } catch (Exception e) {
            System.out.println("error in playVib()");
        }
    }

    public void onMediaEvent(int index) {
    }

    public void startApp() {
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * id is 1-based, so id 1 uses players[0]. Every other non-null player is stopped first; the
     * chosen one is then rebuilt and looped forever unless it is already playing, so a repeat call
     * with the same id does not restart the track. Nothing happens when music is off, and any
     * exception, including an id out of range, is swallowed.
     */
    public void playMusic(int id) {
        try {
            if (musicOn) {
                for (int i = 0; i < players.length; i++) {
                    if (id - 1 != i && players[i] != null) {
                        players[i].deallocate();
                        players[i].stop();
                    }
                }
                // Rather than resuming, a non-playing player is closed and a fresh one is created
                // from the resource; a loop count of -1 repeats it indefinitely.
                if (players[id - 1].getState() != Player.STARTED) {
                    players[id - 1].close();
                    players[id - 1] = Manager.createPlayer(new DataInputStream(getClass().getResourceAsStream("/sound/" + soundFiles[id - 1])), "audio/amr");
                    players[id - 1].setLoopCount(-1);
                    players[id - 1].start();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The same stop step as in playMusic, applied to every player; used when music is switched
     * off.
     */
    final void stopSounds() {
        try {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    players[i].deallocate();
                    players[i].stop();
                }
            }
        } catch (Exception e) {
        }
    }

    public void commandAction(Command c, Displayable d) {
        if ((c == selectCommand) || (c == menu.selectCommand)) {
            selectedIndex = menu.selectedIndex;
            textBox.numbered = false;
            switch (menuState) {
                case 1:
                    // With no save and no game running, CONTINUE is not listed, so visible indexes
                    // are one lower than the cases: choosing NEW at index 0 becomes case 1.
                    if (!hasSave && !gameInProgress) {
                        selectedIndex++;
                    }
                    switch (selectedIndex) {
                        // CONTINUE loads the saved game and shows the game screen; ignored while a
                        // game is already in progress.
                        case 0:
                            if (!gameInProgress) {
                                gameInProgress = true;
                                gameScreen.loadGame();
                                display.setCurrent(gameScreen);
                            }
                            break;
                        case 1:
                            if (!gameInProgress) {
                                gameInProgress = true;
                                // Overwriting records 5 and 6 with a single zero byte erases the
                                // save; refreshMenu treats a one-byte record 5 as no save, so
                                // CONTINUE disappears.
                                byte[] buffer = {0};
                                writeRecord(buffer, 5);
                                writeRecord(buffer, 6);
                                // Makes the text box's OK lead to startLevel instead of back to
                                // the menu.
                                textBox.finishOnEnd = true;
                                hasSave=false;
                                textBox.wrapText("Ruby gets captured! Caby and Ruby were out having a nice picnic in the jungle. Suddenly, a creature jumped from behind a tree, there was a flash, and Caby fell asleep! When he wakes up, he finds that Ruby is missing. Where she lay before now lies a letter. \"Caby, my arch enemy!\" says the letter. \"I have captured your beautiful Ruby and have taken her to my fortress. The path to my fortress is littered with my minions. Give up on the thought of trying to reclaim her, you haven't a chance! -Nolok\" Caby looks and see Nolok's fortress in the distance. Determined to save his beloved Ruby, he begins his journey. .");
                                display.setCurrent(textBox);
                            }
                            break;
                        case 2:
                            menuState = 2;
                            menu.setSelected(0);
                            refreshMenu();
                            break;
                        case 3:
                            textBox.numbered = true;
                            textBox.title = "HIGH SCORE";
                            // Record 4 starts as one byte; once longer, its first 20 bytes are
                            // read as five big-endian ints. A one-byte record or any read error
                            // shows five zeros.
                            byte[] bArray = readRecord(4);
                            int highScore1, highScore2, highScore3, highScore4, highScore5;
                            if (bArray.length != 1) {
                                ByteArrayInputStream bi = new ByteArrayInputStream(bArray, 0, 20);
                                DataInputStream di = new DataInputStream(bi);
                                try {
                                    highScore1 = di.readInt();
                                    highScore2 = di.readInt();
                                    highScore3 = di.readInt();
                                    highScore4 = di.readInt();
                                    highScore5 = di.readInt();
                                } catch (Exception e) {
                                    highScore1 = 0;
                                    highScore2 = 0;
                                    highScore3 = 0;
                                    highScore4 = 0;
                                    highScore5 = 0;
                                }
                            } else {
                                highScore1 = 0;
                                highScore2 = 0;
                                highScore3 = 0;
                                highScore4 = 0;
                                highScore5 = 0;
                            }
                            // One line per score, in stored order.
                            textBox.wrapText(highScore1 + "  \n" + highScore2 + "  \n" + highScore3 + "  \n" + highScore4 + "  \n" + highScore5 + "  ");
                            display.setCurrent(textBox);
                            break;
                        case 4:
                            textBox.title = "ABOUT US";
                            textBox.wrapText("Developer Name : Brightleaf Studios Pvt. Ltd.\n\nApplication Name : Caby The Hero\n\nApp Version : V1.0\n\nBrightleaf Studios is a leading mobile entertainment company focused on the 100 million+ mobile subscriber base in India. We develop a range of branded and original mobile content that is highly relevant to the culturally diverse consumer base in the country.\n\nWe combine technology with a compelling experience to create innovate applications in the mobile environment. Brightleaf Studios also provides complete solutions for the development, deployment, targeting and tracking of promotional campaigns on emerging mobile platforms.Our wireless solutions integrate content of media companies, marketing messages and the consumer reach of wireless carriers. For more details please visit us at http://www.brightleaf.example. .");
                            display.setCurrent(textBox);
                            break;
                        case 5:
                            textBox.title = "Controls";
                            textBox.wrapText("Key 4 / LEFT: To Move Left.\n\nKey 6 / RIGHT: To Move Right.\n\nKey 2 / UP: To Jump.\n\nKey 5 / FIRE: To Shoot. .");
                            display.setCurrent(textBox);
                            break;
                        case 6:
                            // EXIT ends the MIDlet through the platform's destroy-then-notify
                            // sequence.
                            destroyApp(true);
                            notifyDestroyed();
                            break;
                    }
                    break;
                // Options indexes follow refreshMenu's order: 0 music, 1 vibration, 2 back.
                case 2:
                    switch (selectedIndex) {
                        case 1:
                            // Records store 0 for on, so the old flag gives the new stored value:
                            // vibration on (true) writes 1, meaning off, matching the toggled
                            // field.
                            int i = vibrationOn ? 1 : 0;
                            vibrationOn = !vibrationOn;
                            byte[] buffer = new byte[1];
                            buffer[0] = (byte) i;
                            writeRecord(buffer, 3);

                            // Reloading from the records keeps fields and store in agreement
                            // before the menu is rebuilt with the toggled item reselected.
                            loadOptions();
                            menuState = 2;
                            refreshMenu();
                            menu.setSelected(1);
                            break;
                        // Toggles sound effects in record 1; turning them on while music is on
                        // also turns music off, stops all players, writes 1 (off) to record 2 and
                        // stores 0 (on) for effects.
                        case 10:
                            i = soundFxOn ? 1 : 0;
                            soundFxOn = !soundFxOn;
                            if (soundFxOn && musicOn) {
                                i = 0;
                                musicOn = false;
                                stopSounds();
                                buffer = new byte[1];
                                buffer[0] = (byte) 1;
                                writeRecord(buffer, 2);
                            }
                            buffer = new byte[1];
                            buffer[0] = (byte) i;
                            writeRecord(buffer, 1);

                            loadOptions();
                            menuState = 2;
                            refreshMenu();
                            menu.setSelected(0);
                            break;
                        case 0:
                            // Turning music on writes 1 (off) to the effects record; turning it
                            // off stops every player. Example: music on gives i = 1, musicOn
                            // becomes false, players stop and record 2 gets 1.
                            i = musicOn ? 1 : 0;
                            musicOn = !musicOn;
                            if (musicOn && soundFxOn) {
                                soundFxOn = false;
                                buffer = new byte[1];
                                buffer[0] = (byte) 1;
                                writeRecord(buffer, 1);
                            }
                            if (!musicOn) {
                                stopSounds();
                            }
                            buffer = new byte[1];
                            buffer[0] = (byte) i;
                            writeRecord(buffer, 2);
                            loadOptions();
                            menuState = 2;
                            refreshMenu();
                            menu.setSelected(0);
                            break;
                        // BACK returns to the main menu without resetting the selection.
                        case 2:
                            menuState = 1;
                            refreshMenu();
                            break;
                    }
                    break;
            }
        } else if (c == okCommand && !transitioning) {
            transitioning = true;
            if (!textBox.finishOnEnd) {
                showMenu();
            } else {
                startLevel();
            }
        }
    }

    /**
     * Builds the level-select map from the unlocked count in record 7, read through the level
     * screen's game reference. Tile [4][17] becomes 23 when more than 9 levels are unlocked, else
     * 22; the first unlockLevel entries of levelPositions become 23 and each path position p gets
     * tile 24 + p. Example: an unlock count of 3 marks levelPositions[0] to [2]. Positions store
     * the column in [0] and the row in [1].
     */
    final void startLevel() {
        levelScreen.unlockLevel = levelScreen.game.readRecord(7)[0];

        if ((levelScreen.unlockLevel > 9))
            levelScreen.tileMap[4][17] = 23;
        else
            levelScreen.tileMap[4][17] = 22;

        for (int l = 0; l < levelScreen.unlockLevel; l++)
            levelScreen.tileMap[levelScreen.levelPositions[l][1]][levelScreen.levelPositions[l][0]] = 23;

        for (int p = 0; p < levelScreen.pathPositions.length; p++)
            levelScreen.tileMap[levelScreen.pathPositions[p][1]][levelScreen.pathPositions[p][0]] = p + 24;

        // Puts the cursor back on the first level with no movement pending.
        levelScreen.moveDirection = 0;
        levelScreen.currentLevel = 0;
        levelScreen.moving = false;
        display.setCurrent(levelScreen);

        // Cleared so the next OK on the text box returns to the menu.
        textBox.finishOnEnd = false;
    }

    final void showMenu() {
        // Main menu stays main, state 5 stays 5, and any other state becomes the options menu.
        if (menuState != 1) {
            if (menuState == 5)
                menuState = 5;
            else
                menuState = 2;
        }
        refreshMenu();
        display.setCurrent(menu);
        // Re-enables the text box's OK handling.
        transitioning = false;
    }

    /**
     * Each of records 1 to 3 holds one byte where 0 means on and any other value means off.
     */
    public void loadOptions() {
        byte[] bArray = readRecord(1);
        if (bArray[0] == 0)
            soundFxOn = true;
        else
            soundFxOn = false;
        bArray = readRecord(2);
        if (bArray[0] == 0)
            musicOn = true;
        else
            musicOn = false;
        bArray = readRecord(3);
        if (bArray[0] == 0)
            vibrationOn = true;
        else
            vibrationOn = false;
    }

    /**
     * Only commandIndex 1 acts: it installs this class's select command and listener on the menu
     * and opens the main menu.
     */
    public void selectMenuItem(int commandIndex) {
        if (commandIndex == 1) {
            menu.setMenuCommand(selectCommand);
            menu.setCommandListener(this);
            menuState = 1;
            refreshMenu();
            display.setCurrent(menu);
        }
    }

    /**
     * Rebuilds items for the current menuState; the main menu lists CONTINUE first only when
     * record 5 is longer than one byte. The options menu lists only music, vibration and back, and
     * any exception is printed.
     */
    public void refreshMenu() {
        try {
            clearMenu();
            if (menuState == 1) {
                menu.setTitle("MENU");
                byte[] bArray = readRecord(5);
                if (bArray.length > 1) {
                    menu.addItem("CONTINUE");
                    hasSave = true;
                }
                menu.addItem("NEW");
                menu.addItem("OPTIONS");
                menu.addItem("HIGH SCORE");
                menu.addItem("ABOUT");
                menu.addItem("CONTROLS");
                menu.addItem("EXIT");
            } else if (menuState == 2) {
                menu.setTitle("OPTIONS");
                if (musicOn)
                    menu.addItem("MUSIC:ON");
                else
                    menu.addItem("MUSIC:OFF");
                if (vibrationOn)
                    menu.addItem("VIBRATION:ON");
                else
                    menu.addItem("VIBRATION:OFF");
                menu.addItem("BACK");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearMenu() {
        // The count is read once and index 0 is removed that many times, emptying the list from
        // the front.
        int itemCount = menu.itemCount;
        for (int i = 0; i < itemCount; i++)
            menu.removeItem(0);
    }
    
    /**
     * Opens the store, creating it if absent, and seeds it only when it has no records, so
     * existing progress is kept. Ids follow insertion order from 1: effects, music, vibration,
     * high scores, saved game, its companion record, unlocked level count.
     */
    public void initRecordStore() {
        try {
            RecordStore recStore = RecordStore.openRecordStore(recordStoreName, true);
            byte[] bArray = new byte[1];
            if (recStore.getNumRecords() <= 0) {
                // sound effects
                bArray[0] = 0;
                recStore.addRecord(bArray, 0, bArray.length);
                // music (starts off)
                bArray[0] = 1;
                recStore.addRecord(bArray, 0, bArray.length);
                // vibration
                bArray[0] = 0;
                recStore.addRecord(bArray, 0, bArray.length);
                // high scores
                bArray[0] = 0;
                recStore.addRecord(bArray, 0, bArray.length);
                // saved game
                bArray[0] = 0;
                recStore.addRecord(bArray, 0, bArray.length);
                // cleared together with the saved game
                bArray[0] = 0;
                recStore.addRecord(bArray, 0, bArray.length);
                // unlocked levels
                bArray[0] = 0;
                recStore.addRecord(bArray, 0, bArray.length);
            }
            recStore.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens without creating; returns the record's bytes, or prints the error and returns null for
     * a missing store or id.
     */
    public byte[] readRecord(int recordId) {
        try {
            RecordStore recStore = RecordStore.openRecordStore(recordStoreName, false);
            byte[] bArray = recStore.getRecord(recordId);
            recStore.closeRecordStore();
            return bArray;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces a record's content; failures are ignored, leaving the old value for the next read.
     */
    public void writeRecord(byte[] buffer, int recordId) {
        try {
            RecordStore recStore = RecordStore.openRecordStore(recordStoreName, false);
            recStore.setRecord(recordId, buffer, 0, buffer.length);
            recStore.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
