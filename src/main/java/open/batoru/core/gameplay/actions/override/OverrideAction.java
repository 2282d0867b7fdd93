package open.batoru.core.gameplay.actions.override;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.GameEvent;

/**
 * A replacement effect ("if X would happen, instead..."), given by an ACTION_OVERRIDE rule check of a card or a
 * player. When an action is about to cause an event of its kind that its condition accepts, the action is blocked and
 * the override's handler fills an {@link OverrideActionList} with the actions done instead (possibly none).
 * <p>Flags: bit 1 = optional (the player may decline it), bit 2 = the original action still happens after it.</p>
 */
public class OverrideAction
{
    /**
     * Which events an override looks at.
     */
    public enum OverrideScope
    {
        /** Events of any card of the player (player rule checks) */
        GLOBAL,
        /** Events whose caller is the card holding the override */
        CALLER,
    }

    /**
     * Decides if an override applies to an event.
     */
    @FunctionalInterface
    public interface OverrideConditionHandler
    {
        boolean check(CardIndex cardIndex, GameEvent event, Ability sourceAbilityRC);
    }

    /**
     * Fills the list of actions done instead of the overridden one (or does the replacement itself).
     */
    @FunctionalInterface
    public interface OverrideHandler
    {
        void handle(OverrideActionList list, Ability sourceAbilityRC);
    }

    private final GameConst.GameEventId actionEvent;
    private final OverrideScope overrideScope;
    private int overrideFlags;
    private final OverrideConditionHandler condition;
    private final OverrideHandler handler;
    private Ability sourceAbilityRC;
    private GameEvent sourceEvent;

    /**
     * @param actionEvent Kind of event replaced
     * @param overrideScope Which events are looked at
     * @param overrideFlags Bit 1 optional, bit 2 the original action still happens
     * @param condition Condition on the event (null accepts all)
     * @param handler Fills the replacing actions
     */
    public OverrideAction(GameConst.GameEventId actionEvent, OverrideScope overrideScope, int overrideFlags,
                          OverrideConditionHandler condition, OverrideHandler handler)
    {
        this.actionEvent = actionEvent;
        this.overrideScope = overrideScope;
        this.overrideFlags = overrideFlags;
        this.condition = condition;
        this.handler = handler;
    }

    /**
     * @return True if this override replaces that event of that card
     */
    public boolean matches(CardIndex cardIndex, GameEvent event)
    {
        if (actionEvent == null || event == null || event.getId() != actionEvent)
            return false;
        if (overrideScope == OverrideScope.CALLER && sourceAbilityRC != null
                && sourceAbilityRC.getSourceCardIndex() != cardIndex)
            return false;
        return condition == null || condition.check(cardIndex, event, sourceAbilityRC);
    }

    /**
     * Makes the list of the actions done instead, through the handler.
     *
     * @param result The override being carried out (the list needs nothing of it)
     */
    public OverrideActionList prepareOverrideActionList(OverrideResult result)
    {
        OverrideActionList list = new OverrideActionList(sourceEvent);
        if (handler != null)
            handler.handle(list, sourceAbilityRC);
        return list;
    }

    public GameConst.GameEventId getActionEvent()
    {
        return actionEvent;
    }

    public OverrideScope getOverrideScope()
    {
        return overrideScope;
    }

    public int getOverrideFlags()
    {
        return overrideFlags;
    }

    public void setOverrideFlags(int overrideFlags)
    {
        this.overrideFlags = overrideFlags;
    }

    /**
     * @return The ability whose rule check gave this override
     */
    public Ability getSourceAbilityRC()
    {
        return sourceAbilityRC;
    }

    public void setSourceAbilityRC(Ability sourceAbilityRC)
    {
        this.sourceAbilityRC = sourceAbilityRC;
    }

    /**
     * @return The event this override replaces
     */
    public GameEvent getSourceEvent()
    {
        return sourceEvent;
    }

    public void setSourceEvent(GameEvent sourceEvent)
    {
        this.sourceEvent = sourceEvent;
    }
}
