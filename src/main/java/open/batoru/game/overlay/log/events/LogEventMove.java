/*
 * Logs a card movement with the moved card's image, the source card's image, and a description
 * taken from either an ability action hint or a target-filter hint.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventMove;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;

/**
 * A card moved somewhere (trashed, discarded, added to the hand, healed, excluded...).
 */
public class LogEventMove extends LogEvent {

    private final boolean isOwn;
    private final String imageSet;
    private final String imageSetSource;
    private final String description;

    /**
     * Both public constructors only turn their hint into its description text and then share the
     * private constructor.
     */
    public LogEventMove(EventMove event, AbilityConst.ActionHint hint) {
        this(event, hint.getActionDescription());
    }

    public LogEventMove(EventMove event, TargetFilter.TargetHint hint) {
        this(event, hint.getActionDescription());
    }

    private LogEventMove(EventMove event, String description) {
        CardIndex cardIndex = event.getCallerCardIndex();
        // The side is that of the moved card's current owner at the moment the event is created,
        // not that of the source.
        this.isOwn = isOwn(cardIndex.getCurrentOwnerSafe());
        this.imageSet = cardIndex.getImageSet();
        // Unlike LogEventFlip, there is no fallback to a source ability, so without a source card
        // the entry shows only the moved card.
        this.imageSetSource = event.getSourceCardIndex() != null ? event.getSourceCardIndex().getImageSet() : null;
        this.description = description;
    }

    @Override
    protected LogEntry createEntry() {
        return new LogEntryMessage(isOwn, imageSet, true, description, imageSetSource);
    }
}
