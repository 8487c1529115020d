/**
 * Wraps an int id; equals compares only that id, and toString renders it as Node{id=N}.
 */
final class NodeId {
	private final int id;

	public NodeId(int id) {
		this.id = id;
	}

	public final boolean equals(Object obj) {
		NodeId nodeId = (NodeId) obj;
		if (id != nodeId.id)
			return false;
		return true;
	}

	public final int getId() {
		return id;
	}

	public final String toString() {
		return (new StringBuffer()).append("Node{id=").append(id).append("}").toString();
	}
}
