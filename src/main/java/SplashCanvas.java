import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen showing a logo and then a front image, each for four paints, then hands over to
 * the menu.
 */
final class SplashCanvas extends FullCanvas implements Runnable{

	

	private SuperTux game;
        private Thread thread;
        private boolean visible;
        /**
         * Fixed size used only for the black background fill.
         */
        private int width = 240, height = 320; // width and height of the game screen


	private byte stage = 0;

	private Image frontImage = null;
	private Image logoImage = null;
	private byte frame = 0;
	
	
	public SplashCanvas(SuperTux midlet) {
		game = midlet;

		try {
			frontImage = Image.createImage("/front.jpg");
			logoImage = Image.createImage("/logo.jpg");
		}
		catch (Exception e) {
			System.out.println("Error in SplashCanvas() CreateImage()");
		}
	}
	
	/**
	 * Starts the repaint thread on the first show only. The notify then wakes a run loop blocked
	 * in an untimed wait after a hide.
	 */
	public final void showNotify() {
            visible = true;
            if (thread == null) {
                thread = new Thread(this);
                thread.start();
            }
            pauseFor(-1);
	}

	/**
	 * The run loop sees visible false on its next pass and blocks until shown again.
	 */
	public final void hideNotify() {
            visible = false;
            game.stopSounds();
	}
	
	
	public final void paint(Graphics g) {
		
		/*
		stage
		0 = tux logo
		1 = front.jpg
		2 = menu
		 */
                game.keepLightsOn();
                if (game.musicOn) {
                    game.playMusic(1);
                }

                g.setColor(0, 0, 0);
                // Clears to black first, so any area an image does not cover is black.
                g.fillRect(0, 0, width, height);
		switch (stage) {
			case 0:
				g.drawImage(logoImage, 0, 0, 0);
				advanceFrame();
				break;
			case 1:
				g.drawImage(frontImage, 0, 0, 0);
				advanceFrame();
				break;
			// Drops both images and the thread, and requests garbage collection before switching
			// to the menu. Stage stays 2, so any later paint repeats this.
			case 2:
				// CLEAN UP
				frontImage = null;
				logoImage = null;
				thread = null;
				System.gc();
				game.selectMenuItem(1);
				break;
		}
	}
	
	
	/**
	 * frame counts 0,1,2,3. The fourth call in a stage moves to the next stage, so each image gets
	 * four paints, about 1.2 s at the 300 ms pace.
	 */
	private void advanceFrame() {
		if (frame <= 2) {
			frame++;
		} else {
			stage++;
			frame = 0;
		}
	}

	/**
	 * The loop runs while the thread field still holds this thread. Replacing that field ends it.
	 */
	public final void run() {
		Thread t = Thread.currentThread();
		while (thread == t) {
			if (visible) {
				
                                pauseFor(300);
                                repaint();
			}
                        else {
                            pauseFor(0);
			}
		}
	}
	
        /**
         * 0 waits until notified while hidden, -1 notifies a waiter, and any other value waits up
         * to that many milliseconds. A notify also cuts a timed wait short. Interruptions are
         * ignored.
         */
        private void pauseFor(int howLong) {
            try {
                synchronized (this) {
                    if (howLong == 0) {
                        if (!visible)
                            this.wait();
                    }
                    else {
                        if (howLong == -1) {
                            this.notify();
                        }
                        else {
                            this.wait(howLong);
                        }
                    }
                }
            }
            catch (Exception ex) {
            }
	}
	
	
	
}
