package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.ActionQueue;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionPhaseAdvanceEnd;
import open.batoru.core.gameplay.actions.ActionPutInCheckZone;
import open.batoru.core.gameplay.actions.ActionPutOnFieldKey;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSIGNI;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSpell;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.EventActivateAbility;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.networking.PacketParser;

/**
 * A phase (or step) of a turn. It starts when the previous one has ended, does its part of the turn by queueing
 * actions, and is told when the queue is idle ({@link #onIdle()}) to go on; it ends with an
 * {@link ActionPhaseAdvanceEnd}, then the next phase starts once the end's effects are done.
 * A phase that queues nothing when it starts ends at once.
 */
public abstract class Phase
{
    private final GamePhase id;
    private boolean isActive;
    private boolean isInOnIdle;
    private boolean isIdleAgain;
    private boolean shouldForceCallNextEffects = true;
    private GameAction<?> actionLast;

    Phase(GamePhase id)
    {
        this.id = id;
    }

    public final GamePhase getId()
    {
        return id;
    }

    /**
     * Does the phase's work as it starts.
     */
    abstract void onStart();

    /**
     * Does the phase's work as it ends.
     */
    void onEnd()
    {
    }

    /**
     * Called when nothing runs any more during the phase: ends it once its last action ({@link #endAfter}) completed.
     */
    public void onIdle()
    {
        if (actionLast != null && actionLast.isCompleted())
        {
            actionLast = null;
            advance();
        }
    }

    /**
     * Called when actions start running during the phase.
     */
    public void onBusy()
    {
    }

    public final void internalOnStart()
    {
        Game game = Game.getCurrentGame();
        isActive = true;
        actionLast = null;
        if (shouldForceCallNextEffects)
            game.getGameRules().getEffectProcessor().resolveWaitingEffects();
        int lastOrder = game.getActionQueue().getLastProcessedOrder();
        onStart();
        if (isActive && game.getActionQueue().isIdle() && game.getActionQueue().getLastProcessedOrder() == lastOrder)
            queueAction(new ActionPhaseAdvanceEnd());
    }

    public final void internalOnEnd()
    {
        Game game = Game.getCurrentGame();
        isActive = false;
        onEnd();
        shouldForceCallNextEffects = true;
        // the next phase starts once what this end caused is done; a phase to skip is passed over first
        Runnable startNext = () -> ActionQueue.runLater(() -> {
            if (Game.getCurrentGame() != game || game.getGameState() != Game.GameState.IN_GAME)
                return;
            game.getGameRules().getPhaseList().getNextPhase();
            game.getGameRules().advanceNextPhaseStart();
        });
        if (game.getActionQueue().isIdle())
            startNext.run();
        else
            game.getIdleStateCoordinator().setOnNextIdle(startNext);
    }

    /**
     * Tells the phase that nothing runs. The queue may go idle again while {@link #onIdle()} runs (an action it
     * queued completed at once): the phase is then told again once that call has returned, if still idle.
     */
    public final void internalOnIdle()
    {
        if (!isActive)
            return;
        if (isInOnIdle)
        {
            isIdleAgain = true;
            return;
        }
        isInOnIdle = true;
        try
        {
            do
            {
                isIdleAgain = false;
                onIdle();
            }
            while (isIdleAgain && isActive && Game.getCurrentGame().getActionQueue().isIdle());
        }
        finally
        {
            isInOnIdle = false;
        }
    }

    /**
     * Sets whether the effects waiting to resolve are resolved as this phase starts (not when a turn was ended by
     * force); set back after the phase.
     */
    public void setShouldForceCallNextEffects(boolean set)
    {
        shouldForceCallNextEffects = set;
    }

    // ################ HELPERS #################

    static void queueAction(GameAction<?> action)
    {
        Game.getCurrentGame().getActionQueue().addAction(action);
    }

    /**
     * Queues a piece of the phase's work, run in turn with the actions.
     */
    static void queueStep(Runnable step)
    {
        queueAction(new GameAction<Void>()
        {
            @Override
            protected void dispatch()
            {
                step.run();
                setAsCompleted();
            }
        });
    }

    /**
     * Ends the phase once the given action, its last one (set before it is queued), has completed and nothing runs
     * any more.
     */
    void endAfter(GameAction<?> action)
    {
        actionLast = action;
    }

    /**
     * Ends the phase.
     */
    static void advance()
    {
        queueAction(new ActionPhaseAdvanceEnd());
    }

    static Game.GamePlayerRole getTurnPlayer()
    {
        return Game.getCurrentGame().getGameRules().getTurnPlayer();
    }

    /**
     * Queues the wait for a player's move, once what the last move caused (its actions and the effects they trigger)
     * is done: while actions run it queues nothing and returns null, and the phase's next {@link #onIdle()} asks again.
     */
    static PlayerControl.MoveAction queueMove(Game.GamePlayerRole role, PlayerControl.MoveKind... allowedKinds)
    {
        if (!Game.getCurrentGame().getActionQueue().isIdle())
            return null;
        PlayerControl.MoveAction action = new PlayerControl.MoveAction(role, allowedKinds);
        queueAction(action);
        return action;
    }

    /**
     * Carries out a move playing a card or using an ability. The card of a play may still be hidden on this client:
     * the move's argument tells what is played, and the actions reveal the card.
     */
    static void executeMove(Game.GamePlayerRole role, PlayerControl.Move move)
    {
        CardIndex cardIndex = move.getCardIndex();
        if (cardIndex == null)
            return;
        switch (move.kind())
        {
            case PLAY ->
            {
                if (move.arg() >= 0 && move.arg() < GameConst.CardLocation.values().length)
                    queueAction(new ActionPutOnFieldSIGNI(cardIndex, GameConst.CardLocation.values()[move.arg()], 0));
                else if (move.arg() == PlayerControl.PLAY_SPELL)
                    queueAction(new ActionPutOnFieldSpell(cardIndex, role, null));
                else if (move.arg() == PlayerControl.PLAY_KEY)
                    queueAction(new ActionPutOnFieldKey(cardIndex));
                else if (move.arg() == PlayerControl.PLAY_ARTS_PIECE)
                {
                    // the ARTS or piece goes to the check zone, then its use triggers its ability
                    ActionPutInCheckZone action = new ActionPutInCheckZone(cardIndex);
                    queueAction(action);
                    queueStep(() -> {
                        if (!action.isSuccessful())
                            return;
                        GameConst.GameEventId eventId = cardIndex.getCardReference().getType() == CardConst.CardType.PIECE ?
                                GameConst.GameEventId.USE_PIECE : GameConst.GameEventId.USE_ARTS;
                        Game.getCurrentGame().getGameRules().getEffectProcessor()
                                .processAbilities(new GameEvent(eventId, cardIndex, cardIndex, null, null));
                    });
                }
            }
            case ABILITY ->
            {
                // a card used from a hidden place (the hand) is shown first
                if (!GameConst.CardLocation.isPublic(cardIndex.getLocation()))
                    queueAction(new RevealCard(cardIndex));
                queueStep(() -> {
                    if (cardIndex.getIndexedInstance() == null || move.arg() < 0
                            || move.arg() >= cardIndex.getIndexedInstance().getAbilityList().size())
                        return;
                    Ability ability = cardIndex.getIndexedInstance().getAbilityList().get(move.arg());
                    Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(new EventActivateAbility(ability));
                });
            }
            default ->
            {
            }
        }
    }

    /**
     * Shows a hidden card to both players: the client that doesn't know it asks the server. Completes with the card.
     */
    public static class RevealCard extends GameAction<CardIndex>
    {
        protected final CardIndex cardIndex;

        protected RevealCard(CardIndex cardIndex)
        {
            this.cardIndex = cardIndex;
        }

        @Override
        protected CardIndex getRequestedCardIndex()
        {
            return cardIndex;
        }

        @Override
        protected void dispatch()
        {
            if (cardIndex.getIndexedInstance() == null && !isDataReceived())
            {
                requestData();
                return;
            }
            onRevealed();
        }

        /**
         * Completes the action once both players know the card.
         */
        protected void onRevealed()
        {
            getDataTable().add(cardIndex);
            setAsCompleted();
        }

        @Override
        protected void onDataReceived(PacketParser packet)
        {
            CardIndex.assignCardFromShortPacketData(packet.getDataArgument(1), cardIndex.getSourceCard3D());
        }
    }

    /**
     * Ends the turn of the turn player who retired.
     */
    static void retire()
    {
        Game.getCurrentGame().getGameRules().setRetireAsUsed();
        queueStep(() -> Game.getCurrentGame().getGameRules().forceEndTurn());
    }
}
