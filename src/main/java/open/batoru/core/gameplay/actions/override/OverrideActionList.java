package open.batoru.core.gameplay.actions.override;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.gameplay.GameAction;
import open.batoru.data.ability.events.GameEvent;

/**
 * The actions an {@link OverrideAction} does instead of the action it replaces, queued in order by
 * {@link OverrideResult}.
 */
public class OverrideActionList
{
    private final GameEvent sourceEvent;
    private final List<GameAction<?>> actions = new ArrayList<>();
    private boolean shouldPreserveSources;

    public OverrideActionList(GameEvent sourceEvent)
    {
        this.sourceEvent = sourceEvent;
    }

    /**
     * Adds an action done instead.
     */
    public void addAction(GameAction<?> action)
    {
        if (action != null)
            actions.add(action);
    }

    /**
     * @return The number of actions
     */
    public int getTotalActions()
    {
        return actions.size();
    }

    /**
     * @return The action at that index, or null
     */
    public GameAction<?> getAction(int index)
    {
        return getAction(index, 0);
    }

    /**
     * @return The action at index + offset, or null
     */
    public GameAction<?> getAction(int index, int offset)
    {
        int i = index + offset;
        return i >= 0 && i < actions.size() ? actions.get(i) : null;
    }

    /**
     * Keeps the sources (ability, card) of the replaced event on the actions done instead, and gives the replaced
     * action the first one's card as its result.
     */
    public void setShouldPreserveSources(boolean set)
    {
        shouldPreserveSources = set;
    }

    public boolean shouldPreserveSources()
    {
        return shouldPreserveSources;
    }

    /**
     * @return The event being replaced
     */
    public GameEvent getSourceEvent()
    {
        return sourceEvent;
    }
}
