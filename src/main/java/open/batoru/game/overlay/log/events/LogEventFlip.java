/*
 * Logs that a card changed face, with the card's image, a description picked by the new face, and
 * the image of what caused the change.
 */
package open.batoru.game.overlay.log.events;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game.overlay.log.LogEntry;
import open.batoru.game.overlay.log.LogEntryMessage;

/**
 * A card on the field was turned face up or face down.
 */
public class LogEventFlip extends LogEvent {

    private final boolean isOwn;
    private final String imageSet;
    private final String imageSetSource;
    private final CardConst.CardFace cardFace;

    public LogEventFlip(CardIndex cardIndex, CardIndex sourceCardIndex, Ability sourceAbility, CardConst.CardFace cardFace) {
        this.isOwn = isOwn(cardIndex.getCurrentOwnerSafe());
        this.imageSet = cardIndex.getImageSet();
        // The source image is the source card's if there is one, otherwise the source ability's
        // cached card image, otherwise null, and then the entry shows no second image.
        this.imageSetSource = sourceCardIndex != null ? sourceCardIndex.getImageSet() : sourceAbility != null ? sourceAbility.getCachedSourceCardImageSet() : null;
        this.cardFace = cardFace;
    }

    @Override
    protected LogEntry createEntry() {
        // Only BACK counts as face down; every other face gets the face-up hint.
        return new LogEntryMessage(isOwn, imageSet, true, (cardFace == CardConst.CardFace.BACK ? AbilityConst.ActionHint.FACE_DOWN : AbilityConst.ActionHint.FACE_UP).getActionDescription(), imageSetSource);
    }
}
