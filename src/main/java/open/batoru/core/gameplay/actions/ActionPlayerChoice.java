package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.networking.PacketParser;

/**
 * Base of the other player's side of a choice: it waits for the choice the server relays under the
 * action's order id, and completes with the same result as the choosing player's action.
 * Also holds the helpers both sides of a choice of cards use.
 *
 * @param <T> Type of the chosen values
 */
abstract class ActionPlayerChoice<T> extends GameAction<T> {

    @Override
    protected void dispatch() {
        waitForChoice(this, packet -> {
            onChoiceReceived(packet);
            if (getDataTable().isEmpty()) getDataTable().add(null);
            setAsCompleted();
        });
    }

    /**
     * Takes the relayed choice: its fields from index 1 on (index 0 is the order id).
     */
    abstract void onChoiceReceived(PacketParser packet);

    /**
     * @return The short data of a card as the choosing player sends it: its id and, when known, its image set.
     */
    static String toShortData(CardIndex cardIndex) {
        if (cardIndex == null) return "0";
        return cardIndex.getImageSet() != null ? cardIndex.getId() + ":" + cardIndex.getImageSet() :
                String.valueOf(cardIndex.getId());
    }

    /**
     * Finds the card named by relayed short data: the card holding its id, else an anonymous card of the
     * player's private place (which takes the id), else the anonymous card on top of its owner's deck.
     *
     * @return The card, or null for "0" (no card)
     */
    static CardIndex findCard(String shortData, Game.GamePlayerRole rolePlayer, GameConst.CardLocation privateLocation) {
        int id = Integer.parseInt(shortData.split(":")[0]);
        if (id <= 0) return null;
        CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().getIndex(id);
        if (cardIndex != null && cardIndex.getSourceCard3D() != null) {
            if (cardIndex.getIndexedInstance() == null && shortData.contains(":"))
                CardIndex.assignCardFromShortPacketData(shortData, cardIndex.getSourceCard3D());
            return cardIndex;
        }
        Zone zone = privateLocation == null ? null : FieldData.getZoneByLocation(rolePlayer, privateLocation);
        if (zone != null)
            for (Card3D card3D : zone.getZoneCardList())
                if (card3D.getCardIndex().getId() <= 0) {
                    CardIndex.assignCardFromShortPacketData(shortData, card3D);
                    return card3D.getCardIndex();
                }
        return CardIndex.getCardFromPacketData(shortData).map(Card3D::getCardIndex).orElse(null);
    }
}
