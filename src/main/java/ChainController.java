/**
 * The player's side of the chains: which group's chain is being drawn.
 */
final class ChainController {

	private int activeGroup = -1;

	/**
	 * The group whose chain the player is drawing, -1 when none.
	 */
	final int getActiveGroup() {
		return activeGroup;
	}
}
