/*
 * Logs that an ability resolved its effect. It uses the card image, card name and description
 * cached on the activation event's source ability, and takes the side from that ability's owner.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.EventActivateAbility;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryAbility;
import open.batoru.parsers.LanguageParser;

/**
 * An ability resolved its effect.
 */
public class LogEventEffectResolve extends LogEvent {

    private final boolean isOwn;
    private final String imageSet;
    private final String cardName;
    private final String description;

    public LogEventEffectResolve(EventActivateAbility event) {
        Ability ability = event.getSourceAbility();
        this.isOwn = isOwn(ability.getAbilityOwner());
        this.imageSet = ability.getCachedSourceCardImageSet();
        this.cardName = ability.getCachedSourceCardName();
        this.description = ability.getCachedAbilityDescription();
    }

    @Override
    protected LogEntry createEntry() {
        // Uses the LogEntryAbility constructor without a source image or source description,
        // unlike LogEventAbility.
        return new LogEntryAbility(isOwn, imageSet, cardName, description, LanguageParser.getString("UI_GAME_LOG_ABILITY_RESOLVE"));
    }
}
