/*
 * Static helpers for BasicList: reverse rebuilds the list in place from a reversed temporary copy,
 * and shuffleAll shuffles it with one lazily created shared Random.
 */
import java.util.Random;

final class ListUtil {

	public static void reverse(BasicList list) {
		BasicList temp = new BasicList();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Object object = list.get(size - i - 1);
			temp.add(object);
		}
		
		for (int i = 0; i < size; i++) {
			list.set(i, temp.get(i));
		}
	}

	private static void shuffle(BasicList list, Random randNumGen) {
		for (int i = list.size(); i > 1; i--)
			swap(list, i - 1, randNumGen.nextInt(i));

	}

	public static void shuffleAll(BasicList list) {
		if (rng == null)
			rng = new Random();
		shuffle(list, rng);
	}

	private static void swap(BasicList list, int i, int j) {
		// set returns the element it replaced, so the old value at j is written to i in the same
		// statement.
		list.set(i, list.set(j, list.get(i)));
	}
	static private Random rng;
}
