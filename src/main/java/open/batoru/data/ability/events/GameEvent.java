package open.batoru.data.ability.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * Something that happened in the game, which abilities may react to: what happened ({@link #getId()}),
 * to which card (the caller) and because of what (the source card, ability and cost; none when it happened
 * by the rules or by battle). The caller and the source are also kept as they were when it happened.
 * <p>Events made by several actions done at once carry their position in the group.</p>
 */
public class GameEvent
{
    private final GameConst.GameEventId id;
    private final CardIndex callerCardIndex;
    private final CardIndex sourceCardIndex;
    private final CardIndexSnapshot caller;
    private final CardIndexSnapshot source;
    private final Ability sourceAbility;
    private final AbilityCost sourceCost;
    private int numAtOnce = 1;

    /**
     * @param id what happened.
     * @param caller the card it happened to, or <code>null</code>.
     * @param source the card that made it happen, or <code>null</code>.
     * @param sourceAbility the ability that made it happen, or <code>null</code>.
     * @param sourceCost the cost whose payment made it happen, or <code>null</code>.
     */
    public GameEvent(final GameConst.GameEventId id, final CardIndex caller, final CardIndex source, final Ability sourceAbility, final AbilityCost sourceCost)
    {
        this.id = id;
        this.callerCardIndex = caller;
        this.sourceCardIndex = source;
        this.caller = caller != null ? new CardIndexSnapshot(caller) : null;
        this.source = source != null ? new CardIndexSnapshot(source) : null;
        this.sourceAbility = sourceAbility;
        this.sourceCost = sourceCost;
    }

    public GameConst.GameEventId getId()
    {
        return id;
    }

    /**
     * @return the card this event happened to.
     */
    public CardIndex getCallerCardIndex()
    {
        return callerCardIndex;
    }

    /**
     * @return the card this event happened to, as it was then.
     */
    public CardIndexSnapshot getCaller()
    {
        return caller;
    }

    /**
     * @return the card that made this event happen.
     */
    public CardIndex getSourceCardIndex()
    {
        return sourceCardIndex;
    }

    /**
     * @return the card that made this event happen, as it was then.
     */
    public CardIndexSnapshot getSource()
    {
        return source;
    }

    public Ability getSourceAbility()
    {
        return sourceAbility;
    }

    public AbilityCost getSourceCost()
    {
        return sourceCost;
    }

    /**
     * Places this event in a group of events that happened at once.
     * @param index the position of this event in the group (0 for the first).
     * @param total the number of events of the group.
     */
    public final void setAtOnce(final int index, final int total)
    {
        numAtOnce = index + 1;
    }

    /**
     * Places this event in the group of the action that made it.
     * @param action the action (done at once with other actions, or alone).
     */
    public final void setAtOnce(final GameAction<?> action)
    {
        setAtOnce(action.getIndexAtOnce(), action.getCountAtOnce());
    }

    /**
     * Places this event in a group of events made for the cards held by an action.
     * @param action the action holding the cards of the group.
     * @param index the position of this event in the group (0 for the first).
     * @param total the number of events of the group.
     */
    public final void setAtOnce(final GameAction<?> action, final int index, final int total)
    {
        setAtOnce(index, total);
    }

    /**
     * @return the position of this event in its group, from 1.
     */
    public int getNumAtOnce()
    {
        return numAtOnce;
    }
}
