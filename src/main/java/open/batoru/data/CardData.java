package open.batoru.data;

/**
 * A field of a card's data with a main value, used to sort and compare cards.
 *
 * @param <T> Type of the main value
 */
@FunctionalInterface
public interface CardData<T> {

    /**
     * @return The main value (the first of several), or null if there is none
     */
    T getPrimaryValue();
}
