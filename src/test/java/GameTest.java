/*
 * End-to-end tests through the headless phone: each test starts a fresh MIDlet, presses keys into
 * the Game canvas and reads pixels from a painted copy of the screen. Pixels are checked at
 * offsets from a cell's top-left corner as Phone.corner gives it. fireAt walks the cursor with
 * arrow keys before each FIRE, and solve replays a level's target chains from GameData, so these
 * tests rest on the first levels' layout in the level file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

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
		// The tick loop takes one from blinkTimer every 50 ms tick, so 3 is gone well within 600
		// ms.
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
		// Let the loop finish its last tick and see the game dropped; a timer still at 3
		// afterwards shows nothing ticks any more.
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
		// CELL_COLOR at the cell's centre means (0, 0) is neither an endpoint nor on a chain.
		assertEquals(Game.CELL_COLOR, pixel(cell, Game.cellWidth / 2, Game.cellHeight / 2));
		assertTrue(Phone.arrowsAt(screen, 0, 0));

		Phone.press(game, Canvas.UP);
		Phone.press(game, Canvas.LEFT);
		assertTrue("moves off the board are refused", Phone.arrowsAt(Phone.screen(game), 0, 0));
		// Right then down lands on (1, 1), so both moves went through.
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
		// paleRows skips pure white, the colour of the arrows and popup box; more pale pixels 50
		// in from the right edge after another second show the shape moving left.
		assertTrue(paleRows(before, Phone.WIDTH - 2) > 0);
		assertTrue("moved left", paleRows(after, Phone.WIDTH - 50) > paleRows(before, Phone.WIDTH - 50));
	}

	@Test
	public void fireDrawsChainsCutsThemAndLetsThemGo() {
		// Group 2's ends (2, 1) and (1, 2) touch, even column 2 reaching row 2 of column 1, so two
		// FIREs complete it.
		fireAt(2, 1);
		assertEquals(2, Game.controller.getActiveGroup());
		assertEquals("the arrows take the group's colour", SelectionArrow.palette[2][0], pixel(Phone.corner(2, 1), 1, 1));
		fireAt(1, 2);
		assertEquals("reaching the second endpoint lets go", -1, Game.controller.getActiveGroup());
		assertTrue(Game.chainTracker.matchesGroup(2));

		int[] cell = Phone.corner(1, 0);
		assertEquals(Game.CELL_COLOR, pixel(cell, 15, 15));
		fireAt(1, 1);
		fireAt(1, 0);
		assertEquals("a chain cell in its group's colour", SelectionArrow.palette[0][0], pixel(cell, 15, 15));
		// Extending group 0 from (2, 0) onto (2, 1), an end of complete group 2, empties group 2
		// and leaves group 0 four stones long.
		fireAt(2, 0);
		fireAt(2, 1);
		assertTrue("crossing a complete chain blinks the cursor", Game.blinkTimer > 0);
		assertEquals(0, Game.chainTracker.getGroupSize(2));
		assertEquals(4, Game.chainTracker.getGroupSize(0));

		fireAt(0, 3);
		fireAt(0, 2);
		// (1, 3) touches (0, 2), and (0, 2) is both next to it and on the chain, so the second
		// FIRE there cuts back rather than extends.
		fireAt(1, 3);
		fireAt(0, 2);
		assertEquals("FIRE on its own cell cuts the active chain back", 2, Game.chainTracker.getGroupSize(1));
		assertEquals(Game.CELL_COLOR, pixel(Phone.corner(1, 3), 15, 15));
		// (3, 3) must hold no endpoint, else FIRE would start that group's chain instead of
		// letting go.
		fireAt(3, 3);
		assertEquals("FIRE elsewhere lets go", -1, Game.controller.getActiveGroup());
	}

	@Test
	public void finishedLevelShowsATranslucentBoxAndFireGoesOn() throws Exception {
		int[] corner = Phone.corner(0, 0);
		// Half a cell above even column 0's cell lies the board image's bare panel.
		corner[1] -= Game.cellHeight / 2;
		assertEquals(Game.PANEL_COLOR, pixel(corner, 1, 1));
		solve(0);
		assertTrue(Game.popupActive);
		Phone.awaitState(1, Player.STARTED);
		int shaded = pixel(corner, 1, 1);
		// Black at alpha 0x80 over the panel halves each channel, within 2 for rounding.
		assertEquals("half the panel's colour shows through", (Game.PANEL_COLOR >> 16) / 2, shaded >> 16, 2);
		assertEquals((Game.PANEL_COLOR & 0xff) / 2, shaded & 0xff, 2);
		// The 180 by 60 box tops at (320 - 60) / 2 = 130, so y 132 on the centre line is inside
		// it, above the first text line at 140.
		assertEquals(0xffffff, pixel(new int[] { Phone.WIDTH / 2, Phone.HEIGHT / 2 - 28 }, 0, 0));

		Phone.press(game, Canvas.FIRE);
		assertFalse(Game.popupActive);
		assertEquals(5, Game.chainTracker.getWidth());
		int last = GameData.resources.size() - 1;
		game.loadLevel(last);
		solve(last);
		// FIRE on the last level wraps, the next index taken modulo the level count.
		Phone.press(game, Canvas.FIRE);
		assertEquals("after the last level the first", 4, Game.chainTracker.getWidth());
	}

	/**
	 * Draws every target chain of level n, the level on the board, with the keys.
	 */
	private void solve(int n) {
		// Chains come in file order, each starting at one endpoint and ending on the other, so
		// each chain's last FIRE lets it go.
		Vector level = (Vector) GameData.resources.elementAt(n);
		int width = Game.chainTracker.getWidth();
		for (int g = 2; g < level.size(); g++) {
			int[] chain = (int[]) level.elementAt(g);
			for (int i = 0; i < chain.length; i++) {
				fireAt(chain[i] % width, chain[i] / width);
			}
		}
	}

	/**
	 * Walks the cursor to cell (x, y) with the arrow keys, round blocked cells, then presses FIRE.
	 */
	private void fireAt(int x, int y) {
		// Horizontal moves come first; when one fails, at a blocked cell or the edge, a vertical
		// step follows, walking round walls. Forty steps cap a walk that cannot arrive.
		for (int step = 0; step < 40 && (game.cursor.getX() != x || game.cursor.getY() != y); step++) {
			int fromX = game.cursor.getX();
			if (fromX != x) {
				Phone.press(game, fromX < x ? Canvas.RIGHT : Canvas.LEFT);
			}
			if (game.cursor.getX() == fromX && game.cursor.getY() != y) {
				Phone.press(game, game.cursor.getY() < y ? Canvas.DOWN : Canvas.UP);
			}
		}
		Phone.press(game, Canvas.FIRE);
	}

	private int pixel(int[] at, int dx, int dy) {
		return Phone.screen(game)[(at[1] + dy) * Phone.WIDTH + at[0] + dx];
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
