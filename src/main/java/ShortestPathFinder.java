final class ShortestPathFinder {

  // Distance of each reached node from the start node
  private SimpleMap distances;
  private final BasicList edges;

  private SimpleMap predecessors;
  private UniqueList visited;
  private UniqueList frontier;

  public ShortestPathFinder(NodePair nodePair) {
    // Only the edge list is kept; nodes are found through the edges that touch them.
    edges = nodePair.getSecond();
  }

  public final void computeFrom(NodeId start) {
    // All state is reset, so each call answers for a new start node.
    visited = new UniqueList();
    frontier = new UniqueList();
    distances = new SimpleMap();
    predecessors = new SimpleMap();
    // Distance from source to source is 0
    distances.put(start, new Integer(0));

    // Create a list of nodes to be processed
    frontier.add(start);

    while (frontier.size() > 0) {
      // Picks the closest frontier node; this is Dijkstra's algorithm and assumes edge weights are
      // not negative.
      NodeId node = nearestNode(frontier);
      visited.add(node);
      frontier.remove(node);
      relaxNeighbors(node);
    }
  }

  // extend the distance to each neighbor, and mark it to be processed

  private void relaxNeighbors(NodeId node) {
    BasicList neighbors = unvisitedNeighbors(node);
    for (int i = 0; i < neighbors.size(); i++) {
      NodeId neighbor = (NodeId)neighbors.get(i);
      // Unreached neighbors have distance MAX_VALUE, so any finite path to them counts as shorter.
      if (distanceOf(neighbor) > distanceOf(node) + edgeWeight(node, neighbor)) {
        distances.put(neighbor, new Integer(distanceOf(node) + edgeWeight(node, neighbor)));
        predecessors.put(neighbor, node);
        frontier.add(neighbor);
      }
    }
  }

  private int edgeWeight(NodeId node, NodeId neighbor) {
    for (int i = 0; i < edges.size(); i++) {
      Edge edge = (Edge)edges.get(i);
      if (edge.getStart().equals(node) && edge.getEnd().equals(neighbor)) {
        return edge.getWeight();
      }
    }
    // Reached only if a neighbor came from an edge that is not in the list, which
    // unvisitedNeighbors prevents.
    throw new RuntimeException("Should not happen");
  }

  // return the node from the supplied list, that is the closest to source

  private NodeId nearestNode(UniqueList frontier) {
    // A linear scan on each step makes the whole search quadratic in the number of nodes.
    NodeId result = null;
    for (int i = 0; i < frontier.size(); i++) {
      NodeId node = (NodeId)frontier.get(i);
      if (result == null) result = node;
      else {
        // A strict comparison keeps the earliest node in the list when distances are tied.
        if (distanceOf(node) < distanceOf(result)) {
          result = node;
        }
      }
    }
    return result;
  }

  // A list of unvisited nodes, neighbours of node
  private BasicList unvisitedNeighbors(NodeId node) {
    BasicList result = new BasicList();
    for (int i = 0; i < edges.size(); i++) {
      Edge edge = (Edge)edges.get(i);
      // Edges are directed; only those leaving node are followed.
      if (edge.getStart().equals(node)) {
        NodeId neighbor = edge.getEnd();
        if (!isVisited(neighbor)) {
          result.add(neighbor);
        }
      }
    }
    return result;
  }

  // The sequence of nodes describing the shortest path to target

  public final BasicList pathTo(NodeId target) {
    BasicList path = new BasicList();
    NodeId step = target;
    // Target is unreachable
    if (predecessors.get(step) == null) {
      return null;
    }
    path.add(step);
    // Backtrack from target to source
    while (predecessors.get(step) != null) {
      step = (NodeId) predecessors.get(step);
      path.add(step);
    }
    // Built from target back to start, then reversed so the path begins at the start node.
    ListUtil.reverse(path);
    return path;
  }
  // Unreached nodes count as infinitely far away
  private int distanceOf(NodeId node) {
    Integer d = (Integer)distances.get(node);
    
    if (d == null) {
      // Stands in for infinity; relaxNeighbors adds only to the distance of a reached node, so the
      // sum does not overflow.
      return Integer.MAX_VALUE;
    }
    return d.intValue();
  }

  private boolean isVisited(NodeId node) {
    return visited.contains(node);
  }
}
