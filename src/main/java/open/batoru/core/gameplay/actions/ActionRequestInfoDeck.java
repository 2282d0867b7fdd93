/*
 * Fetches the identities of cards in one player's main deck from the server, chunk by chunk, and
 * yields them as this action's data. dispatch reads the deck's card count and fixes the target
 * count, then requestDataChunk sends a numbered request and installs a handler for the matching
 * reply. Each reply's entries are applied, in order, to the cards counted from the chosen end of
 * the deck. The handler then either asks for the next chunk or stops listening and completes the
 * action.
 */
package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import open.batoru.Log;
import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.game.ZoneDeck;
import open.batoru.game._3d.Card3D;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.ui.UI;

public class ActionRequestInfoDeck extends GameAction<CardIndex> {

    /**
     * Player whose main deck is read; used both when counting cards and when each reply arrives.
     */
    private final Game.GamePlayerRole rolePlayer;
    /**
     * Zero means the whole deck: dispatch replaces it with the deck's card count.
     */
    private int numToRequest;
    private final Deck.DeckPosition position;
    /**
     * Card count taken once at dispatch; later chunks stop once this many cards are collected.
     */
    private int numInDeck;
    /**
     * Raw reply entries already applied, kept so that a repeated entry can be spotted.
     */
    private final List<String> dataReceived = new ArrayList<>();

    /**
     * Defaults to the local player's deck, all cards (count 0), read from the top.
     */
    public ActionRequestInfoDeck() {
        this(Game.getCurrentGame().getPlayerRole(), 0, Deck.DeckPosition.TOP);
    }

    public ActionRequestInfoDeck(Game.GamePlayerRole rolePlayer, int numToRequest, Deck.DeckPosition position) {
        this.rolePlayer = rolePlayer;
        this.numToRequest = numToRequest;
        this.position = position;
    }

    @Override
    protected void dispatch() {
        // The count is taken before the first request, so every chunk is checked against the same
        // limit.
        this.numInDeck = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(this.rolePlayer)
                .getDeckZone(Deck.DeckType.MAIN).getTotalCards();
        if (this.numToRequest == 0) this.numToRequest = this.numInDeck;
        this.requestDataChunk(0);
    }

    /**
     * chunkId starts at 0 and rises by one per follow-up request, so the server can tell which
     * slice is wanted.
     */
    private void requestDataChunk(int chunkId) {
        try {
            GameSendActionAttempt attempt = new GameSendActionAttempt("RQDINFO",
                    this.getOrderId(), String.valueOf(chunkId));
            // Each call installs a new handler for the same token, and the handler captures this
            // call's attempt and chunkId.
            Player.getNetworkFrame().getGameReceiver().setCustomPacketRedirectByToken("DINFO", packet -> {
                if (packet.getDataArgsNum() < 1 || packet.getDataArgument(0).equals("!3")) return;
                ZoneDeck zoneDeck = UI.getTabGame().getFieldScene().getGameField()
                        .getPlayerFieldByRole(this.rolePlayer).getDeckZone(Deck.DeckType.MAIN);
                // A first entry of "0" means no card data; the action then ends with a single null
                // result.
                if (!packet.getDataArgument(0).equals(String.valueOf(0))) {
                    for (int i = 0; i < packet.getDataArgsNum(); i++) {
                        // Once an entry matches one already received, the handler returns without
                        // finishing or asking for more.
                        if (this.dataReceived.contains(packet.getDataArgument(i))) return;
                        this.dataReceived.add(packet.getDataArgument(i));
                        // The table's current size is the offset from the chosen end. For example,
                        // after 3 cards the next entry maps to the fourth card from the top or
                        // bottom. The size grows only when a card was found.
                        Card3D card3D = this.position == Deck.DeckPosition.TOP ? zoneDeck.getTopCard(this.getDataTable().size()) :
                                zoneDeck.getBottomCard(this.getDataTable().size());
                        CardIndex.assignCardFromShortPacketData(packet.getDataArgument(i), card3D);
                        if (card3D != null) this.getDataTable().add(card3D.getCardIndex());
                    }
                    // Ask for the next chunk while more cards are wanted and available
                    if (packet.getDataArgsNum() > 1 && this.getDataTable().size() < this.numToRequest &&
                            this.getDataTable().size() < this.numInDeck) {
                        attempt.setReceivedPacketAsSatisfying();
                        this.requestDataChunk(chunkId + 1);
                        return;
                    }
                } else this.getDataTable().add(null);
                // Final reply: the listener is removed before completion so later replies with the
                // token are not handled here.
                attempt.setReceivedPacketAsSatisfying();
                Player.getNetworkFrame().getGameReceiver().stopPacketRedirectByToken("DINFO");
                this.setAsCompleted();
            });
            attempt.send();
        } catch (UnknownHostException ex) {
            Log.printMessage(ex);
        }
    }
}
