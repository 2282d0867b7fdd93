package open.batoru.game;

import javafx.scene.Group;

import open.batoru.core.Deck;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;

/**
 * A deck (main deck or LRIG deck) of a player: a face down pile.
 */
public class ZoneDeck extends FieldZone {

    private final Deck.DeckType deckType;
    private double cardHeightOffset;

    public ZoneDeck(double x, double y, Deck.DeckType deckType) {
        super(x, y, FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT, deckType == Deck.DeckType.MAIN ? ZoneType.DECK_MAIN : ZoneType.DECK_LRIG);
        this.deckType = deckType;
        setZoneLocation(deckType == Deck.DeckType.MAIN ? GameConst.CardLocation.DECK_MAIN : GameConst.CardLocation.DECK_LRIG);
        setCardRotation(new Vector3D(0, 180, 0));
    }

    @Override
    protected Vector3D getCardOriginOffset(int index) {
        return Vector3D.add(super.getCardOriginOffset(index), new Vector3D(0, 0, cardHeightOffset));
    }

    /**
     * Moves every card of the deck by the given height, e.g. to make room for an indicator under the deck.
     */
    public void setCardHeightOffset(double offset) {
        cardHeightOffset = offset;
    }

    /**
     * Creates a new anonymous card of this deck's type on top of the deck, at its place, e.g. at game start.
     *
     * @return the new card
     */
    public Card3D addNewCard() {
        Card3D card3D = new Card3D(deckType);
        ((Group) getNode().getParent()).getChildren().add(card3D);
        card3D.setTranslate(getNextCardOrigin(ZonePosition.TOP));
        card3D.setRotate(getNextCardRotation(ZonePosition.TOP));
        addCardToZoneList(card3D, ZonePosition.TOP);
        return card3D;
    }
}
