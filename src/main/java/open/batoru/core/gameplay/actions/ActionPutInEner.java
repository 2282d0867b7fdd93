package open.batoru.core.gameplay.actions;

import open.batoru.core.Deck;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;

/**
 * Puts a card into its owner's ener zone (an LRIG deck card goes to the LRIG trash instead).
 * Without a card, the top card of the deck of the source ability's owner is put there.
 */
public class ActionPutInEner extends ActionMoveCard {

    public ActionPutInEner(CardIndex cardIndex) {
        super(cardIndex);
    }

    public ActionPutInEner() {
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        GameConst.CardLocation to = Card3D.isMainDeckCard(getCardIndex().getSourceCard3D()) ?
                GameConst.CardLocation.ENER : GameConst.CardLocation.TRASH_LRIG;
        if (getCardIndex().getLocation() == to || isMoveBlocked(to) || isActionBlocked()) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(to, getHint(), true, getEvents())) return;
        addCardIndexData();
        PlayerField field = getField(CardIndex.getOriginalOwner(getCardIndex().getId()));
        playMove(to == GameConst.CardLocation.ENER ? field.getEnerZone() : field.getTrashZone(Deck.DeckType.LRIG),
                Zone.ZonePosition.TOP, null);
    }

    /**
     * @return True when a rule of this kind of move keeps the card where it is.
     */
    boolean isActionBlocked() {
        return false;
    }

    AbilityConst.ActionDescription getHint() {
        return AbilityConst.ActionHint.ENER;
    }

    /**
     * @return The events of this kind of move, fired with the move event.
     */
    GameEvent[] getEvents() {
        return new GameEvent[0];
    }
}
