package open.batoru.data.ability;

/**
 * An ability that applies its effect continuously: the effect processor updates every constant effect
 * (lowest priority value first) whenever the game state may have changed.
 */
public interface ConstantEffect
{
    /**
     * @return the priority of this effect: effects with a lower value are updated first.
     */
    int getPriority();

    /**
     * Applies or removes the effect according to the current game state.
     */
    void update();
}
