/*
 * Draws text from bitmap strips in which glyphs sit side by side, and measures it. Each character
 * is mapped to an index in a fixed glyph order. The index picks a width from one of two parallel
 * tables, and a start offset is summed from those widths. drawText clips to one glyph cell and
 * shifts the whole strip left so only that glyph shows at the pen position. textWidth adds up the
 * same advances, so measured and drawn widths agree. The caller passes both the image and the
 * version, and must pair a strip with the table that matches its layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    /**
     * Used only by drawText, which reads the screen size from it to reset the clip after each
     * glyph.
     */
    private SuperTux game;
    /**
     * Filled in order by loadResources. If one load throws, that image and every later one stay
     * null.
     */
    Image image16, image12, image16Alt, image12Alt;
    /**
     * Ink width in pixels of each glyph for version 0, indexed as glyphIndex returns: 0-9 digits,
     * 10-35 punctuation, 36-61 A-Z, 62-87 a-z. loadResources adds 2 to each entry in place.
     */
    private int[] widths = {10 //digit 0
                            , 10 //1
                            , 10 //2
                            , 10 //3
                            , 10 //4
                            , 10 //5
                            , 10 //6
                            , 10 //7
                            , 10 //8
                            , 10 //9
                            , 7 //.
                            , 7 //,
                            , 8 // /
                            , 15 //@
                            , 15 // copyright sign
                            , 8 // *
                            , 10 // -
                            , 7 // :
                            , 6 // (
                            , 6 // )
                            , 9 // ?
                            , 10 // &
                            , 4 // !
                            , 7 // '
                            , 7 // "
                            , 10 // +
                            , 7 // ;
                            , 10 // <
                            , 10 // >
                            , 6 // {
                            , 6 // }
                            , 6 // [
                            , 6 // ]
                            , 7 // |
                            , 9 // '\'
                            , 11 // $

                            , 12 // A
                            , 10 // B
                            , 10 // C
                            , 12 // D
                            , 10 // E
                            , 10 // F
                            , 11 // G

                            , 12 // H
                            , 9 // I
                            , 11 //J
                            , 10 // K
                            , 9 // L
                            , 14 // M
                            , 13 // N
                            , 13 // O
                            , 9 // P
                            , 14 // Q
                            , 10 // R

                            , 11 // S
                            , 11 // T
                            , 12 // U
                            , 11 // V
                            , 17 // W
                            , 12 // X
                            , 10 // Y
                            , 11 // Z

                            , 9 // a
                            , 10 // b
                            , 8 // c
                            , 9 // d
                            , 9 // e
                            , 8 // f
                            , 9 // g
                            , 9 // h
                            , 4 // i
                            , 6 // j
                            , 9 // k
                            , 4 // l
                            , 12 // m
                            , 8 // n
                            , 8 // o
                            , 9 // p
                            , 8 // q
                            , 8 // r
                            , 8 // s
                            , 8 // t
                            , 8 // u
                            , 8 // v
                            , 11 // w
                            , 9 // x
                            , 9 // y
                            , 9}; // z


	/**
	 * Same index order as widths, for any version other than 0. It is padded by 2 in the same way.
	 */
	private int altWidths[] =  {7 //digit 0
                                , 7 //1
                                , 7 //2
                                , 7 //3
                                , 7 //4
                                , 7 //5
                                , 7 //6
                                , 7 //7
                                , 7 //8
                                , 7 //9
                                , 5 //.
                                , 5 //,
                                , 6 // /
                                , 11 //@
                                , 11 // copyright sign
                                , 6// *
                                , 7 // -
                                , 5 // :
                                , 4 // (
                                , 4 // )
                                , 7 // ?
                                , 8 // &
                                , 3 // !
                                , 5 // '
                                , 5 // "
                                , 7 // +
                                , 5 // ;
                                , 7 // <
                                , 7 // >
                                , 4 // {
                                , 4 // }
                                , 5 // [
                                , 5 // ]
                                , 5 // |
                                , 7 // '\'
                                , 8 // $

                                 , 9 //A
                                 , 8 //B
                                 , 7 //C
                                 , 9 //D
                                 , 8 //E
                                 , 7 //F
                                 , 8 //G
                                 , 9 //H
                                 , 7 //I
                                 , 8 //J
                                 , 7 //K
                                 , 7 //L
                                 , 11 //M
                                 , 10 //N
                                 , 10 //O
                                 , 6 //P
                                 , 11//Q
                                 , 8 //R
                                 , 8 // S
                                 , 8 // T
                                 , 9 // U
                                 , 8 // V
                                 , 12 // W
                                 , 9 // X
                                 , 8 // Y
                                 , 8 // Z

                                 , 7 // a
                                 , 7 // b
                                 , 6 // c
                                 , 7 // d
                                 , 7 // e
                                 , 6 // f
                                 , 6 // g
                                 , 7 // h
                                 , 3 // i
                                 , 5 // j
                                 , 6 // k
                                 , 3 // l
                                 , 9 // m
                                 , 6 // n
                                 , 6 // o
                                 , 6 // p
                                 , 6 // q
                                 , 6 // r
                                 , 6 // s
                                 , 6 // t
                                 , 6 // u
                                 , 6 // v
                                 , 8 //w
                                 , 7 //x
                                 , 7 //y
                                 , 6}; //z

    /**
     * The x where each glyph starts in its strip, sized to match its width table. It is filled
     * only by loadResources.
     */
    private int[] offsets = new int[widths.length];
    private int[] altOffsets = new int[altWidths.length];


    /**
     * Pads each width before summing the offsets, so each offset includes the 2-pixel gaps of the
     * glyphs before it. A second call would pad the widths again and shift every offset.
     */
    private void loadResources() {
        try {
            image16 = Image.createImage("/comicbd_16.png");
            image16Alt = Image.createImage("/comicbd_16_1.png");
            image12 = Image.createImage("/comicbd_12.png");
            image12Alt = Image.createImage("/comicbd_12_1.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        int i;
        for (i = 0; i < widths.length; i++) {
            // With the digit 0 raw width of 10, its padded width becomes 12.
            widths[i] += 2;
        }
        // compute absolute offsets
        offsets[0] = 0;
        for (i = 1; i < widths.length; i++) {
            // This is a running sum. For example, offsets[1] = 0 + 12 = 12 and offsets[2] = 24,
            // and 'A' at index 36 lands at 386.
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
        for (i = 0; i < altWidths.length; i++) {
            altWidths[i] += 2;
        }
        // compute absolute offsets
        altOffsets[0] = 0;
        for (i = 1; i < altWidths.length; i++) {
            // Built the same way as offsets, but over altWidths, so the alternate strip gets its
            // own positions.
            altOffsets[i] = altOffsets[i - 1] + altWidths[i - 1];
        }
    }


		
    /**
     * Loads the images and pads the tables once here, so every drawText and textWidth call sees
     * the final widths and offsets.
     */
    public BitmapFont(SuperTux game) {
            this.game = game;
            loadResources();
    }
	
    /**
     * Draws s with its top-left at (x, y), one glyph at a time, moving the pen right by each
     * padded width. Version 0 uses widths and offsets, and any other value uses the alternate
     * tables.
     */
    final void drawText(Graphics g, String s, int x, int y, Image image, int version) {
        int x1 = x;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == ' ') {
                // A space draws nothing and moves the pen by a fixed 6 pixels, the same amount
                // textWidth counts.
                x1 += 6;
            }
            else {
                int index = glyphIndex(ch);
                try {
                    if (version == 0) {
                        // The clip is one glyph cell: the padded width wide and a fixed 25 pixels
                        // tall.
                        g.setClip(x1, y, widths[index], 25);
                        // Moving the strip left by the glyph's offset puts that glyph at x1. For
                        // 'A' at x1 = 10 in version 0, the strip is drawn at 10 - 386 = -376 and
                        // clipped to 14 pixels.
                        g.drawImage(image, x1 - offsets[index], y, 0);
                    } else { // any other version
                        g.setClip(x1, y, altWidths[index], 25);
                        g.drawImage(image, x1 - altOffsets[index], y, 0);
                    }
                }
                catch (Exception ex) {
        // drawing errors are ignored
                }
                    // The clip is set back to the full screen whether or not drawing threw, so
                    // later drawing by the caller is not cut to the last glyph cell.
                    g.setClip(0, 0,
                                game.gameScreen.screenWidth,
                                game.gameScreen.screenHeight);
                    // The pen advances by the padded width even if drawing failed. For "A1"
                    // starting at x = 10, the pen moves to 24, then to 36.
                    x1 += glyphWidth(index, version);
                }
            }
        }
        /**
         * Maps a character code to a table index. Punctuation follows the table order, not code
         * order, which is why '&' is 21 and '!' is 22. Anything unmapped, including the space,
         * becomes 0.
         */
        private static int glyphIndex(int ch) {
            int index;
            switch (ch) {
                case 64: // @
                    index = 13;
                    break;
                case 169: // copyright symbol
                    index = 14;
                    break;
                case 42: // *
                    index = 15;
                    break;
                case 45: // -
                    index = 16;
                    break;
                case 58: // :
                    index = 17;
                    break;
                case 40: // (
                    index = 18;
                    break;
                case 41: // )
                    index = 19;
                    break;
                case 63: // ?
                    index = 20;
                    break;
                case 33: // !
                    index = 22;
                    break;
                case 38: // &
                    index = 21;
                    break;
                case 39: // '
                    index = 23;
                    break;
                case 34: // "
                    index = 24;
                    break;
                case 43: // +
                    index = 25;
                    break;
                case 59: // ;
                    index = 26;
                    break;
                case 60: // <
                    index = 27;
                    break;
                case 62: // >
                    index = 28;
                    break;
                case 123: // {
                    index = 29;
                    break;
                case 125: // }
                    index = 30;
                    break;
                case 91: // [
                    index = 31;
                    break;
                case 93: // ]
                    index = 32;
                    break;
                case 124: // |
                    index = 33;
                    break;
                case 36: // $
                    index = 35;
                    break;
                case 92: // '\'
                    index = 34;
                    break;
                case 47: // /
                    index = 12;
                    break;
                case 46: // .
                    index = 10;
                    break;
                case 44: // ,
                    index = 11;
                    break;
                default:
                    // For uppercase, 'A' (65) gives 36 and 'H' (72) gives 43.
                    if (ch >= 65 && ch <= 90) { // A -Z
                        index = 36 + (ch - 65);
                    } else if (ch >= 97 && ch <= 122) { // a-z
                        // Lowercase comes after the 26 capitals, so 'c' (99) gives 36 + 26 + 2 =
                        // 64.
                        index = 36 + 26 + (ch - 97);
                    } else if (ch >= 48 && ch <= 57) { // 0-9
                        // Digits map directly, so '7' (55) gives 7.
                        index = ch - 48;
                    } else {
                        // Unknown characters fall back to the digit 0 glyph, so they are drawn and
                        // measured as that glyph rather than skipped.
                        index = 0;
                    }
             }
             return index;
        }

        /**
         * Gives the padded advance for an index, from the same table that drawText picks for that
         * version.
         */
        private int glyphWidth(int index, int version) {
            try {
               return (version == 0) ? widths[index] : altWidths[index];
            } catch (Exception ex) {
               // an out-of-range index yields zero width
               return 0;
            }
        }

        /**
         * Sums padded glyph widths, and the 6 pixels that drawText advances for a space. Returns 0
         * for an empty string.
         */
        final int textWidth(String s, int version) {
            // Starts at 0, so an empty string stays at width 0.
            int totalWidth = 0;
            for (int i = 0; i < s.length(); i++) {
                int index = glyphIndex(s.charAt(i));
                // Spaces get 6 pixels instead of the width at their fallback index 0. For example,
                // "Hi" in version 0 is 14 + 6 = 20.
                totalWidth += (s.charAt(i) == ' ') ? 6 : glyphWidth(index, version);
            }
            return totalWidth;
        }
}
