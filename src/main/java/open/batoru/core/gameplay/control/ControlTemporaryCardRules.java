package open.batoru.core.gameplay.control;

import open.batoru.core.Deck;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionAddToHand;
import open.batoru.core.gameplay.actions.ActionAddToLifeCloth;
import open.batoru.core.gameplay.actions.ActionExclude;
import open.batoru.core.gameplay.actions.ActionPutInEner;
import open.batoru.core.gameplay.actions.ActionReturnToDeck;
import open.batoru.core.gameplay.actions.ActionTrash;

/**
 * Rules a card gets for a while from effects, kept on its {@link CardIndex}: where it goes instead when it leaves
 * the field ({@link CardIndex#setOverrideLocation}).
 */
public final class ControlTemporaryCardRules
{
    /**
     * When a card with an override location is about to leave the field by another way, moves it there instead:
     * the given action completes without a result and the replacing move is queued.
     *
     * @return True if the action was replaced
     */
    public static boolean applyLocationOverrideOnLeaveField(CardIndex cardIndex, GameAction<?> action)
    {
        if (cardIndex == null || cardIndex.getOverrideLocation() == null
                || !GameConst.CardLocation.isOnField(cardIndex.getLocation()))
            return false;
        GameAction<?> replacement = switch (cardIndex.getOverrideLocation())
        {
            case TRASH, TRASH_LRIG -> new ActionTrash(cardIndex);
            case EXCLUDED -> new ActionExclude(cardIndex);
            case HAND -> new ActionAddToHand(cardIndex);
            case ENER -> new ActionPutInEner(cardIndex);
            case LIFE_CLOTH -> new ActionAddToLifeCloth(cardIndex);
            case DECK_MAIN, DECK_LRIG -> new ActionReturnToDeck(cardIndex, Deck.DeckPosition.BOTTOM);
            default -> null;
        };
        if (replacement == null || replacement.getClass() == action.getClass())
            return false;
        cardIndex.resetOverrideLocation();
        replacement.setSourceAbility(action.getSourceAbility());
        replacement.setSourceCardIndex(action.getSourceCardIndex());
        replacement.setSourceCost(action.getSourceCost());
        replacement.setAsNonOverridableAction();
        action.completeEmpty();
        Game.getCurrentGame().getActionQueue().addAction(replacement);
        return true;
    }

    private ControlTemporaryCardRules() {}
}
