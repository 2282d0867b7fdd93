package open.batoru.data.ability.events;

import java.util.function.Consumer;

import open.batoru.core.gameplay.GameConst;

/**
 * Waits for the next event of a kind, e.g. to resolve a delayed effect then.
 * Once registered with the effect processor, the trigger fires once, at the first matching event.
 */
public class GameEventTrigger
{
    private final GameConst.GameEventId eventId;
    private Consumer<GameEvent> handlerOnTriggered;

    /**
     * @param eventId the kind of event waited for.
     */
    public GameEventTrigger(final GameConst.GameEventId eventId)
    {
        this.eventId = eventId;
    }

    /**
     * @param event an event.
     * @return <code>true</code> if the event fires this trigger.
     */
    public boolean check(final GameEvent event)
    {
        return event.getId() == eventId;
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
