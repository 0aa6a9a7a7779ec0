/*
 * Shows text over the menu backdrop, either as free text the user scrolls by holding DOWN or as a
 * numbered list with dot leaders. wrapText must be called first: it splits the string into lines
 * by bitmap-font width and resets the scroll. paint draws lines from scrollLine with a pixel
 * offset and records lastDrawnLine. The thread in run() grows the scroll from the held key and,
 * once the scroll passes the end, starts a level or returns to the menu. The same thread keeps the
 * menu scene panning.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextCanvas extends FullCanvas implements Runnable {

	private String noDataText = "No Data ";

	String title;

	/**
	 * Starts with room for 5 lines, and ensureCapacity adds 5 slots whenever the next index
	 * reaches the length.
	 */
	private String[] lines = { null, null, null, null, null };

	private SuperTux game;

	private int lineCount;

	private int scrollLine;

	private int totalLines;

	private int lastDrawnLine;

	private int width;

	private int height;

	private int lineHeight;

	private int pageOffset = 0;

	private Font font;

	/**
	 * y of the first line; drawing stops before a line would reach y 270 (height - 50).
	 */
	private int firstTop = 125;

	private int screenHeight;

	private int scrollOffset = 0;

	private Command primaryCommand;

	private Command backCommand;

	private CommandListener commandListener;

	private boolean visible;

	boolean finishOnEnd;

	private Thread thread;

	private int red = 255;

	private int green = 255;

	private int blue = 255;

	private int redBack = 0;

	private int greenBack = 0;

	private int blueBack = 0;

	private int pressedY = -1;

	private boolean pointerDown = false;

	public TextCanvas(SuperTux midlet, String title) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		firstTop = 125;
		screenHeight = getHeight();
		lineHeight = font.getHeight();
		scrollOffset = 0;
		pressedY = -1;
		pointerDown = false;
		numbered = false;
		scrollSpeed = 0;
		game = midlet;
		this.title = title;

		width = 240;
		height = 320;
		lineHeight = font.getHeight();
	}

	public final void paint(Graphics g) {
		game.keepLightsOn();
		g.setColor(redBack, greenBack, blueBack);
		g.fillRect(0, 0, width, height);

		this.game.menu.drawBackdrop(g);
		g.setFont(this.font);
		g.setColor(this.red, this.green, this.blue);
		if (this.lineCount == 0) {
			this.game.levelScreen.drawSmallText(g, this.noDataText, -1,
					this.firstTop, 0);
		} else if (this.lineCount == 1) {
			this.game.levelScreen.drawSmallText(g, lines[0], -1, firstTop, 0);
			this.lastDrawnLine = Math.max(this.scrollLine, this.lineCount);
		} else {
			// For example, with a 15 px line height and no offset, tops run 125, 140, ... 245, so
			// 9 lines are drawn, since a tenth would reach 270.
			int top = this.firstTop - this.scrollOffset;
			int i = this.scrollLine;
			for (;;) {
				if (i >= this.lineCount)
					break;
				if (top + this.lineHeight >= this.height - 50)
					break;
				// A numbered row shows "n." at x 10 and the line right-aligned 10 px from the
				// edge. Between them runs a row of dots from just after the number to one dot
				// short of that line's left x, read from levelScreen.textX.
				if (this.numbered) {
					this.game.levelScreen.drawSmallText(g, i + 1 + ".", 10,
							top, 0);
					this.game.levelScreen.drawSmallText(g, this.lines[i], -2,
							top, 0);
					int startX = 15 + this.game.bitmapFont.textWidth(
							(new StringBuffer()).append(i + 1).append(".")
									.toString(), 1);
					while (startX < this.game.levelScreen.textX
							- this.game.bitmapFont.textWidth(".", 1)) {
						this.game.levelScreen.drawSmallText(g, ".", startX,
								top + 2, 0);
						startX += this.game.bitmapFont.textWidth(".", 1);
					}
				} else {
					this.game.levelScreen
							.drawSmallText(g, this.lines[i], 10, top, 0);
				}
				top += this.lineHeight;
				i++;
			}
			// Index after the last line drawn. If scrollLine is already past the end, the loop
			// stops at once and this equals scrollLine, which run() uses to detect the end.
			this.lastDrawnLine = i;
		}
		if (this.game.musicOn)
			this.game.playMusic(1);
	}

	public final void removeCommand(Command c) {
		try {
			super.removeCommand(c);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c == primaryCommand)
			primaryCommand = null;
		else if (c == backCommand)
			backCommand = null;
	}

	public final void addCommand(Command c) {
		try {
			super.addCommand(c);
		} catch (Exception e) {
			int t = c.getCommandType();
			if (t == Command.BACK || t == Command.CANCEL || t == Command.EXIT) {
				backCommand = c;
			} else
				primaryCommand = c;
		}
	}

	public final void setCommandListener(CommandListener cl) {
		try {
			super.setCommandListener(cl);
		} catch (Exception e) {
			commandListener = cl;
		}
	}

	/**
	 * Builds each word one character at a time and appends it to the current line at a space, so
	 * words keep their trailing space. When a word would push the line past width minus the M
	 * width minus 10: at a space or line break the line is closed and the word starts the next
	 * one, and mid-word the word carries on into a new empty line. A word too wide for an empty
	 * line is cut, and its last character is read again (i--). A line break appends the word
	 * without the break and opens a new line.
	 */
	public final void wrapText(String s) {
		int spaceWidth = font.stringWidth("M");
		scrollLine = 0;
		lineCount = 0;
		lines[lineCount] = "";
		String word = "";
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			word = (new StringBuffer()).append(word).append(chars[i])
					.toString();
			if (game.bitmapFont.textWidth(word, 1)
					+ game.bitmapFont.textWidth(lines[lineCount], 1) > width
					- spaceWidth - 10) {

				if (chars[i] == ' ' || chars[i] == '\n' || chars[i] == '\r'
						|| lines[lineCount].length() == 0) {
					if (lines[lineCount].length() > 0) {
						lineCount++;
						ensureCapacity(lineCount);
					} else {
						word = word.substring(0, word.length() - 1);
						i--;
					}
					lines[lineCount] = word;
					word = "";
				} else {
					lineCount++;
					ensureCapacity(lineCount);
					lines[lineCount] = "";
				}
			} else if (chars[i] == ' ') {
				lines[lineCount] = (new StringBuffer()).append(lines[lineCount])
						.append(word).toString();
				word = "";
			} else if (chars[i] == '\n' || chars[i] == '\r') {
				lines[lineCount] = (new StringBuffer()).append(lines[lineCount])
						.append(word.substring(0, word.length() - 1))
						.toString();
				lineCount++;
				ensureCapacity(lineCount);
				lines[lineCount] = "";
				word = "";
			}
		}

		// Turns the index of the last line into a count.
		lineCount++;
		ensureCapacity(lineCount);
		totalLines = lineCount;
	}

	/**
	 * Example: when wrapText reaches line index 5 on the initial 5-slot array, the array grows to
	 * 10 and the old lines are copied across.
	 */
	private void ensureCapacity(int i) {
		if (i == lines.length) {
			String newLines[] = new String[lines.length + 5];
			System.arraycopy(lines, 0, newLines, 0, lines.length);
			lines = null;
			lines = newLines;
			newLines = null;
			System.gc();
		}
	}

	/**
	 * With the 240x320 size, taps in the bottom 20 px at x 0 to 90 act as -6 and at x 140 and up
	 * as -7. Every press records y for the swipe test.
	 */
	public final void pointerPressed(int x, int y) {
		if (x >= 0 && x <= width / 2 - 30) {
			if (y > height - 20)
				keyPressed(-6);
		} else if (x >= width / 2 + 20) {
			if (y > height - 20)
				keyPressed(-7);
		}
		pressedY = y;
	}

	/**
	 * Here a release below the press point sends -1 and one above it sends -2.
	 */
	public final void pointerReleased(int x, int y) {
		if (y > pressedY)
			keyPressed(-1);
		else if (y < pressedY)
			keyPressed(-2);
		pointerDown = false;
	}

	public final void keyReleased(int key) {
		// Holding DOWN ramps up the scroll speed in run().
		if (getGameAction(key) == DOWN)
			downHeld = false;
	}

	public final void keyPressed(int key) {
		if (getGameAction(key) == DOWN)
			downHeld = true;

		// Commands fire only if both the command and the listener were kept through the fallback
		// paths.
		if (key == -6 || getGameAction(key) == FIRE) {
			if (primaryCommand != null && commandListener != null) {
				commandListener.commandAction(primaryCommand, this);
			}
		} else if (key == -7) {
			if (backCommand != null && commandListener != null) {
				commandListener.commandAction(backCommand, this);
			}
		}
		repaint();
	}

	private boolean downHeld;

	/**
	 * scrollLine is not reset here, since wrapText does that. The game screen's camera and player
	 * are reset because drawBackdrop draws that scene.
	 */
	public final void showNotify() {
		downHeld = false;
		scrollSpeed = 0;
		lastDrawnLine = 0;
		game.gameScreen.playerX = -100;
		game.gameScreen.playerY = -100;
		game.gameScreen.cameraX = 0;
		game.gameScreen.cameraY = 0;
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
		try {
			visible = true;
			scrollOffset = 0;
			synchronized (this) {
				notify();
			}

		} catch (Exception ex) {
		}
	}

	public final void hideNotify() {
		visible = false;
		System.gc();
		game.stopSounds();
	}

	boolean numbered;

	private byte scrollSpeed;

	public final void run() {
		try {
			Thread myThread = Thread.currentThread();
			do {
				if (myThread != thread)
					break;
				if (visible) {
					game.menu.animate();
					// While DOWN is held, the speed climbs by 1 px per 50 ms frame up to 5. After
					// release it falls by 1 per frame, so the text glides to a stop.
					if (downHeld) {
						if (scrollSpeed < 5)
							scrollSpeed++;
					} else if (scrollSpeed > 0) {
						scrollSpeed--;
					}

					// Numbered lists never scroll or end by themselves. scrollOffset carries the
					// pixels within a line, and each full lineHeight advances scrollLine by one.
					if (!numbered) {
						scrollOffset += scrollSpeed;
						if (scrollOffset >= lineHeight) {
							scrollLine++;
							scrollOffset -= lineHeight;
						}

						// Fires once lastDrawnLine exceeds totalLines, which needs scrollLine to
						// pass the last index: with 10 lines, paint sets 11 once scrollLine is 11,
						// and 10 <= 10 holds. With finishOnEnd the canvas is hidden and a level
						// starts; otherwise the menu is shown.
						if (totalLines <= lastDrawnLine - 1 && !numbered) {
							if (finishOnEnd) {
								visible = false;
								numbered = false;
								game.startLevel();
								finishOnEnd = false;
							} else {
								numbered = false;
								game.showMenu();
							}
						}
					}

					synchronized (this) {
						wait(50L);
					}
					repaint();
					serviceRepaints();
				} else {
					synchronized (this) {
						if (!visible)
							wait();
					}
				}

			} while (true);
		} catch (Exception ex) {

		}

		return;
	}
}
