/**
 * Keeps two BasicList references set at construction; only the second has a getter.
 */
final class NodePair {

	public NodePair(BasicList first, BasicList second) {
		this.first = first;
		this.second = second;
	}

	public final BasicList getSecond() {
		return second;
	}

	private final BasicList first;
	private final BasicList second;
}
