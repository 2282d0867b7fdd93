package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardGameAction;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.game._3d.Card3D;
import open.batoru.networking.PacketParser;

/**
 * Asks the server for a card of a private place (hand, deck...) so that both players know it, before it is
 * put where everyone sees it.
 */
public class ActionRequestInfoPrivateCard extends CardGameAction {
    private final Card3D card3D;

    public ActionRequestInfoPrivateCard(Card3D card3D) {
        this.card3D = card3D;
    }

    @Override
    protected void dispatch() {
        if (card3D == null) {
            completeEmpty();
        } else if (!isDataReceived()) {
            requestData();
        } else {
            card3D.getCardIndex().markAsKnownByBothPlayers(true);
            addCardIndexData(card3D.getCardIndex());
            setAsCompleted();
        }
    }

    @Override
    protected CardIndex getRequestedCardIndex() {
        return card3D.getCardIndex();
    }

    @Override
    protected void onDataReceived(PacketParser packet) {
        CardIndex.assignCardFromShortPacketData(packet.getDataArgument(1), card3D);
    }
}
