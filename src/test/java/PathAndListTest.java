/*
 * Tests ShortestPathFinder on a five-node graph built from {from, to, cost} rows, plus the list
 * and map containers. ids turns a path into its node ids in order, so "0123" is nodes 0, 1, 2, 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ShortestPathFinder and the small lists it is built on.
 */
public class PathAndListTest {

	/**
	 * Queries pass a new NodeId rather than one of these and still get paths back.
	 */
	private static final NodeId[] NODES = { new NodeId(0), new NodeId(1), new NodeId(2), new NodeId(3), new NodeId(4) };

	private static ShortestPathFinder finder(int[][] edges, int start) {
		BasicList nodes = new BasicList();
		BasicList edgeList = new BasicList();
		for (int i = 0; i < NODES.length; i++) {
			nodes.add(NODES[i]);
		}
		for (int i = 0; i < edges.length; i++) {
			edgeList.add(new Edge("e" + i, NODES[edges[i][0]], NODES[edges[i][1]], edges[i][2]));
		}
		ShortestPathFinder finder = new ShortestPathFinder(new NodePair(nodes, edgeList));
		finder.computeFrom(NODES[start]);
		return finder;
	}

	private static String ids(BasicList path) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < path.size(); i++) {
			text.append(((NodeId) path.get(i)).getId());
		}
		return text.toString();
	}

	@Test
	public void cheapestPathRatherThanFewestSteps() {
		// The direct edge costs 10 and the three-step path 2 + 2 + 2 = 6, so the longer path wins.
		ShortestPathFinder finder = finder(new int[][] { { 0, 3, 10 }, { 0, 1, 2 }, { 1, 2, 2 }, { 2, 3, 2 } }, 0);
		assertEquals("0123", ids(finder.pathTo(new NodeId(3))));
	}

	@Test
	public void edgesAreDirectedAndUnreachableIsNull() {
		int[][] edges = { { 0, 1, 1 }, { 1, 2, 1 }, { 3, 2, 1 } };
		assertNull("edge 3->2 is not followed backwards", finder(edges, 0).pathTo(new NodeId(3)));
		assertNull(finder(edges, 2).pathTo(new NodeId(0)));
		assertNull("no edge reaches 4", finder(edges, 0).pathTo(new NodeId(4)));
		assertEquals("32", ids(finder(edges, 3).pathTo(new NodeId(2))));
	}

	@Test
	public void listsGrowPastSixteenAndRemoveInPlace() {
		BasicList list = new BasicList();
		for (int i = 0; i < 40; i++) {
			list.add(new Integer(i));
		}
		assertEquals(40, list.size());
		assertEquals(new Integer(39), list.get(39));
		// set returns the old element; removing an absent one changes nothing, and removing "five"
		// shifts later elements down, putting 6 at index 5.
		assertEquals(new Integer(5), list.set(5, "five"));
		assertTrue(list.contains("five"));
		list.remove("five");
		list.remove("absent");
		assertEquals(39, list.size());
		assertEquals(new Integer(6), list.get(5));
		assertFalse(list.contains("five"));

		UniqueList unique = new UniqueList();
		unique.add("a");
		unique.add("a");
		assertEquals(1, unique.size());

		// With 39 elements left, reversing swaps the ends; shuffling keeps the same members, every
		// number but 5.
		ListUtil.reverse(list);
		assertEquals(new Integer(39), list.get(0));
		assertEquals(new Integer(0), list.get(38));
		ListUtil.shuffleAll(list);
		assertEquals(39, list.size());
		for (int i = 0; i < 40; i++) {
			assertEquals(i != 5, list.contains(new Integer(i)));
		}
	}

	@Test
	public void mapReplacesAndGrows() {
		SimpleMap map = new SimpleMap();
		for (int i = 0; i < 40; i++) {
			map.put(new Integer(i), "v" + i);
		}
		// Putting key 7 again makes get return the new value.
		map.put(new Integer(7), "seven");
		assertEquals("seven", map.get(new Integer(7)));
		assertEquals("v39", map.get(new Integer(39)));
		assertNull(map.get(new Integer(40)));
		assertNull("null keys never match", map.get(null));
	}
}
