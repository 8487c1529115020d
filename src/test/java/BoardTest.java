/*
 * Unit tests that call ChainTracker, TileMap, SelectionArrow and GameData directly, with no MIDlet
 * running. Several set Game's statics first, because ChainController reads Game.chainTracker and
 * cutting a complete chain shows up as Game.blinkTimer above zero. Cells are given as (column,
 * row) or as the index row * width + column, the level file's numbering.
 */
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

	/**
	 * For even column 2 the side neighbours in column 3 are rows 3 and 4, so (3, 2) is refused;
	 * for odd column 3 they are rows 2 and 3, so (4, 4) is refused.
	 */
	@Test
	public void adjacencyFollowsTheColumnShift() {
		// even columns sit half a cell lower: their side neighbours are on the same row and below
		assertTrue(ChainTracker.areAdjacent(2, 3, 3, 4));
		assertFalse(ChainTracker.areAdjacent(2, 3, 3, 2));
		// odd columns: same row and above
		assertTrue(ChainTracker.areAdjacent(3, 3, 2, 2));
		assertFalse(ChainTracker.areAdjacent(3, 3, 4, 4));
		// Within one column only cells one row apart touch, and columns two apart never do.
		assertTrue(ChainTracker.areAdjacent(3, 3, 3, 4));
		assertFalse(ChainTracker.areAdjacent(3, 3, 3, 5));
		assertFalse(ChainTracker.areAdjacent(1, 3, 3, 3));
	}

	@Test
	public void blockingAndLookups() {
		ChainTracker tracker = new ChainTracker(3, 2, 1);
		assertFalse("nothing is blocked before setBlocked", tracker.isBlocked(0, 0));
		tracker.addGroup(new int[] { 0, 1, 4, 5 });
		// On this 3-wide board cell 3 is (0, 1), and (2, 1) is 1 * 3 + 2 = 5.
		tracker.setBlocked(new int[] { 3 });
		assertTrue(tracker.isBlocked(0, 1));
		assertFalse(tracker.isBlocked(1, 1));
		assertEquals(5, tracker.cellIndexAt(2, 1));
		assertEquals(2, tracker.getColumn(5));
		assertEquals(1, tracker.getRow(5));
		// The target is cells 0, 1, 4, 5: groupAt answers only for its ends, cells 0 and 5, while
		// groupIndexOf and positionInGroup answer for any target cell, cell 4 being third, at
		// position 2.
		assertEquals(0, tracker.groupAt(2, 1));
		assertEquals("inner cells are no endpoints", -1, tracker.groupAt(1, 0));
		assertEquals(0, tracker.groupIndexOf(1, 0));
		assertEquals(2, tracker.positionInGroup(1, 1));
		// No stone has been laid yet, so groupOf gives -1 even on an endpoint.
		assertEquals(-1, tracker.groupOf(0, 0));
	}

	/**
	 * A row of eight cells, each next to the one beside it; group 0's endpoints are cells 0 and 3,
	 * group 1's cells 4 and 7.
	 */
	private static ChainTracker row() {
		ChainTracker tracker = new ChainTracker(8, 1, 2);
		tracker.addGroup(new int[] { 0, 1, 2, 3 });
		tracker.addGroup(new int[] { 4, 5, 6, 7 });
		Game.chainTracker = tracker;
		Game.controller = new ChainController();
		Game.blinkTimer = 0;
		return tracker;
	}

	/**
	 * Setting the size to zero first makes each call replace the group's chain rather than extend
	 * it; cells are columns of row 0.
	 */
	private static void lay(ChainTracker tracker, int group, int[] cells) {
		tracker.setGroupSize(group, 0);
		for (int i = 0; i < cells.length; i++) {
			tracker.addStone(group, cells[i], 0);
		}
	}

	@Test
	public void cutRules() {
		ChainTracker tracker = row();
		// With no group active, a group 0 stone on cell 6 cuts group 1's chain 7, 6, 5 back to the
		// cell before it, leaving 7 alone.
		lay(tracker, 1, new int[] { 7, 6, 5 });
		tracker.addStone(0, 6, 0);
		assertEquals("nothing active: cut back to the cells before", 1, tracker.getGroupSize(1));
		assertEquals("cutting an unfinished chain raises nothing", 0, Game.blinkTimer);

		tracker = row();
		lay(tracker, 1, new int[] { 7, 6, 5, 4 });
		// (0, 0) is group 0's endpoint, so this FIRE makes group 0 active before the cut.
		Game.controller.fire(new SelectionArrow(0, 0));
		assertEquals(0, Game.controller.getActiveGroup());
		tracker.addStone(0, 6, 0);
		assertEquals("a cut at the second cell clears the other chain", 0, tracker.getGroupSize(1));
		assertTrue("cutting a complete chain raises event 0", Game.blinkTimer > 0);

		// A cut at cell 5, third in 7, 6, 5, 4, keeps 7 and 6.
		lay(tracker, 1, new int[] { 7, 6, 5, 4 });
		tracker.addStone(0, 5, 0);
		assertEquals("a later cut keeps the cells before it", 2, tracker.getGroupSize(1));

		// Cell 1 lies on the active chain 0, 1, 2 itself, so the stone trims it to 0, 1.
		lay(tracker, 0, new int[] { 0, 1, 2 });
		tracker.addStone(0, 1, 0);
		assertEquals("the active chain is cut back to the cell", 2, tracker.getGroupSize(0));
		assertEquals(0, tracker.groupOf(1, 0));
	}

	@Test
	public void matchesGroupEitherWayAtTheSameLength() {
		// Only the exact target in either direction matches; too short, too long or reordered
		// fails, as does group 1 with no chain.
		ChainTracker tracker = row();
		lay(tracker, 0, new int[] { 0, 1, 2, 3 });
		assertTrue(tracker.matchesGroup(0));
		lay(tracker, 0, new int[] { 3, 2, 1, 0 });
		assertTrue(tracker.matchesGroup(0));
		lay(tracker, 0, new int[] { 0, 1, 2 });
		assertFalse(tracker.matchesGroup(0));
		lay(tracker, 0, new int[] { 0, 1, 2, 3, 4 });
		assertFalse(tracker.matchesGroup(0));
		lay(tracker, 0, new int[] { 1, 0, 2, 3 });
		assertFalse(tracker.matchesGroup(0));
		assertFalse(tracker.matchesGroup(1));
	}

	@Test
	public void groupsPastTheGivenCountHoldChains() {
		// The tracker is sized for one group but given two; group 1 still matches and is counted.
		ChainTracker tracker = new ChainTracker(8, 1, 1);
		tracker.addGroup(new int[] { 0, 1, 2, 3 });
		tracker.addGroup(new int[] { 4, 5, 6, 7 });
		lay(tracker, 1, new int[] { 4, 5, 6, 7 });
		assertTrue(tracker.matchesGroup(1));
		assertEquals(4, tracker.countGroupedStones());
		assertEquals(1, tracker.countConnectedGroups());
	}

	@Test
	public void layoutAndFit() {
		ChainTracker tracker = new ChainTracker(4, 3, 0);
		tracker.setBlocked(new int[0]);
		// Cells are 20 by 10: (0, 0) centres at x 10 and, its column being even, at y 5 + 5 = 10;
		// height is 3 rows of 10 plus the half-cell shift, 35.
		TileMap map = new TileMap(tracker, 20, 10, 1000, 1000);
		assertEquals(10, map.getCellX(0, 0));
		assertEquals("even columns half a cell lower", 10, map.getCellY(0, 0));
		assertEquals(5, map.getCellY(1, 0));
		assertEquals(4, map.getVisibleCols());
		assertEquals(80, map.getVisibleWidth());
		assertEquals(35, map.getVisibleHeight());

		// A 50 by 20 screen fits 2 columns (40, where 3 would need 60) and 1 row (15, where 2
		// would need 25).
		map = new TileMap(tracker, 20, 10, 50, 20);
		assertEquals(2, map.getVisibleCols());
		assertEquals(40, map.getVisibleWidth());
		assertEquals(1, map.getVisibleRows());
		assertEquals(15, map.getVisibleHeight());
	}

	@Test
	public void cursorRefusesBlockedCellsAndCellsBeyondTheFit() {
		ChainTracker tracker = new ChainTracker(4, 3, 0);
		// Cell 1 is (1, 0); a 60-pixel screen fits 3 of the 4 columns, so column 3 exists but is
		// out of reach.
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
			// cover counts how often each cell is blocked or on a target chain; once for every
			// cell means walls and chains tile the board without gap or overlap.
			for (int i = 0; i < blocked.length; i++) {
				cover[blocked[i]]++;
			}
			assertTrue(level.size() - 2 <= 11);
			for (int g = 2; g < level.size(); g++) {
				int[] chain = (int[]) level.elementAt(g);
				for (int i = 0; i < chain.length; i++) {
					cover[chain[i]]++;
					// Consecutive chain cells must touch, each index turned into column index %
					// width and row index / width.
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
