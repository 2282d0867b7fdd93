package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;

/**
 * Ener charge. With a source ability, the top card of the deck of the ability's owner goes to the ener
 * zone (a silent charge fires no events). Without one it is the ener phase charge as the other player
 * sees it: the turn player's choice of a card from the hand or a SIGNI (or none) comes from the server.
 */
public class ActionEnerCharge extends ActionPutInEner {

    public ActionEnerCharge(boolean isSilent) {
        this.isSilent = isSilent;
    }

    @Override
    protected void dispatch() {
        if (getCardIndex() != null || getSourceAbility() != null) {
            super.dispatch();
            return;
        }
        isSilent = false;
        waitForChoice(this, packet -> chargeChosenCard(ActionPlayerChoice.findCard(
                packet.getDataArgument(1), getRolePlayer(), GameConst.CardLocation.HAND)));
    }

    /**
     * Charges the card chosen in the ener phase, or completes with no result when none was.
     */
    void chargeChosenCard(CardIndex cardIndex) {
        if (cardIndex == null) {
            completeEmpty();
            return;
        }
        setCardIndex(cardIndex);
        super.dispatch();
    }
}
