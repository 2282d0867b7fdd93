/*
 * Logs that a card was targeted, showing the target's image and the targeting card's image when
 * there is one.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.events.EventTarget;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;
import open.batoru.parsers.LanguageParser;

/**
 * A card was targeted by an ability.
 */
public class LogEventTarget extends LogEvent {

    private final boolean isOwn;
    private final String imageSet;
    private final String imageSetSource;

    public LogEventTarget(EventTarget event) {
        CardIndex target = event.getCallerCardIndex();
        CardIndex source = event.getSourceCardIndex();
        // The side follows the source card's owner, so your own card targeting an opponent's card
        // counts as your own entry; with no source, it falls back to the target's owner.
        this.isOwn = isOwn((source != null ? source : target).getCurrentOwnerSafe());
        this.imageSet = target.getImageSet();
        this.imageSetSource = source != null ? source.getImageSet() : null;
    }

    @Override
    protected LogEntry createEntry() {
        return new LogEntryMessage(isOwn, imageSet, true, LanguageParser.getString("UI_GAME_LOG_TARGET"), imageSetSource);
    }
}
