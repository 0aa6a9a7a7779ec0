/*
 * Checks BitmapFont's width sums and TextCanvas's line wrapping on the game's shared text page,
 * reached by reflection, and that page's key and pointer handling.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class TextTest extends PhoneTest {

    @Test
    public void textWidthSumsThePaddedGlyphWidthsOfEitherTable() {
        BitmapFont font = game.bitmapFont;
        assertEquals(0, font.textWidth("", 0));
        // A width is the plain sum of the character widths, with nothing added between characters,
        // in both tables.
        assertEquals(14 + 12 + 9, font.textWidth("Ab.", 0));
        assertEquals(11 + 9 + 7, font.textWidth("Ab.", 1));
        // a space takes the 6 px that drawText advances; any other character without a glyph is
        // measured as the digit 0
        assertEquals(11 + 6 + 9, font.textWidth("A b", 1));
        assertEquals(font.textWidth("0", 1), font.textWidth("#", 1));
    }

    static String joined(String[] lines) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
            text.append(lines[i]);
        return text.toString();
    }

    @Test
    public void wrapTextBreaksAtTheLineWidthAtNewlinesAndInsideLongWords() throws Exception {
        TextCanvas page = (TextCanvas) field(game, "textBox");
        // The limit is 240 less the width of M in the size-8 system font, less 10; every wrapped
        // line must fit it when measured with table 1.
        int limit = 240 - Font.getFont(0, 0, 8).stringWidth("M") - 10;

        StringBuffer words = new StringBuffer();
        for (int i = 0; i < 30; i++)
            words.append("word").append(i).append(' ');
        // the page texts end in " .", a last word that is never shown
        page.wrapText(words + ".");
        String[] lines = pageLines(page);
        assertTrue(lines.length > 3);
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], game.bitmapFont.textWidth(lines[i], 1) <= limit);
        // The joined lines equal the input minus the final '.', so wrapping loses no characters
        // and keeps the spaces.
        assertEquals(words.toString(), joined(lines));

        page.wrapText("one\ntwo .");
        // A newline ends a line, and the space before the final '.' stays on the last line.
        assertArrayEquals(new String[] {"one", "two "}, pageLines(page));

        String longWord = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        page.wrapText(longWord + " .");
        lines = pageLines(page);
        // Forty x's are too wide for one line, so the word is cut into two pieces that each fit
        // the limit.
        assertEquals(2, lines.length);
        for (int i = 0; i < lines.length; i++)
            assertTrue(lines[i], game.bitmapFont.textWidth(lines[i], 1) <= limit);
        assertEquals(longWord + " ", joined(lines));
    }

    @Test
    public void aTapDoesNotScrollAndHoldingDownEndsEvenAOneLinePage() throws Exception {
        TextCanvas page = (TextCanvas) field(game, "textBox");
        page.wrapText("one .");
        game.display.setCurrent(page);
        awaitCurrent(page);
        page.pointerPressed(120, 200);
        page.pointerReleased(120, 200);
        assertFalse((Boolean) field(page, "downHeld"));
        // With one line there is nothing to scroll, so DOWN leaves the page for the menu.
        page.keyPressed(DOWN);
        awaitCurrent(game.menu);
    }
}
