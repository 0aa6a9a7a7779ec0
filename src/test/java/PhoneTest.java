import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless launcher, on the large device and a fresh record
 * store in memory, and drives the current canvas through its public key and pointer methods, as
 * the phone does.
 */
public abstract class PhoneTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    SuperTux game;

    /** the first screen shown after the start */
    Displayable firstScreen;

    interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void startMidlet() throws Exception {
        Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--rms", "memory",
                "--appclassloader", "system", "SuperTux"});
        await("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof SuperTux
                && ((SuperTux) MIDletBridge.getCurrentMIDlet()).menu != null);
        game = (SuperTux) MIDletBridge.getCurrentMIDlet();
        await("the first screen", () -> (firstScreen = current()) != null);
        awaitCurrent(game.menu);
    }

    static void await(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(2);
        }
    }

    Displayable current() {
        return game.display.getCurrent();
    }

    void awaitCurrent(Displayable screen) throws Exception {
        await(screen.getClass().getName(), () -> current() == screen);
    }

    TextCanvas awaitTextPage() throws Exception {
        await("the text page", () -> current() instanceof TextCanvas);
        return (TextCanvas) current();
    }

    /** the lines that TextCanvas.wrapText made */
    static String[] pageLines(TextCanvas page) throws Exception {
        String[] lines = new String[(Integer) field(page, "lineCount")];
        System.arraycopy((String[]) field(page, "lines"), 0, lines, 0, lines.length);
        return lines;
    }

    String[] menuItems() throws Exception {
        String[] items = new String[game.menu.itemCount];
        System.arraycopy((String[]) field(game.menu, "items"), 0, items, 0, items.length);
        return items;
    }

    /** moves the menu selection down onto the item and presses FIRE */
    void choose(String item) throws Exception {
        int index = java.util.Arrays.asList(menuItems()).indexOf(item);
        if (index < 0)
            fail(item + " is not in the menu");
        while (game.menu.selectedIndex != index)
            game.menu.keyPressed(DOWN);
        game.menu.keyPressed(FIRE);
    }

    /** NEW, then Ok on the story page */
    LevelSelectCanvas enterMap() throws Exception {
        choose("NEW");
        awaitTextPage().keyPressed(SOFT_LEFT);
        awaitCurrent(game.levelScreen);
        return game.levelScreen;
    }

    /** one step on the map; true when the selector moved */
    boolean walk(int key) throws Exception {
        LevelSelectCanvas map = game.levelScreen;
        map.keyPressed(key);
        boolean moved = map.moving;
        await("the selector to stop", () -> !map.moving);
        return moved;
    }

    /** walks from the map's start cell to level cell i */
    void walkToLevel(int level) throws Exception {
        int[][] p = game.levelScreen.levelPositions;
        walk(DOWN);
        for (int i = 0; i < level; i++) {
            int key = p[i + 1][0] > p[i][0] ? DOWN : p[i + 1][0] < p[i][0] ? UP : p[i + 1][1] > p[i][1] ? RIGHT : LEFT;
            if (!walk(key))
                fail("the way on from level " + i + " is shut");
        }
    }

    /**
     * records stage - 1 cleared stages, walks the map to the stage's cell and presses FIRE; the
     * stage card shows when this returns
     */
    GameScreen startStage(int stage) throws Exception {
        game.writeRecord(new byte[] {(byte) (stage - 1)}, 7);
        enterMap();
        walkToLevel(stage - 1);
        await("the level name", () -> game.levelScreen.currentLevel == stage - 1);
        game.levelScreen.keyPressed(FIRE);
        awaitCurrent(game.gameScreen);
        return game.gameScreen;
    }

    void awaitPlay(GameScreen stage) throws Exception {
        await("the stage card to end", () -> !stage.levelCardShown);
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object invoke(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(o);
    }
}
