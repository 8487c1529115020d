/**
 * An ObjectList whose add ignores any object the list already contains.
 */
final class UniqueList extends ObjectList {

	public UniqueList() {
	}

	public final void add(Object object) {
		if (contains(object)) {
			return;
		}
		super.add(object);
	}
}
