/*
 * Runs the world-map screen, where a selector walks along path tiles between level markers and
 * launches the chosen level. The constructor loads a tile map once, and that map drives both
 * drawing and movement. keyPressed checks the neighbouring cell and sets moveDirection. The
 * background thread in run() then steps the selector 4 px per frame until it meets a tile it may
 * not cross. paint() finds the level marker the selector overlaps, remembers it in currentLevel
 * and shows that level's name. While the canvas is hidden the thread sleeps on this object's
 * monitor, and showNotify wakes it.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class LevelSelectCanvas extends FullCanvas implements Runnable {
	/**
	 * The 240x320 size is fixed rather than read from the canvas, and drawSmallText centres and
	 * right-aligns text against this width.
	 */
	private int screenWidth = 240;

	private int screenHeight = 320;

	SuperTux game;

	private boolean visible;

	private Thread thread;

	/**
	 * Holds 1.png to 23.png, and tile value v is drawn with tileImages[v - 1], so values 1 to 23
	 * each have their own image.
	 */
	private Image[] tileImages = new Image[23];

	private int mapColumns = 15;

	private int mapRows = 20;

	/**
	 * Indexed [column][row], 15 by 20, and filled from levelSelection.dat. 0 is empty; 16, 19, 22,
	 * 23 and every value from 24 up can be walked on, and 22 or 23 mark a level.
	 */
	int[][] tileMap = new int[mapColumns][mapRows];

	private int tileWidth = 16;

	private int tileHeight = 16;

	/**
	 * Field initialisers run in order, so this is 240 / 16 = 15 columns, and tilesDown is 320 / 16
	 * = 20 rows, matching the map size.
	 */
	private int tilesAcross = screenWidth / tileWidth;

	private int tilesDown = screenHeight / tileHeight;

	/**
	 * Nothing in this class moves the view from 0, so the pixel offsets in paint are 0 here.
	 */
	private int viewX = 0;

	private int viewY = 0;

	private int playerX = 32;

	private int playerY = 32;

	private Image selectorIcon;

	byte moveDirection = 0;

	byte unlockLevel = 0;

	/**
	 * Each pair is {row, column} of a level marker, in level order, and paint multiplies the
	 * second value by tileWidth to get x. Entry 0, {6, 2}, sits at x 32, y 96.
	 */
	int[][] levelPositions = { { 6, 2 }, { 6, 6 }, { 10, 6 }, { 10, 3 },
			{ 13, 3 }, { 13, 8 }, { 5, 8 }, { 5, 12 }, { 17, 12 }, { 17, 4 } };

	int[][] pathPositions = { { 6, 3 }, { 7, 6 }, { 10, 5 }, { 11, 3 },
			{ 13, 4 }, { 12, 8 }, { 5, 9 }, { 6, 12 }, { 17, 11 } };

	String[] levelNames = { "Welcome to Antarctica", "The Journey Begins",
			"Via Nostalgica", "Tobgle Road", "Stone Cold", "Night Chill",
			"Into the Stars", "Entrance to the Cave", "Under the Ice",
			"The castle of Nolok" };

	private Image playerImage;

	/**
	 * Left x of the last right-aligned text that drawSmallText drew with x -2; TextCanvas reads it
	 * to end its dot leaders.
	 */
	int textX = 0;

	public LevelSelectCanvas(SuperTux midlet) {
		game = midlet;
		playerX = 32;
		playerY = 32;
		loadAssets();
	}

	/**
	 * Only the image loads are inside the try. An image that fails to load stops the loop, so
	 * later tile images stay null.
	 */
	private void loadAssets() {
		this.game.gameScreen.loadMapFile("/levelSelection/levelSelection.dat",
				tileMap, mapColumns, mapRows);
		try {
			selectorIcon = Image
					.createImage("/levelSelection/small_icon.png");
			playerImage = Image.createImage("/kila.png");
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = Image.createImage("/levelSelection/"
						+ (i + 1) + ".png");
			}
		} catch (Exception e) {
			System.out.println("Error while reading map image for levelSelection");
			e.printStackTrace();
		}
		unlockLevel = 0;
	}

	public final void showNotify() {
		visible = true;
		// -1 starts the thread on the first show and wakes it if it is parked in run().
		waitOrNotify(-1L);
	}

	public final void hideNotify() {
		// Clearing visible makes run() park in waitOrNotify(0) after its current frame.
		visible = false;
		game.stopSounds();
	}

	/**
	 * -1 wakes the thread, 0 waits until woken while hidden, and any other value waits that many
	 * milliseconds.
	 * The thread is started on first use.
	 */
	private void waitOrNotify(long time) {
		try {
			if (thread == null) {
				thread = new Thread(this);
				thread.start();
			}
			if (time == -1L) {
				synchronized (this) {
					notify();
				}
			} else if (time == 0L) {
				synchronized (this) {
					if (!visible)
						wait();
				}
			} else {
				synchronized (this) {
					wait(time);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final void paint(Graphics g) {
		int tileColumn = this.viewX / this.tileWidth;
		int tileRow = this.viewY / this.tileHeight;
		int pixelColOffset = this.viewX % this.tileWidth;
		int pixelRowOffset = this.viewY % this.tileHeight;

		// One extra row and column are drawn so a partly scrolled view leaves no gap, and cells
		// beyond the map edge are skipped.
		for (int row = 0; row < this.tilesDown + 1; row++) {
			for (int col = 0; col < this.tilesAcross + 1; col++) {
				if (tileRow + row < tileMap[0].length
						&& tileColumn + col < tileMap.length) {
					int tileIndex = tileMap[tileColumn + col][tileRow
							+ row] - 1;
					if (tileIndex != -1) {
						// Values above 23 have no image of their own and reuse tileImages[18], the
						// picture loaded from 19.png.
						if (tileIndex < 23)
							g
									.drawImage(tileImages[tileIndex], col
											* this.tileWidth - pixelColOffset,
											row * this.tileHeight
													- pixelRowOffset, 0);
						else
							g
									.drawImage(tileImages[18], col
											* this.tileWidth - pixelColOffset,
											row * this.tileHeight
													- pixelRowOffset, 0);
					}
				}
			}

		}

		g.drawImage(selectorIcon, playerX, playerY, 0);
		g.setColor(0, 0, 0);

		// The level is chosen only while the selector stands on a marker tile (22 or 23). The
		// first entry whose 16x16 cell passes rectsOverlap with the 13x15 selector box becomes
		// currentLevel, and if none matches, currentLevel keeps its previous value.
		int value = tileAtPlayer();
		if (value == 22 || value == 23)
			for (int i = 0; i < this.levelPositions.length; i++) {
				int xTile = this.levelPositions[i][1] * this.tileWidth;
				int yTile = this.levelPositions[i][0] * this.tileHeight;
				if (GameScreen.rectsOverlap(this.playerX, this.playerY, 13, 15,
						xTile, yTile, 16, 16)) {
					currentLevel = (byte) i;
					break;
				}
			}

		// The name is centred (x -1) at y 320 - 30 = 290 with glyph set 1.
		if (tileAtPlayer() == 22 || tileAtPlayer() == 23) {
			drawSmallText(g, this.levelNames[currentLevel], -1,
					this.screenHeight - 30, 1);
		}
		g.drawImage(playerImage, 40, 236, 0);
		if (game.musicOn)
			game.playMusic(1);
	}

	/**
	 * x of -1 centres the text. x of -2 right-aligns it 10 px from the edge and stores its left x
	 * in textX; any other x is the x position. glyphSet of 0 uses image12, otherwise image12Alt.
	 */
	final void drawSmallText(Graphics g, String text, int x, int y, int glyphSet) {
		// The width is measured once and serves both centring and right-alignment. For example,
		// text 100 px wide centres at (240 - 100) / 2 = 70, or right-aligns at 240 - 10 - 100 =
		// 130.
		int width = game.bitmapFont.textWidth(text, 1);
		if (glyphSet == 0) {
			if (x == -1) {
				game.bitmapFont.drawText(g, text, (screenWidth - width) / 2, y,
						game.bitmapFont.image12, 1);
				return;
			}
			if (x == -2) {
				textX = screenWidth - 10 - width;
				game.bitmapFont.drawText(g, text, textX, y, game.bitmapFont.image12, 1);
				return;
			}
			game.bitmapFont.drawText(g, text, x, y, game.bitmapFont.image12, 1);
		} else {
			if (x == -1) {
				game.bitmapFont.drawText(g, text, (screenWidth - width) / 2, y,
						game.bitmapFont.image12Alt, 1);
				return;
			}
			if (x == -2) {
				textX = screenWidth - 10 - width;
				game.bitmapFont.drawText(g, text, textX, y, game.bitmapFont.image12Alt, 1);
				return;
			}
			game.bitmapFont.drawText(g, text, x, y, game.bitmapFont.image12Alt, 1);
		}
	}

	public final void run() {
		Thread currentThread = Thread.currentThread();
		while (currentThread == thread) {
			if (visible) {
				int tile;

				// Each direction probes the cell just ahead of the selector, 4 px beyond its top
				// or left edge or 16 px below or right, using x + 9 for vertical moves. It steps 4
				// px if that cell is walkable; otherwise the move ends and clears moving, so
				// keyPressed accepts input again. Example: moving up from 32,32 probes tileMap[41
				// / 16][28 / 16] = tileMap[2][1].
				if (moveDirection == 1) {
					if ((tile = tileMap[(playerX + 9) / tileWidth][(playerY - 4)
							/ tileHeight]) == 16 || tile == 19 || tile == 23
							|| tile == 22 || tile >= 24)
						playerY -= 4;
					else {
						moving = false;
						moveDirection = 0;
					}

				} else if (moveDirection == 2) {

					if ((tile = tileMap[(playerX + 9) / tileWidth][(playerY + 16)
							/ tileHeight]) == 16 || tile == 19 || tile == 23
							|| tile == 22 || tile >= 24)
						playerY += 4;

					else {

						moving = false;

						moveDirection = 0;

					}

				} else if (moveDirection == 3) {

					if ((tile = tileMap[(playerX + 16) / tileWidth][playerY
							/ tileHeight]) == 16 || tile == 19 || tile == 23
							|| tile == 22 || tile >= 24)
						playerX += 4;

					else {

						moving = false;

						moveDirection = 0;

					}

				} else if (moveDirection == 4) {

					if ((tile = tileMap[(playerX - 4) / tileWidth][playerY
							/ tileHeight]) == 16 || tile == 19 || tile == 23
							|| tile == 22 || tile >= 24)
						playerX -= 4;

					else {

						moving = false;

						moveDirection = 0;

					}

				}

				// About 10 ms per 4 px step, so a 16 px tile is crossed in 4 frames.
				waitOrNotify(10L);
				repaint();
				serviceRepaints();
			} else {
				waitOrNotify(0L);
			}
		}
	}

	private int lastPointerX = 0;

	private int lastPointerY = 0;

	private byte swipeDirection = -1;

	public final void pointerPressed(int x, int y) {
		lastPointerX = x;
		swipeDirection = -1;
		lastPointerY = y;
		// A tap inside the selector icon sends -5, which keyPressed handles only if getGameAction
		// maps it to FIRE.
		int xTile = playerX;
		int yTile = playerY;
		if (x >= xTile && x <= xTile + selectorIcon.getWidth()) {
			if (y >= yTile && y <= yTile + selectorIcon.getHeight()) {
				keyPressed(-5);
			}
		}
		repaint();
	}

	/**
	 * The axis with the larger travel wins. Swiping right sends -4, which steps right, and swiping
	 * left sends -3. A tap with no travel sends nothing.
	 */
	public final void pointerReleased(int x, int y) {
		System.out.println((new StringBuffer()).append("lastx: ").append(
				lastPointerX).toString());
		System.out.println((new StringBuffer()).append("lasty: ").append(
				lastPointerY).toString());
		System.out.println((new StringBuffer()).append("x: ").append(x)
				.toString());
		System.out.println((new StringBuffer()).append("y: ").append(y)
				.toString());
		// When both travels are equal and non-zero, the vertical branch wins: dx 5 with dy 5 is
		// read as a vertical swipe.
		if (Math.abs(lastPointerX - x) > Math.abs(lastPointerY - y))
			swipeDirection = 1;
		else if (lastPointerY != y)
			swipeDirection = 2;

		if (swipeDirection == 2) {
			if (y > lastPointerY) {
				System.out.println("Down pressed");
				keyPressed(-2);
			} else {
				System.out.println("UP pressed");
				keyPressed(-1);
			}
		} else if (swipeDirection == 1) {
			if (x > lastPointerX) {
				System.out.println("Left pressed");
				keyPressed(-4);
			} else {
				System.out.println("Right pressed");
				keyPressed(-3);
			}
		}
		repaint();
	}

	boolean moving;

	byte currentLevel;

	/**
	 * Input is ignored while a move is in progress. A direction key starts a move only if the
	 * neighbouring cell's value is below 24 + unlockLevel, so with unlockLevel 0 a tile of 24 is
	 * refused and with 1 it is accepted. A move started towards a tile that run() does not treat
	 * as walkable ends on the first frame without a step.
	 */
	public final void keyPressed(int key) {
		if (!moving) {
			int value = 0;
			int tempValue = 0;
			if (key == -1) {
				if ((tempValue = tileMap[playerX / tileWidth][playerY
						/ tileHeight - 1]) < 23 + (unlockLevel + 1)) {
					value = tempValue;
					System.out.println((new StringBuffer()).append("Up value: ")
							.append(value).toString());
					moving = true;
					moveDirection = 1;
				}
				return;
			}
			if (key == -2) {
				if ((tempValue = tileMap[playerX / tileWidth][playerY
						/ tileHeight + 1]) < 23 + (unlockLevel + 1)) {
					value = tempValue;
					System.out.println((new StringBuffer()).append(
							"Down value: ").append(value).toString());
					moving = true;
					moveDirection = 2;
				}
				return;
			}
			if (key == -4) {
				if ((tempValue = tileMap[playerX / tileWidth + 1][playerY
						/ tileHeight]) < 23 + (unlockLevel + 1)) {
					value = tempValue;
					System.out.println((new StringBuffer()).append(
							"Right value: ").append(value).toString());
					moving = true;
					moveDirection = 3;
				}
				return;
			}
			if (key == -3) {
				if ((tempValue = tileMap[playerX / tileWidth - 1][playerY
						/ tileHeight]) < 23 + unlockLevel + 1) {
					value = tempValue;
					System.out.println((new StringBuffer()).append("Left value: ")
							.append(value).toString());
					moving = true;
					moveDirection = 4;
				}
				return;
			}
			// Launching needs the selector on a marker. It sets the stage to currentLevel + 1,
			// resets the game screen (passing true when the stage is not cleared), arms the level
			// card and switches the display to the game screen.
			if (key == -6 || getGameAction(key) == FIRE) {
				if (tileAtPlayer() == 22 || tileAtPlayer() == 23) {
					game.gameScreen.stage = (byte) (currentLevel + 1);
					game.gameScreen.cameraX = 0;
					if (!game.gameScreen.stageCleared)
						game.gameScreen.resetState(true);
					else
						game.gameScreen.resetState(false);
					game.gameScreen.levelCardShown = true;
					game.gameScreen.levelCardTimer = 0;
					game.display.setCurrent(game.gameScreen);
					return;
				}
			} else if (key == -7) {
				game.gameInProgress = false;
				game.transitioning = false;
				game.selectMenuItem(1);
				return;
			}
		}
	}

	private int tileAtPlayer() {
		return tileMap[playerX / tileWidth][playerY / tileHeight];
	}
}
