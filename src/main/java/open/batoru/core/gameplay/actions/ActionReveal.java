package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventReveal;
import open.batoru.game.Zone;

/**
 * Reveals a card: it is shown to both players in its owner's reveal zone. Without a card, the card at
 * the given end of the deck of the source ability's owner is revealed. A silent reveal fires no event
 * (the caller fires them later, at once).
 */
public class ActionReveal extends ActionMoveCard {

    public ActionReveal(Zone.ZonePosition zonePosition, boolean isSilent) {
        this.zonePosition = zonePosition;
        this.isSilent = isSilent;
    }

    public ActionReveal(CardIndex cardIndex, boolean isSilent) {
        super(cardIndex);
        this.isSilent = isSilent;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        if (getCardIndex().getLocation() == GameConst.CardLocation.REVEALED) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(GameConst.CardLocation.REVEALED, AbilityConst.ActionHint.FACE_UP, false,
                new EventReveal(getCardIndex(), getSourceCardIndex(), getSourceAbility()))) return;
        addCardIndexData();
        getCardIndex().markAsKnownByBothPlayers(true);
        playMove(getField(getRolePlayer()).getRevealZone(), Zone.ZonePosition.TOP, null);
    }
}
