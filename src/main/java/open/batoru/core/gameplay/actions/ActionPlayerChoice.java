package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.function.Consumer;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;

/**
 * Base of the other player's side of a choice: it waits for the choice the server relays under the
 * action's order id, and completes with the same result as the choosing player's action.
 * Also holds the helpers both sides of a choice use.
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
     * Sends the choice of the choosing player; the handler runs when the server echoes it.
     */
    static void sendChoice(GameAction<?> action, String token, Consumer<PacketParser> onEcho, String... data) {
        try {
            GameSendActionAttempt attempt = new GameSendActionAttempt(token, action, data);
            Player.getNetworkFrame().getGameReceiver().setPacketRedirect(attempt,
                    RedirectedReceiver.RedirectValidator.ofGameAction(action.getOrderId()), onEcho);
            attempt.send();
        } catch (UnknownHostException ex) {
            Log.printMessage(ex);
        }
    }

    /**
     * Waits for the choice the server relays from the other player under the action's order id.
     */
    static void waitForChoice(GameAction<?> action, Consumer<PacketParser> onReceived) {
        Player.getNetworkFrame().getGameReceiver().setPacketRedirect(null,
                RedirectedReceiver.RedirectValidator.ofGameAction(action.getOrderId()), onReceived);
    }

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
