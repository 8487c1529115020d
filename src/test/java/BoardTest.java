import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The rules the board rests on: ChainTracker's cells, TileMap's layout, SelectionArrow's moves and
 * the level file.
 */
public class BoardTest {

	@Test
	public void adjacencyFollowsTheColumnShift() {
		// even columns sit half a cell lower: their side neighbours are on the same row and below
		assertTrue(ChainTracker.areAdjacent(2, 3, 3, 4));
		assertFalse(ChainTracker.areAdjacent(2, 3, 3, 2));
		// odd columns: same row and above
		assertTrue(ChainTracker.areAdjacent(3, 3, 2, 2));
		assertFalse(ChainTracker.areAdjacent(3, 3, 4, 4));
		assertTrue(ChainTracker.areAdjacent(3, 3, 3, 4));
		assertFalse(ChainTracker.areAdjacent(3, 3, 3, 5));
		assertFalse(ChainTracker.areAdjacent(1, 3, 3, 3));
	}

	@Test
	public void blockingAndLookups() {
		ChainTracker tracker = new ChainTracker(3, 2, 1);
		assertFalse("nothing is blocked before setBlocked", tracker.isBlocked(0, 0));
		tracker.addGroup(new int[] { 0, 1, 4, 5 });
		tracker.setBlocked(new int[] { 3 });
		assertTrue(tracker.isBlocked(0, 1));
		assertFalse(tracker.isBlocked(1, 1));
		assertEquals(5, tracker.cellIndexAt(2, 1));
		assertEquals(2, tracker.getColumn(5));
		assertEquals(1, tracker.getRow(5));
		assertEquals(0, tracker.groupAt(2, 1));
		assertEquals("inner cells are no endpoints", -1, tracker.groupAt(1, 0));
		assertEquals(0, tracker.groupIndexOf(1, 0));
		assertEquals(2, tracker.positionInGroup(1, 1));
		assertEquals(-1, tracker.groupOf(0, 0));
	}

	@Test
	public void layoutAndFit() {
		ChainTracker tracker = new ChainTracker(4, 3, 0);
		tracker.setBlocked(new int[0]);
		TileMap map = new TileMap(tracker, 20, 10, 1000, 1000);
		assertEquals(10, map.getCellX(0, 0));
		assertEquals("even columns half a cell lower", 10, map.getCellY(0, 0));
		assertEquals(5, map.getCellY(1, 0));
		assertEquals(4, map.getFirstCol());
		assertEquals(80, map.getOffsetX());
		assertEquals(35, map.getOffsetY());

		map = new TileMap(tracker, 20, 10, 50, 20);
		assertEquals(2, map.getFirstCol());
		assertEquals(40, map.getOffsetX());
		assertEquals(1, map.getFirstRow());
		assertEquals(15, map.getOffsetY());
	}

	@Test
	public void cursorRefusesBlockedCellsAndCellsBeyondTheFit() {
		ChainTracker tracker = new ChainTracker(4, 3, 0);
		tracker.setBlocked(new int[] { 1 });
		Game.chainTracker = tracker;
		Game.tileMap = new TileMap(tracker, 20, 10, 60, 1000);
		SelectionArrow cursor = new SelectionArrow(0, 0);
		cursor.moveBy(1, 0);
		assertEquals("blocked", 0, cursor.getX());
		cursor.moveBy(0, -1);
		assertEquals("off the board", 0, cursor.getY());
		cursor.moveBy(0, 1);
		cursor.moveBy(1, 0);
		cursor.moveBy(1, 0);
		assertEquals(2, cursor.getX());
		cursor.moveBy(1, 0);
		assertEquals("beyond the part that fits", 2, cursor.getX());
	}

	@Test
	public void everyLevelIsSolvableAndCoversTheBoard() {
		GameData.init();
		assertTrue(GameData.resources.size() >= 3);
		for (int n = 0; n < GameData.resources.size(); n++) {
			Vector level = (Vector) GameData.resources.elementAt(n);
			int width = ((int[]) level.elementAt(0))[0];
			int[] cover = new int[width * ((int[]) level.elementAt(0))[1]];
			int[] blocked = (int[]) level.elementAt(1);
			for (int i = 0; i < blocked.length; i++) {
				cover[blocked[i]]++;
			}
			assertTrue(level.size() - 2 <= 11);
			for (int g = 2; g < level.size(); g++) {
				int[] chain = (int[]) level.elementAt(g);
				for (int i = 0; i < chain.length; i++) {
					cover[chain[i]]++;
					assertTrue(i == 0 || ChainTracker.areAdjacent(chain[i - 1] % width, chain[i - 1] / width, chain[i] % width,
							chain[i] / width));
				}
			}
			for (int cell = 0; cell < cover.length; cell++) {
				assertEquals("level " + n + " cell " + cell, 1, cover[cell]);
			}
		}
		GameData.release();
	}
}
