package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.events.EventTarget;
import open.batoru.game.PlayerHand;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.log.events.LogEventTarget;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

/**
 * The other player's side of a choice of cards ({@link ActionManualTargetCard}, {@link ActionManualSearchDeck},
 * {@link ActionManualChoiceHand}): completes with the cards the choosing player picked, fires the same
 * target events, and marks the picked cards as chosen. A choice from the hand (face down cards of this player's
 * hand) only tells how many cards were chosen: that many of this player's hand cards stand for them. The choosing
 * player's action sends its choice even when it passes for lack of cards (0: none).
 */
public class ActionPlayerChoiceCard extends ActionPlayerChoice<CardIndex> {
    private final TargetFilter filter;

    public ActionPlayerChoiceCard(TargetFilter filter) {
        this.filter = filter;
    }

    public ActionPlayerChoiceCard() {
        this(null);
    }

    @Override
    void onChoiceReceived(PacketParser packet) {
        if (packet.getToken().equals("SELCH")) {
            // The chooser picked face down cards of this player's hand
            PlayerHand hand = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(
                    Game.getCurrentGame().getPlayerRole()).getHand();
            List<Card3D> cards = hand.getZoneCardList();
            for (int i = 0; i < Math.min(Integer.parseInt(packet.getDataArgument(1)), cards.size()); i++) {
                getDataTable().add(cards.get(i).getCardIndex());
                hand.markCardAsChosen(cards.get(i));
            }
            return;
        }
        Game.GamePlayerRole rolePlayer = filter != null && (filter.getHintOwnerFlags() & 1) == 0 ?
                Game.GamePlayerRole.getOpponentRole(filter.getSourceTargetRole()) :
                filter != null ? filter.getSourceTargetRole() : null;
        GameConst.CardLocation privateLocation = filter == null ? null :
                filter.getHintLocationsData().contains(GameConst.CardLocation.HAND) ? GameConst.CardLocation.HAND :
                filter.getHintLocationsData().contains(GameConst.CardLocation.LOOKED) ? GameConst.CardLocation.LOOKED : null;
        for (int i = 1; i < packet.getDataArgsNum(); i++) {
            CardIndex cardIndex = findCard(packet.getDataArgument(i), rolePlayer, privateLocation);
            if (cardIndex == null) continue;
            getDataTable().add(cardIndex);
            if (cardIndex.getSourceCard3D().getOwnerZone() != null)
                cardIndex.getSourceCard3D().getOwnerZone().markCardAsChosen(cardIndex.getSourceCard3D());
        }
        // Targeting triggers, as on the choosing player's side
        if (filter != null && filter.isTargeted() && !getDataTable().isEmpty()) {
            for (int i = 0; i < getDataTable().size(); i++) {
                UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar().setEffectChosenTarget(
                        getSourceAbility(), filter.getSourceTargetRole(), getDataTable().get(i));
                EventTarget event = new EventTarget(getDataTable().get(i), getSourceCardIndex(), getSourceAbility(),
                        getSourceCost(), filter.getSourceTargetRole());
                event.setAtOnce(i, getDataTable().size());
                if (getSourceCost() == null) setLogEvent(new LogEventTarget(event));
                Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(event);
            }
            Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
        }
    }
}
