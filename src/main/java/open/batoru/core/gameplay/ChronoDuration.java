package open.batoru.core.gameplay;

import open.batoru.core.Game;

/**
 * How long an effect lasts (see {@link ChronoRecordScheduler}). The durations are shared constants, compared by
 * identity. "Next turn" durations count from the record's owner (the player whose effect it is).
 */
public final class ChronoDuration
{
    private enum Kind
    {
        PERMANENT,
        PHASE_END,
        TURN_END,
        OWNER_NEXT_TURN_END,
        OPPONENT_NEXT_TURN_END,
    }

    private static final ChronoDuration PERMANENT = new ChronoDuration(Kind.PERMANENT);
    private static final ChronoDuration PHASE_END = new ChronoDuration(Kind.PHASE_END);
    private static final ChronoDuration TURN_END = new ChronoDuration(Kind.TURN_END);
    private static final ChronoDuration OWNER_NEXT_TURN_END = new ChronoDuration(Kind.OWNER_NEXT_TURN_END);
    private static final ChronoDuration OPPONENT_NEXT_TURN_END = new ChronoDuration(Kind.OPPONENT_NEXT_TURN_END);

    private final Kind kind;

    private ChronoDuration(Kind kind)
    {
        this.kind = kind;
    }

    /**
     * @return Lasts until the card leaves its place (or forever for a player's effect)
     */
    public static ChronoDuration permanent()
    {
        return PERMANENT;
    }

    /**
     * @return Lasts until the end of the current phase
     */
    public static ChronoDuration phaseEnd()
    {
        return PHASE_END;
    }

    /**
     * @return Lasts until the end of the current turn
     */
    public static ChronoDuration turnEnd()
    {
        return TURN_END;
    }

    /**
     * @return Lasts until the end of the owner's next turn (the current one excluded)
     */
    public static ChronoDuration nextTurnEnd()
    {
        return OWNER_NEXT_TURN_END;
    }

    /**
     * @return Lasts until the end of the opponent's next turn (the current one included when it is theirs)
     */
    public static ChronoDuration opponentTurnEnd()
    {
        return OPPONENT_NEXT_TURN_END;
    }

    // Called at the end of a phase: true if a record with this duration ends now
    boolean isExpiredOnPhaseEnd()
    {
        return kind == Kind.PHASE_END;
    }

    // Called at the end of a turn: true if a record with this duration ends now
    boolean isExpiredOnTurnEnd(Game.GamePlayerRole roleOwner, Game.GamePlayerRole roleTurnPlayer, int turnAdded, int turnNow)
    {
        return switch (kind)
        {
            case PHASE_END, TURN_END -> true;
            case OWNER_NEXT_TURN_END -> roleTurnPlayer == roleOwner && turnNow > turnAdded;
            case OPPONENT_NEXT_TURN_END -> roleTurnPlayer != roleOwner;
            case PERMANENT -> false;
        };
    }

    @Override
    public String toString()
    {
        return kind.name();
    }
}
