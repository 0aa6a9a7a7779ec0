/*
 * Draws the main menu as a list of up to 20 strings over a panning game scene, with a window of
 * visible rows that follows the selection. keyPressed moves the selection with wrap-around and
 * keeps firstVisible and lastVisible around it. paint draws only that window, so each change to
 * the list or the selection re-fits the window. A choice is reported by dispatching the stored
 * primary command to the stored listener. A background thread pans the scene every 50 ms while
 * visible and parks on this object's monitor while hidden; showNotify loads the scene and wakes
 * it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class MenuCanvas extends FullCanvas implements Runnable {

	private int screenWidth = getWidth();

	private int screenHeight = getHeight();

	private int maxItems = 20;

	/**
	 * Computed from the canvas's own height at construction; with a height of 320 the list starts
	 * at 320 / 5 + 40 = 104.
	 */
	private int listTop = this.screenHeight / 5 + 40;

	private int rowSpacing = 7;

	private CommandListener commandListener;

	private String title;

	int itemCount = 0;

	int selectedIndex = 0;

	private int textAnchor = Graphics.TOP | Graphics.LEFT;

	/**
	 * Fixed capacity of maxItems (20); addItem writes at itemCount without growing the array.
	 */
	private String[] items = new String[maxItems];

	/**
	 * Inclusive indices of the rows currently drawn, and both paint and the tap test iterate from
	 * firstVisible to lastVisible.
	 */
	private int firstVisible = 0;

	private int lastVisible = 0;

	private Command primaryCommand;

	private Command backCommand;

	Command selectCommand = List.SELECT_COMMAND;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private int fontHeight;

	private int visibleRows;

	private SuperTux game;

	private boolean visible;

	private Thread thread;

	private Image titleImage;

	/**
	 * A release below the press point acts as down (-2) and one above it as up (-1). A tap with
	 * no movement moves nothing.
	 */
	public final void pointerReleased(int x, int y) {
		if (y > pressedY)
			keyPressed(-2);
		else if (y < pressedY)
			keyPressed(-1);
	}

	private int pressedY = -1;

	/**
	 * With the 240 px width, a tap at x 0 to 90 in the bottom 20 px acts as -6, and the bottom 20
	 * px at x 140 and up does nothing. Taps at x 91 to 139 are matched against the list rows at
	 * any height.
	 */
	public final void pointerPressed(int x, int y) {
		this.pressedY = y;
		if (x >= 0 && x <= screenWidth / 2 - 30) {
			if (y > screenHeight - 20)
				keyPressed(-6);
		} else if (x >= screenWidth / 2 + 20) {
			if (y > screenHeight - 20)
				return;
		} else {
			int i = 0;
			for (int j = firstVisible; j <= lastVisible; j++) {
				// Hit rows are the drawn rows. Each accepts taps from its top down to the next row.
				int k = listTop + i * (fontHeight + rowSpacing);

				if (x >= 10 && x <= screenWidth - 10 && y >= k
						&& y < k + fontHeight + rowSpacing) {
					selectedIndex = j;
					keyPressed(-6);
					return;
				}
				i++;
			}
		}
	}

	public final void keyPressed(int key) {
		switch (key) {
		// Up wraps around: from index 0 with 5 items, ((0 - 1) % 5 + 5) % 5 = 4. The window then
		// starts at the selection if it moved above it, or ends at it if it moved below. Otherwise
		// the window grows upward by one while it is short of visibleRows, and finally it is
		// clamped to 0 and itemCount - 1.
		case -1:
			if (itemCount > 0) {
				selectedIndex = ((selectedIndex - 1) % itemCount + itemCount)
						% itemCount;

				if (selectedIndex < firstVisible) {
					firstVisible = selectedIndex;
					lastVisible = firstVisible + visibleRows - 1;
				} else if (selectedIndex > lastVisible) {
					lastVisible = selectedIndex;
					firstVisible = lastVisible - visibleRows + 1;
				} else if (lastVisible - firstVisible < visibleRows - 1)
					firstVisible--;

				if (lastVisible >= itemCount)
					lastVisible = itemCount - 1;

				if (firstVisible < 0)
					firstVisible = 0;
			}
			break;

		case -2:
			if (itemCount > 0) {
				// Down wraps from the last index back to 0, and the window is then adjusted as for
				// up.
				selectedIndex = (selectedIndex + 1) % itemCount;

				if (selectedIndex < firstVisible) {
					firstVisible = selectedIndex;
					lastVisible = firstVisible + visibleRows - 1;
				} else if (selectedIndex > lastVisible) {
					lastVisible = selectedIndex;
					firstVisible = lastVisible - visibleRows + 1;
				} else if (lastVisible - firstVisible < visibleRows - 1)
					firstVisible--;

				if (lastVisible >= itemCount)
					lastVisible = itemCount - 1;

				if (firstVisible < 0)
					firstVisible = 0;
			}
			break;
		}

		// Each of these keys, including -7, dispatches primaryCommand, which is set only when
		// setMenuCommand falls back after the superclass throws.
		switch (key) {
		case KEY_NUM5:
		case -5:
		case -6:
		case -7:
			if (primaryCommand != null)
				commandListener.commandAction(primaryCommand, this);

			break;
		}
	}

	public MenuCanvas(SuperTux midlet, String title, Image menuTitle,
			Image menuBack) {
		this.fontHeight = font.getHeight();
		// The number of rows of fontHeight + 7 px that fit below listTop, measured with the device
		// height before the size is fixed at 240x320 below.
		this.visibleRows = (this.screenHeight - this.listTop)
				/ (this.fontHeight + this.rowSpacing);
		this.pressedY = -1;
		// The pan starts by moving right.
		this.panDirection = 1;

		game = midlet;
		this.title = title;
		screenWidth = 240;
		screenHeight = 320;

		// Load failures are swallowed, and the image fields stay null.
		try {
			this.menuBackground = Image.createImage("/menu_bg.png");
			this.titleImage = Image.createImage("/title.png");
		} catch (Exception exception) {
		}
	}

	public final void hideNotify() {
		visible = false;
		System.gc();
		game.stopSounds();
	}

	private Image menuBackground;

	/**
	 * Also serves as TextCanvas's background. It draws the game screen's scene at its current
	 * camera, then the menu panel centred 30 px below the middle and the title at the top.
	 */
	public final void drawBackdrop(Graphics graphics) {

		graphics.setColor(0, 0, 0);// set color to black
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		this.game.gameScreen.drawBackground(graphics);
		this.game.gameScreen.drawCoinsAndObjects(graphics,
				this.game.gameScreen.poleImage, this.game.gameScreen.poleRects);
		this.game.gameScreen.drawCoinsAndObjects(graphics,
				this.game.gameScreen.houseImage, this.game.gameScreen.houseRects);
		graphics.drawImage(this.menuBackground,
				(screenWidth - this.menuBackground.getWidth()) / 2,
				(screenHeight - this.menuBackground.getHeight()) / 2 + 30, 0);

		graphics.drawImage(this.titleImage,
				(screenWidth - this.titleImage.getWidth()) / 2, 1, 0);
	}

	private byte panDirection;

	/**
	 * Moves the game screen's camera 4 px per call, right until maxScrollX, then left until 16,
	 * then right again. The direction flips on the call that finds the limit, and that call does
	 * not move.
	 */
	final void animate() {
		if (this.panDirection == 1) {
			if (this.game.gameScreen.cameraX < this.game.gameScreen.maxScrollX)
				this.game.gameScreen.cameraX += 4;
			else
				this.panDirection = 2;
		} else if (this.panDirection == 2) {
			if (this.game.gameScreen.cameraX > 16)
				this.game.gameScreen.cameraX -= 4;
			else
				this.panDirection = 1;
		}

	}

	public final void paint(Graphics graphics) {
		graphics.setFont(this.font);
		game.keepLightsOn();

		int i = 0;
		drawBackdrop(graphics);
		graphics.setFont(font);

		// The empty case uses the system font. Items use the bitmap font, centred by their own
		// width, with the selected row in the alternate glyph set.
		if (itemCount <= 0) {
			graphics.drawString("No Data", (screenWidth - graphics.getFont()
					.stringWidth("No Data")) / 2 + 1, listTop, textAnchor);
		} else {
			for (int j = firstVisible; j <= lastVisible; j++) {
				int k = game.bitmapFont.textWidth(this.items[j], 0);
				if (selectedIndex == j) {
					game.bitmapFont.drawText(graphics, items[j], (screenWidth - k)
							/ 2, listTop + i * (fontHeight + rowSpacing),
							game.bitmapFont.image16Alt, 0);
				} else {
					game.bitmapFont.drawText(graphics, items[j], (screenWidth - k)
							/ 2, listTop + i * (fontHeight + rowSpacing),
							game.bitmapFont.image16, 0);
				}
				i++;
			}
		}

		if (game.musicOn) {
			game.playMusic(1);
		}
	}

	public final void removeCommand(Command command) {
		try {
			super.removeCommand(command);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (command == primaryCommand)
			primaryCommand = null;
		else if (command == backCommand)
			backCommand = null;
	}

	/**
	 * If the superclass accepts the command, nothing is kept locally. Otherwise BACK, CANCEL and
	 * EXIT become backCommand and every other type becomes primaryCommand, replacing any earlier
	 * one.
	 */
	public final void setMenuCommand(Command command) {
		try {
			super.addCommand(command);
		} catch (Exception exception1) {
			int i = command.getCommandType();

			if (i == Command.BACK || i == Command.CANCEL || i == Command.EXIT)
				backCommand = command;
			else
				primaryCommand = command;
		}
	}

	/**
	 * The listener is kept for keyPressed only when the superclass call throws.
	 */
	public final void setCommandListener(CommandListener listener) {
		try {
			super.setCommandListener(listener);
		} catch (Exception exception) {
			commandListener = listener;
		}
	}

	/**
	 * While the window has fewer than visibleRows rows and items exist past it, it grows by one.
	 * Example: with visibleRows 3, adding four items leaves rows 0 to 2 visible.
	 */
	public final void addItem(String item) {
		items[itemCount] = item;
		itemCount++;

		if (lastVisible - firstVisible < visibleRows - 1
				&& lastVisible < itemCount - 1)
			lastVisible++;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * index is expected to lie in 0 to itemCount - 1; the window moves to contain it and is then
	 * clamped to the list.
	 */
	public final void setSelected(int index) {
		selectedIndex = index;

		if (selectedIndex < firstVisible) {
			firstVisible = selectedIndex;
			lastVisible = firstVisible + visibleRows - 1;
		} else if (selectedIndex > lastVisible) {
			lastVisible = selectedIndex;
			firstVisible = lastVisible - visibleRows + 1;
		} else if (lastVisible - firstVisible < visibleRows - 1)
			firstVisible--;

		if (lastVisible >= itemCount)
			lastVisible = itemCount - 1;

		if (firstVisible < 0)
			firstVisible = 0;
	}

	/**
	 * Shifts later items down by one and clears the freed last slot. The selection moves back only
	 * when it now points past the end and was the last visible row; the window is then re-fitted
	 * as in setSelected.
	 */
	public final void removeItem(int index) {
		if (itemCount <= 0)
			return;
		for (int j = index; j < itemCount - 1; j++)
			items[j] = items[j + 1];

		items[itemCount - 1] = null;
		itemCount--;

		if (selectedIndex >= itemCount && selectedIndex != 0)
			if (lastVisible == selectedIndex)
				selectedIndex--;

		if (selectedIndex < firstVisible) {
			firstVisible = selectedIndex;
			lastVisible = firstVisible + visibleRows - 1;
		} else if (selectedIndex > lastVisible) {
			lastVisible = selectedIndex;
			firstVisible = lastVisible - visibleRows + 1;
		} else if (lastVisible - firstVisible < visibleRows - 1)
			firstVisible--;

		if (lastVisible >= itemCount)
			lastVisible = itemCount - 1;

		if (firstVisible < 0)
			firstVisible = 0;
	}

	/**
	 * Loads stage 1 and its background as the menu scene, moves the game screen's player to
	 * -100,-100 and resets the camera before waking the thread.
	 */
	public final void showNotify() {
		game.gameScreen.stage = 1;
		game.gameScreen.loadLevelArrays();
		game.gameScreen.loadLevel();
		game.gameScreen.loadBackground();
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

			synchronized (this) {
				notify();
			}

		} catch (Exception exception) {
		}
	}

	public final void run() {

		try {
			// Each pass pans (unless a game is in progress), waits 50 ms and repaints; while
			// hidden, it parks until showNotify notifies. Any exception ends the thread silently.
			Thread thread1 = Thread.currentThread();

			while (thread1 == thread) {
				if (visible) {
					// CONTINUE restores the camera before the menu is hidden, so the pan stops
					// once a game is in progress.
					if (!game.gameInProgress)
						animate();
					synchronized (this) {
						wait(50L);
					}
				} else {
					synchronized (this) {
						if (!visible)
							wait();
					}
				}
				repaint();
				serviceRepaints();
			}
		} catch (Exception exception) {
		}
	}
}
