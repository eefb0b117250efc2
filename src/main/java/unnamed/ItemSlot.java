/*
 * A field holder with no behavior, whose stack starts at 1.
 */
package unnamed;

final class ItemSlot {
	int itemId;
    int count;
    int level;
    int stack = 1;
    boolean equipped;
    boolean locked;
}
