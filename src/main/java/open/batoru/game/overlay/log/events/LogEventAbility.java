/*
 * Turns a card gaining or losing an ability into a log line. All the values the entry needs are
 * taken at construction: the owner's side, the card's image and name, the ability text, and the
 * image and text of the ability that caused it. createEntry then needs only these fields plus a
 * localized label, which the gained flag picks.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.EventAbilityGain;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryAbility;
import open.batoru.parsers.LanguageParser;

/**
 * A card gained or lost an ability.
 */
public class LogEventAbility extends LogEvent {

    private final boolean isOwn;
    private final boolean isGained;
    private final String imageSet;
    private final String cardName;
    private final String description;
    private final String imageSetSource;
    private final String descriptionSource;

    public LogEventAbility(EventAbilityGain event, boolean isGained) {
        CardIndex cardIndex = event.getCallerCardIndex();
        Ability ability = event.getGainedAbility();
        Ability sourceAbility = event.getSourceAbility();
        this.isOwn = isOwn(cardIndex.getCurrentOwnerSafe());
        this.isGained = isGained;
        this.imageSet = cardIndex.getImageSet();
        // Falls back to the card name cached on the ability when the card index has no card
        // reference.
        this.cardName = cardIndex.getCardReference() != null ? cardIndex.getCardReference().getName() : ability.getCachedSourceCardName();
        this.description = ability.getCachedAbilityDescription();
        // With no source ability, both source fields are null together.
        this.imageSetSource = sourceAbility != null ? sourceAbility.getCachedSourceCardImageSet() : null;
        this.descriptionSource = sourceAbility != null ? sourceAbility.getCachedAbilityDescription() : null;
    }

    @Override
    protected LogEntry createEntry() {
        return new LogEntryAbility(isOwn, imageSet, cardName, imageSetSource, description, descriptionSource,
                LanguageParser.getString(isGained ? "UI_GAME_LOG_ABILITY_GAINED" : "UI_GAME_LOG_ABILITY_LOST"));
    }
}
