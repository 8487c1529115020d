import java.util.Vector;

/**
 * Data shared by every level, loaded once when the MIDlet is built.
 *
 * The level file is plain text, words split by white space. Each level is the word "level" with
 * the board's width and height, "blocked" with the cells that are no part of the board (none
 * where it has no walls), then one "chain" for each group with its target cells in order. A cell
 * is row * width + column. Every level keeps a free cell in its first column and one in the
 * first row of an odd column, where the board's drawing starts.
 */
final class GameData {

	static final String LEVEL_FILE = "/levels.txt";

	/**
	 * One Vector a level: int[] {width, height}, int[] blocked cells, then one int[] a chain.
	 */
	static Vector resources;

	static void init() {
		String text = new String(Resources.loader.read(LEVEL_FILE));
		Vector words = new Vector();
		int start = -1;
		// i runs one past the end so the last word is closed even without trailing white space.
		for (int i = 0; i <= text.length(); i++) {
			// Every character up to the space counts as blank, so tabs and line breaks split words
			// too.
			boolean blank = i == text.length() || text.charAt(i) <= ' ';
			if (!blank && start < 0) {
				start = i;
			} else if (blank && start >= 0) {
				words.addElement(text.substring(start, i));
				start = -1;
			}
		}
		resources = new Vector();
		Vector level = null;
		for (int i = 0; i < words.size();) {
			String word = (String) words.elementAt(i++);
			int count = 0;
			// A word that starts with a digit is a number. All the numbers after a keyword become
			// its int[], which is empty for "blocked" with no cells.
			while (i + count < words.size() && Character.isDigit(((String) words.elementAt(i + count)).charAt(0))) {
				count++;
			}
			int[] numbers = new int[count];
			for (int k = 0; k < count; k++) {
				numbers[k] = Integer.parseInt((String) words.elementAt(i++));
			}
			// Only "level" opens a new Vector, so the file must begin with it. Otherwise level is
			// still null below.
			if (word.equals("level")) {
				level = new Vector();
				resources.addElement(level);
			}
			// The arrays are kept in file order, which gives size, blocked, then one per chain.
			level.addElement(numbers);
		}
	}

	static void release() {
		resources = null;
	}
}
