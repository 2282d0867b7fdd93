package open.batoru.core.gameplay.actions;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;

/**
 * Puts a card back on top or at the bottom of its owner's deck (the LRIG deck for LRIG deck cards), where
 * it is anonymous again: both clients tell the server ({@code RET}), which puts it back once.
 * Without a card, the top card of the given place of the given player is returned.
 */
public class ActionReturnToDeck extends ActionMoveCard {
    private final Deck.DeckPosition position;

    public ActionReturnToDeck(CardIndex cardIndex, Deck.DeckPosition position) {
        super(cardIndex);
        this.position = position;
    }

    public ActionReturnToDeck(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Deck.DeckPosition position) {
        this.rolePlayer = rolePlayer;
        this.location = location;
        this.position = position;
    }

    /**
     * @return True when a rule check keeps the card from going back to its deck.
     */
    public static boolean isMovementBlocked(CardIndex cardIndex, CardIndex sourceCard, Ability sourceAbility, AbilityCost sourceCost) {
        if (cardIndex == null) return true;
        if (cardIndex.getIndexedInstance() == null) return false;
        GameConst.CardLocation to = getDeckLocation(cardIndex);
        Game.GamePlayerRole role = cardIndex.getCurrentOwnerSafe();
        return Game.getCurrentGame().getGameRules().getPlayerRuleChecks(role)
                .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_CARD_BE_MOVED)
                .check(role, sourceCard, sourceAbility, cardIndex.getLocation(), to) == RuleCheck.RuleCheckState.BLOCK ||
                sourceAbility != null && (cardIndex.getIndexedInstance().getRCRegistry()
                        .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED)
                        .check(cardIndex, sourceCard, sourceAbility, sourceCost) == RuleCheck.RuleCheckState.BLOCK ||
                        cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED)
                                .check(cardIndex, sourceCard, sourceAbility, sourceCost, to) == RuleCheck.RuleCheckState.BLOCK);
    }

    private static GameConst.CardLocation getDeckLocation(CardIndex cardIndex) {
        return Card3D.isMainDeckCard(cardIndex.getSourceCard3D()) ? GameConst.CardLocation.DECK_MAIN : GameConst.CardLocation.DECK_LRIG;
    }

    @Override
    protected void dispatch() {
        if (!prepareCard(false)) return;
        GameConst.CardLocation to = getDeckLocation(getCardIndex());
        if (getCardIndex().getLocation() == to ||
                isMovementBlocked(getCardIndex(), getSourceCardIndex(), getSourceAbility(), getSourceCost())) {
            completeEmpty();
            return;
        }
        if (fireMoveEvents(to, position == Deck.DeckPosition.TOP ? AbilityConst.ActionHint.TOP : AbilityConst.ActionHint.BOTTOM, true))
            return;
        addCardIndexData();
        Game.GamePlayerRole roleOwner = getCardIndex().getId() > 0 ? CardIndex.getOriginalOwner(getCardIndex().getId()) :
                getCardIndex().getCurrentOwnerSafe();
        Deck.DeckType deckType = to == GameConst.CardLocation.DECK_MAIN ? Deck.DeckType.MAIN : Deck.DeckType.LRIG;
        Zone.ZonePosition zonePosition = position == Deck.DeckPosition.TOP ? Zone.ZonePosition.TOP : Zone.ZonePosition.BOTTOM;
        // The card becomes anonymous in the server's deck, then here once it is there
        Runnable onReturned = () -> playMove(getField(roleOwner).getDeckZone(deckType), zonePosition, () -> {
            getCardIndex().clearIdentity();
            getCardIndex().getSourceCard3D().updateImageSet();
        });
        sendChoice(this, "RET", packet -> onReturned.run(), String.valueOf(roleOwner.getId()),
                deckType.name(), position.name(), String.valueOf(getCardIndex().getId()));
    }
}
