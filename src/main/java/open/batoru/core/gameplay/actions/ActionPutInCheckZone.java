package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game.Zone;

/**
 * Puts a card into its owner's check zone. Without a card, the card at the given end of the deck of the
 * source ability's owner is put there.
 */
public class ActionPutInCheckZone extends ActionMoveCard {

    public ActionPutInCheckZone(CardIndex cardIndex) {
        super(cardIndex);
    }

    public ActionPutInCheckZone(Zone.ZonePosition zonePosition) {
        this.zonePosition = zonePosition;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(true)) return;
        if (getCardIndex().getLocation() == GameConst.CardLocation.CHECK_ZONE || isMoveBlocked(GameConst.CardLocation.CHECK_ZONE)) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(GameConst.CardLocation.CHECK_ZONE, TargetFilter.TargetHint.MOVE, true)) return;
        addCardIndexData();
        playMove(getField(getRolePlayer()).getCheckZone(), Zone.ZonePosition.TOP, null);
    }
}
