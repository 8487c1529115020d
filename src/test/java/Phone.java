import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Runs the MIDlet as the phone's Java runtime does: MicroEmulator's headless device with a
 * 240x320 screen, its classes loaded by the tests' own class loader so that their statics are
 * the ones the tests read.
 */
final class Phone {

	static final int WIDTH = 240;
	static final int HEIGHT = 320;

	/**
	 * Ends the MIDlet left by an earlier test, then starts a new one; answers its game.
	 */
	static Game start() {
		// Quitting the earlier MIDlet ends its tick loop, which would otherwise keep changing the
		// shared statics.
		if (NET_Lizard.instance != null) {
			NET_Lizard.quit();
		}
		// a blink left running by an earlier test would hide the cursor's arrows
		Game.blinkTimer = 0;
		Headless.main(new String[] { "--quiet", "--usesystemclassloader", "--device", "org/microemu/device/resizable/device.xml",
				"--resizableDevice", "" + WIDTH, "" + HEIGHT, "NET_Lizard" });
		return NET_Lizard.game;
	}

	static void press(Game game, int action) {
		// getKeyCode turns the action into the device's key, and keyPressed maps it back with
		// getGameAction.
		game.keyPressed(game.getKeyCode(action));
	}

	/**
	 * The screen as the game paints it, 0xRRGGBB a pixel, row after row.
	 */
	static int[] screen(Game game) {
		Image image = Image.createImage(WIDTH, HEIGHT);
		// Painting into an image of our own reads the frame without waiting for the device to
		// repaint.
		game.paint(image.getGraphics());
		int[] rgb = new int[WIDTH * HEIGHT];
		image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
		for (int i = 0; i < rgb.length; i++) {
			// Alpha is dropped so pixels compare as 0xRRGGBB.
			rgb[i] &= 0xffffff;
		}
		return rgb;
	}

	/**
	 * The screen position of a board cell's top-left corner, from the board centred on screen.
	 */
	static int[] corner(int x, int y) {
		int boardX = (WIDTH - Game.tileMap.getVisibleWidth()) / 2;
		int boardY = (HEIGHT - Game.tileMap.getVisibleHeight()) / 2;
		// This has to stay in step with the arithmetic in Game.paint.
		return new int[] { boardX + Game.tileMap.getCellX(x, y) - Game.cellWidth / 2,
				boardY + Game.tileMap.getCellY(x, y) - Game.cellHeight / 2 };
	}

	/**
	 * True when the white cursor arrows are drawn around cell (x, y); the pixel checked lies in
	 * the top-left arrow whatever its pulse.
	 */
	static boolean arrowsAt(int[] screen, int x, int y) {
		int[] at = corner(x, y);
		// (1, 1) from the corner lies in the top-left arrow.
		return screen[(at[1] + 1) * WIDTH + at[0] + 1] == 0xffffff;
	}

	/**
	 * Waits up to two seconds for SoundManager's worker thread to bring a track's player to the
	 * state.
	 */
	static void awaitState(int track, int state) throws InterruptedException {
		// 100 waits of 20 ms make the two seconds.
		for (int i = 0; i < 100 && !(SoundManager.players[track] != null && SoundManager.players[track].getState() == state); i++) {
			Thread.sleep(20);
		}
		assertEquals(state, SoundManager.players[track].getState());
	}
}
