package open.batoru.core.gameplay;

/**
 * How long an effect lasts (see {@link ChronoRecordScheduler}). The durations are shared constants, compared by
 * identity.
 */
public final class ChronoDuration
{
    private static final ChronoDuration PERMANENT = new ChronoDuration();
    private static final ChronoDuration TURN_END = new ChronoDuration();

    private ChronoDuration()
    {
    }

    /**
     * @return Lasts until the card leaves its place (or forever for a player's effect)
     */
    public static ChronoDuration permanent()
    {
        return PERMANENT;
    }

    /**
     * @return Lasts until the end of the current turn
     */
    public static ChronoDuration turnEnd()
    {
        return TURN_END;
    }
}
