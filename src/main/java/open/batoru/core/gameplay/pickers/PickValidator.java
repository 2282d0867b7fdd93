package open.batoru.core.gameplay.pickers;

/**
 * Tells whether a single item (a card, a zone...) may be picked.
 * @param <T> The type of the picked items.
 */
@FunctionalInterface
public interface PickValidator<T> {

    /**
     * @param item The item about to be picked.
     * @return True if the item may be picked.
     */
    boolean isPickValid(T item);
}
