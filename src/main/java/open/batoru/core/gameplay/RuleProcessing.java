package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.actions.ActionBanish;
import open.batoru.core.gameplay.actions.ActionCrush;
import open.batoru.core.gameplay.actions.ActionReturnToDeck;
import open.batoru.core.gameplay.actions.ActionShuffleDeck;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.CardAbilities;
import open.batoru.game.FieldData;

/**
 * The rule processing done after actions: the constant abilities are updated, then the rules apply
 * (SIGNI with 0 or less power are banished; a player whose deck is empty refreshes it: the trash is
 * shuffled back into the deck and one life cloth is crushed). It repeats until no rule applies, then the
 * handlers waiting for its end run.
 */
public class RuleProcessing implements Disposable
{
    private final List<Runnable> handlersOnFinished = new ArrayList<>();
    private boolean isProcessing;

    /**
     * Runs the rule processing, unless it is running already.
     */
    public void process()
    {
        if (isProcessing)
        {
            return;
        }
        isProcessing = true;

        Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();

        final List<GameAction<?>> actions = new ArrayList<>();
        addBanishActions(actions);
        if (actions.isEmpty())
        {
            addRefreshActions(Game.getCurrentGame().getGameRules().getTurnPlayer(), actions);
            addRefreshActions(Game.getCurrentGame().getGameRules().getTurnPlayerOpponent(), actions);
        }

        if (actions.isEmpty())
        {
            finish();
            return;
        }

        // Process again once the rules were applied: they may apply again
        actions.getLast().setOnActionCompleted(() ->
        {
            isProcessing = false;
            process();
        });
        actions.forEach(action -> Game.getCurrentGame().getActionQueue().addAction(action));
    }

    private static void addBanishActions(final List<GameAction<?>> actions)
    {
        // In card id order, the same on both clients
        final List<CardIndex> candidates = new ArrayList<>(Game.getCurrentGame().getIndexRegistry().getAllIndexes());
        candidates.sort(Comparator.comparingInt(CardIndex::getId));
        final List<CardIndex> cards = new ArrayList<>();
        for (final CardIndex cardIndex : candidates)
        {
            if (cardIndex.getIndexedInstance() != null && GameConst.CardLocation.isSIGNI(cardIndex.getLocation()) &&
                cardIndex.getUnderType() == GameConst.CardUnderType.NONE && cardIndex.isFaceUp() &&
                cardIndex.getIndexedInstance().getPower().getValue() <= 0)
            {
                cards.add(cardIndex);
            }
        }
        addAtOnce(cards.stream().map(ActionBanish::new).toList(), actions);
    }

    private static void addRefreshActions(final Game.GamePlayerRole rolePlayer, final List<GameAction<?>> actions)
    {
        if (CardAbilities.getDeckCount(rolePlayer) > 0 || CardAbilities.getTrashCount(rolePlayer) == 0)
        {
            return;
        }

        addAtOnce(FieldData.getZoneByLocation(rolePlayer, GameConst.CardLocation.TRASH).getZoneCardList().stream()
            .map(card3D -> new ActionReturnToDeck(card3D.getCardIndex(), Deck.DeckPosition.TOP)).toList(), actions);

        final GameAction<?> actionShuffle = new ActionShuffleDeck(rolePlayer, -1, Deck.DeckPosition.TOP);
        actionShuffle.setOnActionCompleted(() ->
        {
            if (rolePlayer == Game.getCurrentGame().getGameRules().getTurnPlayer())
            {
                Game.getCurrentGame().getGameRules().incrementTurnPlayerRefreshesCount();
            }
        });
        actions.add(actionShuffle);
        actions.add(new ActionCrush(rolePlayer, AbilityConst.LifeBurst.ACTIVATE));
    }

    /**
     * Adds actions done at once (chained in their order).
     */
    private static void addAtOnce(final List<? extends GameAction<?>> group, final List<GameAction<?>> actions)
    {
        for (int i = 0; i < group.size(); i++)
        {
            group.get(i).setAtOnce(i > 0 ? group.get(i - 1) : null, i, group.size());
        }
        actions.addAll(group);
    }

    private void finish()
    {
        isProcessing = false;
        final List<Runnable> handlers = new ArrayList<>(handlersOnFinished);
        handlersOnFinished.clear();
        handlers.forEach(Runnable::run);
    }

    /**
     * Runs a handler once the rule processing ends: it runs the rule processing now if it isn't running.
     */
    public void setOnRuleProcessingFinished(final Runnable handler)
    {
        handlersOnFinished.add(handler);
        process();
    }

    @Override
    public void dispose()
    {
        handlersOnFinished.clear();
        isProcessing = false;
    }
}
