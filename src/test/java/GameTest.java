import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/**
 * The game as the phone runs it: the MIDlet started, keys pressed into its canvas, its screen
 * read.
 */
public class GameTest {

	private Game game;

	@Before
	public void startMidlet() {
		game = Phone.start();
	}

	@Test
	public void startPauseResumeAndQuit() throws Exception {
		assertSame(game, Display.getDisplay(NET_Lizard.instance).getCurrent());
		assertNotNull(GameData.resources);
		ChainTracker firstLevel = Game.chainTracker;
		assertEquals(4, firstLevel.getWidth());
		Game.blinkTimer = 3;
		Thread.sleep(600);
		assertEquals("the tick loop counts the blink down", 0, Game.blinkTimer);

		NET_Lizard.instance.pauseApp();
		NET_Lizard.instance.startApp();
		assertSame("resuming does not launch again", firstLevel, Game.chainTracker);

		game.keyPressed(Game.KEY_QUIT);
		assertNull(NET_Lizard.instance);
		assertNull(NET_Lizard.game);
		assertNull(GameData.resources);
		Thread.sleep(200);
		Game.blinkTimer = 3;
		Thread.sleep(300);
		assertEquals("the tick loop ended", 3, Game.blinkTimer);
		Game.blinkTimer = 0;
	}

	@Test
	public void boardIsCentredAndArrowKeysMoveTheCursor() {
		assertEquals(3, Game.chainTracker.getGroupCount());
		assertTrue(Game.chainTracker.hasGroupAt(3, 0));
		int[] screen = Phone.screen(game);
		int[] cell = Phone.corner(0, 0);
		assertEquals("board centred", (Phone.WIDTH - Game.cellWidth * 4) / 2, cell[0]);
		assertEquals(Game.CELL_COLOR, screen[(cell[1] + Game.cellHeight / 2) * Phone.WIDTH + cell[0] + Game.cellWidth / 2]);
		assertTrue(Phone.arrowsAt(screen, 0, 0));

		Phone.press(game, Canvas.UP);
		Phone.press(game, Canvas.LEFT);
		assertTrue("moves off the board are refused", Phone.arrowsAt(Phone.screen(game), 0, 0));
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.DOWN);
		screen = Phone.screen(game);
		assertTrue(Phone.arrowsAt(screen, 1, 1));
		assertFalse(Phone.arrowsAt(screen, 0, 0));
	}

	@Test
	public void backgroundShapesDriftInFromTheEdge() {
		// The first shape enters from the right edge at once, moving left.
		game.tick(1000);
		int[] before = Phone.screen(game);
		game.tick(1000);
		int[] after = Phone.screen(game);
		assertTrue(paleRows(before, Phone.WIDTH - 2) > 0);
		assertTrue("moved left", paleRows(after, Phone.WIDTH - 50) > paleRows(before, Phone.WIDTH - 50));
	}

	private static int paleRows(int[] screen, int x) {
		int count = 0;
		for (int y = 0; y < Phone.HEIGHT; y++) {
			int rgb = screen[y * Phone.WIDTH + x];
			if ((rgb >> 16) >= 0xb7 && ((rgb >> 8) & 0xff) >= 0xb7 && (rgb & 0xff) >= 0xb7 && rgb != 0xffffff) {
				count++;
			}
		}
		return count;
	}
}
