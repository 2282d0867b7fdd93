package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.ActionQueue;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionPhaseAdvanceEnd;
import open.batoru.core.gameplay.actions.ActionPutOnFieldKey;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSIGNI;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSpell;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.events.EventActivateAbility;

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
    private boolean shouldForceCallNextEffects = true;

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
     * Called when nothing runs any more during the phase.
     */
    public void onIdle()
    {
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
        game.getChronoScheduler().expireOnPhaseEnd();
        shouldForceCallNextEffects = true;
        // the next phase starts once what this end caused is done
        Runnable startNext = () -> ActionQueue.runLater(() -> {
            if (Game.getCurrentGame() == game && game.getGameState() == Game.GameState.IN_GAME)
                game.getGameRules().advanceNextPhaseStart();
        });
        if (game.getActionQueue().isIdle())
            startNext.run();
        else
            game.getIdleStateCoordinator().setOnNextIdle(startNext);
    }

    public final void internalOnIdle()
    {
        if (isActive)
            onIdle();
    }

    public final boolean isActive()
    {
        return isActive;
    }

    /**
     * Sets whether the effects waiting to resolve are resolved as this phase starts (not when a turn was ended by
     * force); set back after the phase.
     */
    public void setShouldForceCallNextEffects(boolean set)
    {
        shouldForceCallNextEffects = set;
    }

    public boolean shouldForceCallNextEffects()
    {
        return shouldForceCallNextEffects;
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
     * Queues the wait for a player's move.
     */
    static PlayerControl.MoveAction queueMove(Game.GamePlayerRole role, PlayerControl.MoveKind... allowedKinds)
    {
        PlayerControl.MoveAction action = new PlayerControl.MoveAction(role, allowedKinds);
        queueAction(action);
        return action;
    }

    /**
     * Carries out a move playing a card or using an ability.
     */
    static void executeMove(Game.GamePlayerRole role, PlayerControl.Move move)
    {
        CardIndex cardIndex = move.getCardIndex();
        if (cardIndex == null || cardIndex.getIndexedInstance() == null)
            return;
        switch (move.kind())
        {
            case PLAY ->
            {
                CardConst.CardType type = cardIndex.getCardReference().getType();
                if (type == CardConst.CardType.SIGNI || type == CardConst.CardType.RESONA)
                {
                    if (move.arg() >= 0 && move.arg() < GameConst.CardLocation.values().length)
                        queueAction(new ActionPutOnFieldSIGNI(cardIndex, GameConst.CardLocation.values()[move.arg()], 0));
                }
                else if (type == CardConst.CardType.KEY)
                    queueAction(new ActionPutOnFieldKey(cardIndex));
                else
                    queueAction(new ActionPutOnFieldSpell(cardIndex, role, null));
            }
            case ABILITY ->
            {
                if (move.arg() < 0 || move.arg() >= cardIndex.getIndexedInstance().getAbilityList().size())
                    return;
                Ability ability = cardIndex.getIndexedInstance().getAbilityList().get(move.arg());
                queueStep(() -> Game.getCurrentGame().getGameRules().getEffectProcessor()
                        .processAbilities(new EventActivateAbility(ability)));
            }
            default ->
            {
            }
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

    void dispose()
    {
        isActive = false;
    }
}
