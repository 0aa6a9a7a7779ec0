/*
 * Drives the main menu through PhoneTest's harness: key wrap-around, tap selection, removing
 * items, and what each main entry does to the screens and the record store. Each test starts from
 * a fresh store in memory. Records 1 to 3 hold one option byte each, record 4 the score table as
 * five ints, and records 5 and 6 are the ones NEW cuts back.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends PhoneTest {

    /**
     * The main menu in order; tests compare against it to see that the menu was rebuilt after a
     * submenu or a page.
     */
    static final String[] MAIN = {"NEW", "OPTIONS", "HIGH SCORE", "ABOUT", "CONTROLS", "EXIT"};

    @Test
    public void splashHandsOverToTheMainMenu() throws Exception {
        assertTrue(firstScreen instanceof SplashCanvas);
        assertArrayEquals(MAIN, menuItems());
    }

    @Test
    public void downAndUpWrapAndATapSelectsARow() throws Exception {
        MenuCanvas menu = game.menu;
        menu.keyPressed(DOWN);
        assertEquals(1, menu.selectedIndex);
        menu.keyPressed(UP);
        menu.keyPressed(UP);
        // From 1, UP gives 0 and a second UP wraps to 5, the last of the six items; DOWN from
        // there wraps back to 0.
        assertEquals(5, menu.selectedIndex);
        menu.keyPressed(DOWN);
        assertEquals(0, menu.selectedIndex);
        // a tap on the middle of the third drawn row chooses HIGH SCORE, and its release moves
        // nothing
        int y = 104 + 2 * (Font.getFont(0, 0, 8).getHeight() + 7) + 8;
        // With font height h the tap lands at 104 + 2(h + 7) + 8; a 14 px font, for example, gives
        // 154.
        menu.pointerPressed(120, y);
        menu.pointerReleased(120, y);
        assertEquals("HIGH SCORE", awaitTextPage().title);
        assertEquals(2, menu.selectedIndex);
    }

    @Test
    public void removeItemTakesOutTheItemAskedForEvenFromAFullMenu() throws Exception {
        MenuCanvas menu = game.menu;
        // Removing index 1 drops OPTIONS and shifts each later item up by one.
        menu.removeItem(1);
        assertArrayEquals(new String[] {"NEW", "HIGH SCORE", "ABOUT", "CONTROLS", "EXIT"}, menuItems());
        // Grows the menu to 20 items so that removeItem(19) takes out the last slot of the full
        // menu.
        while (menu.itemCount < 20)
            menu.addItem("ROW");
        menu.removeItem(19);
        assertEquals(19, menu.itemCount);
    }

    @Test
    public void newEmptiesTheSaveAndTheStoryLeadsToTheMap() throws Exception {
        // Filling records 5 and 6 with three bytes lets the test see NEW cut each of them to one
        // byte.
        game.writeRecord(new byte[] {1, 2, 3}, 5);
        game.writeRecord(new byte[] {4, 5, 6}, 6);
        choose("NEW");
        TextCanvas story = awaitTextPage();
        assertEquals(1, game.readRecord(5).length);
        assertEquals(1, game.readRecord(6).length);
        // SOFT_LEFT is the page's Ok, which leads from the story to the map.
        story.keyPressed(SOFT_LEFT);
        awaitCurrent(game.levelScreen);
    }

    @Test
    public void optionsToggleMusicAndVibration() throws Exception {
        choose("OPTIONS");
        assertArrayEquals(new String[] {"MUSIC:OFF", "VIBRATION:ON", "BACK"}, menuItems());
        // Each toggle writes its record at once, so the store is read straight after each choose,
        // while the label shows the state after the choice.
        assertEquals(0, game.readRecord(1)[0]);
        choose("MUSIC:OFF");
        assertEquals("MUSIC:ON", menuItems()[0]);
        assertEquals(0, game.readRecord(2)[0]);
        // effects and music are never both on
        assertEquals(1, game.readRecord(1)[0]);
        choose("MUSIC:ON");
        assertEquals("MUSIC:OFF", menuItems()[0]);
        assertEquals(1, game.readRecord(2)[0]);
        choose("VIBRATION:ON");
        assertEquals("VIBRATION:OFF", menuItems()[1]);
        assertEquals(1, game.readRecord(3)[0]);
        choose("BACK");
        assertArrayEquals(MAIN, menuItems());
    }

    @Test
    public void highScoreListsTheTableOrZeros() throws Exception {
        choose("HIGH SCORE");
        TextCanvas page = awaitTextPage();
        assertEquals("HIGH SCORE", page.title);
        // No score table is stored yet, so the page shows five zeros; lines are trimmed because
        // wrapped lines can keep a trailing space.
        assertArrayEquals(new String[] {"0", "0", "0", "0", "0"}, trimmed(pageLines(page)));
        page.keyPressed(SOFT_LEFT);
        awaitCurrent(game.menu);

        // DataOutputStream writes each score as four big-endian bytes, top score first, which is
        // the layout the page reads from record 4.
        java.io.ByteArrayOutputStream table = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(table);
        for (int score : new int[] {900, 700, 500, 300, 100})
            out.writeInt(score);
        game.writeRecord(table.toByteArray(), 4);
        choose("HIGH SCORE");
        assertArrayEquals(new String[] {"900", "700", "500", "300", "100"}, trimmed(pageLines(awaitTextPage())));
    }

    /**
     * Trims in place and hands back the same array.
     */
    static String[] trimmed(String[] lines) {
        for (int i = 0; i < lines.length; i++)
            lines[i] = lines[i].trim();
        return lines;
    }

    @Test
    public void aboutAndControlsReturnToTheMenuOnOk() throws Exception {
        // Each pair is the menu item and the title of the page it opens.
        String[][] pages = {{"ABOUT", "ABOUT US"}, {"CONTROLS", "Controls"}};
        for (String[] item : pages) {
            choose(item[0]);
            TextCanvas page = awaitTextPage();
            assertEquals(item[1], page.title);
            page.keyPressed(SOFT_LEFT);
            awaitCurrent(game.menu);
            assertArrayEquals(MAIN, menuItems());
        }
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        choose("EXIT");
        // The bridge stops reporting this game as the current MIDlet once EXIT has ended it.
        await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
    }
}
