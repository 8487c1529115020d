/**
 * Growable list of objects with a small footprint and as few methods as possible.
 *
 *
 * The user of the class should be aware of some issues:
   - Always check the boundaries, since to reduce footprint - no array checks in the calls
   - don't store a null value in this list - it will break lookups in find() and remove().
 *
 */
class ObjectList {
    /* Stored elements */
    private Object[] array;

    /* Number of elements in the collection */
    private int size;

    /* Allocated size of the collection */
    private int capacity;

    /* Create an empty list with the given capacity */
    public ObjectList(int capacity) {
        this.capacity = capacity;
        this.size = 0;
        // Always allocates at least 16 slots; grow() compares size with capacity, not with the
        // array length.
        array = new Object[Math.max(capacity, 16)];
    }

    /* Create an empty list with the default capacity of 16 */
    public ObjectList() {
        this(16);
    }

    /* Add another item into the list */
    public void add(Object value) {
        grow();
        // No bounds are checked; grow() keeps room for the new item.
        array[size++] = value;
    }

    /* Remove all the items from the list */
    public final void clear() {
        for (int c = 0; c < size; c++)
            array[c] = null;
        size = 0;
    }

    /* True if an equal object is stored in the list */
    public final boolean contains(Object value) {
        for (int c = 0; c < size; c++)
            if (value.equals(array[c]))
                return true;
        return false;
    }

    /* If full - grow the list and copy from old to new, may be a real expensive operation - consider that */
    private void grow() {
        // With capacity 0 or 1, 1.5x does not grow (1 + 0 = 1), and add then writes past the array
        // once capacity and array length meet.
        if (size < capacity)
            return;
        // Growth is 1.5x; for example, 16 becomes 24.
        capacity = capacity + (capacity >> 1);
        Object[] tmp = new Object[capacity];
        System.arraycopy(array, 0, tmp, 0, size);
        array = tmp;
    }

    /* Get the object at the position, see the Javadoc for class overview */
    public final Object get(int index) {
        return array[index];
    }

    /* Look up for the index of the specific object, may be linear - this could lead to some performance loses!! */
    private int find(Object value) {
        for (int c = 0; c < size; c++)
            if (array[c].equals(value))
                return c;
        return -1;
    }

    /* Remove the object from the list, the hold size of the list will decrease */
    public final void remove(Object value) {
        int index = find(value);
        // Removes only the first equal element; absent values are ignored.
        if (index < 0)
            return;

        // Shifts the tail left by one; the last old slot keeps a stale reference until it is
        // overwritten.
        System.arraycopy(array, index + 1, array, index, size - index - 1);
        size--;
    }

    /* Set the object at the specific position, will return the old object at that position */
    public final Object set(int index, Object value) {
        Object old = array[index];
        // No bounds check; an index past size writes into slots that size() does not count.
        array[index] = value;
        return old;
    }

    /* The number of elements in the list */
    public final int size() {
        return size;
    }
}
