/**
 * The player's side of the chains: which group's chain is being drawn, and what FIRE does on the
 * cursor's cell.
 */
final class ChainController {

	private int activeGroup = -1;
	// the last cell of the active chain: every stone is appended where the cursor stands
	private int lastX;
	private int lastY;

	/**
	 * The group whose chain the player is drawing, -1 when none.
	 */
	final int getActiveGroup() {
		return activeGroup;
	}

	/**
	 * With a chain active, a cell next to its last cell or on the chain itself takes a stone;
	 * else an endpoint starts its group's chain afresh; else the active chain is let go. A chain
	 * that reaches a second endpoint is let go too.
	 */
	final void fire(SelectionArrow cursor) {
		ChainTracker tracker = Game.chainTracker;
		int x = cursor.getX();
		int y = cursor.getY();
		// A cell already on the active chain is taken even when it is not next to the last cell.
		// This is how FIRE on the chain cuts it back to that cell.
		if (activeGroup >= 0 && (ChainTracker.areAdjacent(lastX, lastY, x, y) || tracker.groupOf(x, y) == activeGroup)) {
			addStone(x, y);
			// The chain is let go only after the stone that reached the second endpoint is laid.
			if (tracker.hasConnectedEnds(activeGroup)) {
				release(cursor);
			}
		} else if (tracker.hasGroupAt(x, y)) {
			activeGroup = tracker.groupAt(x, y);
			// Starting from an endpoint drops the group's old chain, so the endpoint becomes its
			// only stone.
			tracker.markCellsFrom(activeGroup, 0);
			tracker.setGroupSize(activeGroup, 0);
			addStone(x, y);
			cursor.select(activeGroup);
		} else {
			release(cursor);
		}
	}

	private void release(SelectionArrow cursor) {
		activeGroup = -1;
		cursor.deselect();
	}

	private void addStone(int x, int y) {
		Game.chainTracker.addStone(activeGroup, x, y);
		lastX = x;
		lastY = y;
	}
}
