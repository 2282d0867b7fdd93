package open.batoru.data.ability;

/**
 * A set of bit flags (the state of a card instance, or the properties of an ability).
 */
public final class StateFlags
{
    private int value;

    /**
     * @return every flag set, as a bit mask.
     */
    public int getValue()
    {
        return value;
    }

    /**
     * Sets the given flags.
     * @param flags bit mask of the flags to set.
     */
    public void addValue(final int flags)
    {
        value |= flags;
    }

    /**
     * Clears the given flags.
     * @param flags bit mask of the flags to clear.
     */
    public void removeValue(final int flags)
    {
        value &= ~flags;
    }

    /**
     * @param flags bit mask of the flags to test.
     * @return <code>true</code> if all the given flags are set.
     */
    public boolean hasValue(final int flags)
    {
        return (value & flags) == flags;
    }

    /**
     * Clears every flag.
     */
    public void reset()
    {
        value = 0;
    }
}
