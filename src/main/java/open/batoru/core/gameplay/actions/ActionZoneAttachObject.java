/*
 * Creates a free card index owned by the zone's owner, with a token image set of null and the
 * given under type. Puts a new Card3D for it in the zone's parent scene group, at the zone's next
 * bottom slot, and registers it in the zone's card list. Then the zone is rearranged, its
 * under-card indicators get the type, and its mesh flashes. The action completes at once, with no
 * animation to wait for.
 */
package open.batoru.core.gameplay.actions;

import javafx.scene.Group;
import javafx.scene.paint.Color;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldStackZone;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;

/**
 * Attaches a zone object (a hastalyk...) to a field zone: a face down token card lying under the zone with that
 * under type. Completes with the zone.
 */
public class ActionZoneAttachObject extends GameAction<FieldZone> {
    private final FieldStackZone zone;
    private final GameConst.CardUnderType underType;

    public ActionZoneAttachObject(FieldStackZone zone, GameConst.CardUnderType underType) {
        this.zone = zone;
        this.underType = underType;
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void dispatch() {
        // A hidden zone gets no object, and the action completes with no result.
        if (!zone.getNode().isVisible()) {
            completeEmpty();
            return;
        }
        CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().createFreeIndex(Zone.getZoneOwner(zone.isFlipped()),
                zone.getZoneLocation());
        cardIndex.setTokenImageSet(cardIndex.getId(), null);
        cardIndex.setUnderType(underType);
        Card3D card3D = new Card3D(Deck.DeckType.MAIN);
        card3D.setCardIndex(cardIndex);
        ((Group) zone.getNode().getParent()).getChildren().add(card3D);
        // Origin and rotation are read before addCardToZoneList, so they are those of the next
        // bottom slot; the extra 180 degrees on Y turn the card face down.
        card3D.setTranslate(zone.getNextCardOrigin(Zone.ZonePosition.BOTTOM));
        card3D.setRotate(Vector3D.add(zone.getNextCardRotation(Zone.ZonePosition.BOTTOM), new Vector3D(0, 180, 0)));
        zone.addCardToZoneList(card3D, Zone.ZonePosition.BOTTOM);
        zone.updateZone(Zone.OnRearrangeAnimationInterpolateHandler.RearrangeType.CARD_ADDED);
        zone.getZoneUnderCardsIndicators().addUnderType(underType);
        zone.flashZoneMesh(Color.ORANGE);
        getDataTable().add(zone);
        setAsCompleted();
    }
}
