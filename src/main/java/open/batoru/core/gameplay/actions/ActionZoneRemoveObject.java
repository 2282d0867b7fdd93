/*
 * Takes the first card of the zone whose under type matches, resets that type and removes it from
 * the indicators. A token with no image set, which is the form ActionZoneAttachObject creates,
 * leaves the zone list and scene at once and loses its identity. Any other card moves to its
 * owner's trash by animation, and the action completes when that animation ends.
 */
package open.batoru.core.gameplay.actions;

import javafx.scene.Group;

import open.batoru.core.Deck;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldStackZone;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.ui.UI;

/**
 * Removes a zone object of the given under type from a field zone: a token object disappears, a card goes to its
 * owner's trash. Completes with the zone, or no result when the zone holds no such object.
 */
public class ActionZoneRemoveObject extends GameAction<FieldZone> {
    private final FieldStackZone zone;
    private final GameConst.CardUnderType underType;

    public ActionZoneRemoveObject(FieldStackZone zone, GameConst.CardUnderType underType) {
        this.zone = zone;
        this.underType = underType;
    }

    @Override
    protected void dispatch() {
        // Only the first matching card is removed, even when several share the under type.
        Card3D card3D = zone.getZoneCardList().stream().filter(card -> card.getCardIndex().getUnderType() == underType)
                .findFirst().orElse(null);
        if (card3D == null) {
            completeEmpty();
            return;
        }
        CardIndex cardIndex = card3D.getCardIndex();
        // The card stops counting as a zone object before either branch, so the trash move carries
        // a plain card.
        cardIndex.setUnderType(GameConst.CardUnderType.NONE);
        zone.getZoneUnderCardsIndicators().removeUnderType(underType);
        getDataTable().add(zone);
        if (cardIndex.isToken() && cardIndex.getImageSet() == null) {
            zone.removeCardFromZoneList(card3D);
            zone.updateZone(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_REMOVED);
            ((Group) card3D.getParent()).getChildren().remove(card3D);
            cardIndex.clearIdentity();
            setAsCompleted();
            return;
        }
        // The trash is chosen through getCurrentOwnerSafe, so the card goes to its current owner's
        // trash.
        AnimationCardMove aniMove = new AnimationCardMove(card3D, UI.getTabGame().getFieldScene().getGameField()
                .getPlayerFieldByRole(cardIndex.getCurrentOwnerSafe()).getTrashZone(Deck.DeckType.MAIN));
        aniMove.setOnAnimationFinished(this::setAsCompleted);
        aniMove.play();
    }
}
