/**
 * An immutable weighted link that holds a start NodeId, an end NodeId and an integer cost, each
 * read back through a getter.
 */
final class Edge {

	public Edge(String str, NodeId node1, NodeId node2, int cost) {
		weight = cost;
		start = node1;
		end = node2;
	}

	public final NodeId getEnd() {
		return end;
	}

	public final NodeId getStart() {
		return start;
	}

	public final int getWeight() {
		return weight;
	}

	private final NodeId end;
	private final NodeId start;
	private final int weight;

}
