/**
 * An ObjectList subclass that adds no behavior; ListUtil reverses and shuffles instances in place.
 */
final class BasicList extends ObjectList {

	public BasicList() {
	}
}
