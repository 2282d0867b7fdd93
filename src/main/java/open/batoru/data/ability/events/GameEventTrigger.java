package open.batoru.data.ability.events;

import java.util.function.Consumer;
import java.util.function.Predicate;

import open.batoru.core.gameplay.GameConst;

/**
 * Waits for the next event of a kind (that meets a condition), e.g. to resolve a delayed effect then.
 * Once registered with the effect processor, the trigger fires once, at the first matching event.
 */
public class GameEventTrigger
{
    private final GameConst.GameEventId eventId;
    private final Predicate<GameEvent> condition;
    private Consumer<GameEvent> handlerOnTriggered;

    /**
     * @param eventId the kind of event waited for.
     */
    public GameEventTrigger(final GameConst.GameEventId eventId)
    {
        this(eventId, event -> true);
    }

    /**
     * @param eventId the kind of event waited for.
     * @param condition what the event must meet.
     */
    public GameEventTrigger(final GameConst.GameEventId eventId, final Predicate<GameEvent> condition)
    {
        this.eventId = eventId;
        this.condition = condition;
    }

    public GameConst.GameEventId getEventId()
    {
        return eventId;
    }

    /**
     * @param event an event.
     * @return <code>true</code> if the event fires this trigger.
     */
    public boolean check(final GameEvent event)
    {
        return event.getId() == eventId && condition.test(event);
    }

    /**
     * Sets what is done when the trigger fires.
     */
    public void setOnTriggered(final Consumer<GameEvent> handler)
    {
        this.handlerOnTriggered = handler;
    }

    /**
     * Fires this trigger for an event.
     */
    public void callOnTriggered(final GameEvent event)
    {
        if (handlerOnTriggered != null)
        {
            handlerOnTriggered.accept(event);
        }
    }
}
