/**
 * Stores key/value pairs in two parallel arrays in insertion order and finds them by a linear
 * equals search. put overwrites the value of an existing key or appends a new pair, growing both
 * arrays by half when full (16, 24, 36). get returns null for a missing key. Slots with a null key
 * are skipped in searches, so a null key is never found again.
 */
final class SimpleMap {

	Object keys[];
	Object values[];

	private SimpleMap(int initialCapacity) {
		capacity = initialCapacity;
		count = 0;
		keys = new Object[initialCapacity];
		values = new Object[initialCapacity];
	}

	public SimpleMap() {
		this(16);
	}

	private void grow() {
		if (count < capacity) {
			return;
		}

		capacity = capacity + (capacity >> 1);

		Object newKeys[] = new Object[capacity];
		System.arraycopy(keys, 0, newKeys, 0, count);
		keys = newKeys;

		Object newValues[] = new Object[capacity];
		System.arraycopy(values, 0, newValues, 0, count);
		values = newValues;
	}

	public final Object get(Object key) {
		int index;
		
		if ((index = indexOf(keys, key)) >= 0) {
			return values[index];
		}
		return null;
	}

	private int indexOf(Object keysToIterate[], Object key) {
		for (int i = 0; i < count; i++) {
			if((keysToIterate[i] != null) && keysToIterate[i].equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public final void put(Object key, Object value) {
		int index;

		if ((index = indexOf(keys, key)) < 0) {
			index = count;
			grow();
			count++;
		}
		
		keys[index] = key;
		values[index] = value;
	}

	private int capacity;
	private int count;
}
