package open.batoru.game;

import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;

/**
 * A field zone whose cards lie on each other: the top card is the one in play, the others
 * are under it. Also holds the zone objects (cards of a {@link GameConst.CardUnderCategory#ZONE zone}
 * under type) put into the zone, shown by the {@link FieldZoneUnderCardsIndicators}.
 */
public class FieldStackZone extends FieldZone {

    private final FieldZoneUnderCardsIndicators indicatorsUnderCards = new FieldZoneUnderCardsIndicators();

    public FieldStackZone(double x, double y, int width, int height, ZoneType zoneType, GameConst.CardLocation location) {
        super(x, y, width, height, zoneType);
        setZoneLocation(location);
        indicatorsUnderCards.setTranslate(-width / 2.0 + 30, height / 2.0 - 30, -2);
        getNode().getChildren().add(indicatorsUnderCards);
    }

    /**
     * @return the indicators of the zone objects and under cards of this zone
     */
    public FieldZoneUnderCardsIndicators getZoneUnderCardsIndicators() {
        return indicatorsUnderCards;
    }

    /**
     * @param underType a zone object type
     * @return true if a card of this zone is such a zone object
     */
    public boolean hasZoneObject(GameConst.CardUnderType underType) {
        for (Card3D card3D : getZoneCardList()) {
            if (card3D.getCardIndex().getUnderType() == underType) return true;
        }
        return false;
    }
}
