package open.batoru.core.gameplay;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import open.batoru.Log;
import open.batoru.core.Game;
import open.batoru.core.Player;
import open.batoru.core.gameplay.actions.override.OverrideAction;
import open.batoru.core.gameplay.actions.override.OverrideResult;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.callback.CallbackThread;
import open.batoru.core.gameplay.rulechecks.ActionOverrideRuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.DataTable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.overlay.log.events.LogEvent;
import open.batoru.networking.PacketParser;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * One step of a game (move a card, ask a player, pay a cost...), run by the {@link ActionQueue}.
 * <p>Design note:
 * <ul>
 * <li>Life cycle: the queue dispatches the action on the FX thread ({@link #dispatch()}); the first dispatch gives it
 * the next order id, counted the same way by both clients, so both name the same action with the same number. The
 * action ends with {@link #setAsCompleted()} (at once or when its animation or the server's answer comes), then the
 * queue goes on. Its results are in {@link #getDataTable()}.</li>
 * <li>Hidden data: {@link #requestData()} asks the server for the card the action needs; the answer runs
 * {@link #onDataReceived(PacketParser)} and dispatches the action again, with {@link #isDataReceived()} true.</li>
 * <li>Handlers (dispatched, completed, blocked) add up and run in the order they were set.</li>
 * <li>At once: actions done "at the same time" are chained with {@link #setAtOnce(GameAction, int, int)}.</li>
 * <li>Overrides: {@link #applyActiveOverrideActions(Game.GamePlayerRole, GameEvent...)} looks for effects replacing
 * the action; when one applies the action is blocked: it completes with a null result without running its completion
 * handlers, and keeps the {@link OverrideResult} that the effect's thread executes.</li>
 * <li>Threads: an effect's {@link CallbackThread} that queues an action blocks until that action has completed.</li>
 * </ul>
 *
 * @param <T> Type of the results
 */
public abstract class GameAction<T>
{
    private final DataTable<T> dataTable = new DataTable<>();
    private int orderId = -1;
    private volatile boolean isCompleted;
    private boolean isDispatched;
    private boolean isDataReceived;
    private boolean isBlocked;
    private boolean isNonOverridable;
    private boolean isNonMandatory;
    private boolean isMidEff;

    private final List<Runnable> handlersDispatched = new ArrayList<>();
    private final List<Runnable> handlersCompleted = new ArrayList<>();
    private final List<Runnable> handlersBlocked = new ArrayList<>();
    private final List<Runnable> handlersOverridden = new ArrayList<>();
    // handlers set before the first dispatch survive a reset()
    private int numPresetCompleted;
    private int numPresetBlocked;

    private GameAction<?> prevAtOnce;
    private int indexAtOnce;
    private int countAtOnce = 1;

    private Ability sourceAbility;
    private CardIndex sourceCardIndex;
    private AbilityCost sourceCost;
    private LogEvent logEvent;
    private OverrideResult sourceOverrideResult;
    private CallbackGameAction<?> callbackAction;
    // effect thread blocked while this action runs (nested action), or null
    private CallbackThread waitingThread;
    private ActionQueue queue;

    /**
     * Does the action's work. Runs on the FX thread, once more after each answer to {@link #requestData()}.
     * It must end, now or later, with {@link #setAsCompleted()}.
     */
    protected abstract void dispatch();

    /**
     * Receives the server's answer to {@link #requestData()} (argument 1 is the card's short data), just before the
     * action is dispatched again.
     */
    protected void onDataReceived(PacketParser packet)
    {
    }

    // Called by the queue
    final void internalDispatch(ActionQueue queue)
    {
        if (!isDispatched)
        {
            isDispatched = true;
            this.queue = queue;
            orderId = queue.nextOrderId();
            numPresetCompleted = handlersCompleted.size();
            numPresetBlocked = handlersBlocked.size();
            queue.callOnActionDispatched(this);
            for (Runnable handler : new ArrayList<>(handlersDispatched))
                handler.run();
        }
        try
        {
            dispatch();
        }
        catch (RuntimeException ex)
        {
            Log.printMessage(ex);
            if (!isCompleted)
                setAsCompleted();
        }
    }

    final void setWaitingThread(CallbackThread thread)
    {
        waitingThread = thread;
    }

    final CallbackThread getWaitingThread()
    {
        return waitingThread;
    }

    /**
     * @return The id both clients give this action, or -1 before its first dispatch
     */
    public final int getOrderId()
    {
        return orderId;
    }

    /**
     * @return The results of this action; a choice that found nothing holds a single null
     */
    public final DataTable<T> getDataTable()
    {
        return dataTable;
    }

    /**
     * Ends the action: runs the completion handlers (unless the action was blocked), then lets the queue, or the effect
     * thread waiting for it, go on. Later calls do nothing. Called from another thread, the action is completed at
     * once and the rest happens on the FX thread.
     */
    public final void setAsCompleted()
    {
        if (isCompleted)
            return;
        isCompleted = true;
        FX.run(this::finishCompletion);
    }

    private void finishCompletion()
    {
        if (!isBlocked)
            for (Runnable handler : new ArrayList<>(handlersCompleted))
                handler.run();
        if (queue != null)
            queue.onActionCompleted(this);
    }

    /**
     * Completes the action with no result (a single null): there was nothing to do.
     */
    public final void completeEmpty()
    {
        dataTable.add(null);
        setAsCompleted();
    }

    public final boolean isCompleted()
    {
        return isCompleted;
    }

    /**
     * @return True when the action completed, was not blocked and has a first result that is not null
     */
    public final boolean isSuccessful()
    {
        return isCompleted && !isBlocked && dataTable.get() != null;
    }

    /**
     * Makes the action new again so it can be queued once more (after an override was declined or failed):
     * results, states and the handlers set while it ran are cleared, and it won't be overridden again.
     */
    public void reset()
    {
        dataTable.clear();
        isCompleted = false;
        isDispatched = false;
        isDataReceived = false;
        isBlocked = false;
        isNonOverridable = true;
        orderId = -1;
        waitingThread = null;
        logEvent = null;
        handlersCompleted.subList(Math.min(numPresetCompleted, handlersCompleted.size()), handlersCompleted.size()).clear();
        handlersBlocked.subList(Math.min(numPresetBlocked, handlersBlocked.size()), handlersBlocked.size()).clear();
    }

    // Handlers

    /**
     * Adds a handler run when the action is dispatched the first time, before its work.
     */
    public final void setOnActionDispatched(Runnable handler)
    {
        if (handler != null)
            handlersDispatched.add(handler);
    }

    /**
     * Adds a handler run when the action completes (at once if it already has); blocked actions don't run them.
     */
    public final void setOnActionCompleted(Runnable handler)
    {
        if (handler == null)
            return;
        if (isCompleted)
        {
            if (!isBlocked)
                handler.run();
        }
        else
            handlersCompleted.add(handler);
    }

    /**
     * Adds a handler run when an override blocks the action.
     */
    public final void setOnActionBlocked(Runnable handler)
    {
        if (handler != null)
            handlersBlocked.add(handler);
    }

    /**
     * Adds a handler run once the override that replaced this action has been carried out.
     */
    public final void setOnActionOverridden(Runnable handler)
    {
        if (handler != null)
            handlersOverridden.add(handler);
    }

    public final void callOnActionOverridden()
    {
        for (Runnable handler : new ArrayList<>(handlersOverridden))
            handler.run();
    }

    /**
     * Resolves the effects waiting to resolve once this action has completed and the rules were checked after it.
     */
    protected final void resolveEffectsAfterRules()
    {
        setOnActionCompleted(() -> Game.getCurrentGame().getGameRules().getRuleProcessor().setOnRuleProcessingFinished(
                () -> Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects()));
    }

    // Hidden data

    /**
     * Asks the server for the card this action needs (see the protocol's RQD): the card of
     * {@link #getRequestedCardIndex()} when there is one, else the top card of the main deck of
     * {@link #getRequestedRole()}. The answer dispatches the action again.
     */
    protected final void requestData()
    {
        CardIndex cardIndex = getRequestedCardIndex();
        Game.GamePlayerRole role = getRequestedRole();
        GameConst.CardLocation location = cardIndex != null && cardIndex.getLocation() != null ?
                cardIndex.getLocation() : GameConst.CardLocation.DECK_MAIN;
        int cardId = cardIndex != null ? cardIndex.getId() : 0;
        sendChoice(this, "RQD", packet -> FX.run(() -> {
            if (isCompleted || isDataReceived)
                return;
            isDataReceived = true;
            onDataReceived(packet);
            Game.getCurrentGame().getActionQueue().redispatch(this);
        }), String.valueOf(role.getId()), location.name(), isRequestedFromBottom() ? "BOTTOM" : "TOP", String.valueOf(cardId),
                "ALL");
    }

    /**
     * @return The card whose data {@link #requestData()} asks for, or null for an anonymous deck card
     */
    protected CardIndex getRequestedCardIndex()
    {
        return null;
    }

    /**
     * @return The player whose card {@link #requestData()} asks for: the requested card's owner, else the owner of
     * the source ability or card, else the turn player (this client's player before the first turn)
     */
    protected Game.GamePlayerRole getRequestedRole()
    {
        CardIndex cardIndex = getRequestedCardIndex();
        if (cardIndex != null && cardIndex.getCurrentOwnerSafe() != null)
            return cardIndex.getCurrentOwnerSafe();
        if (sourceAbility != null && sourceAbility.getAbilityOwner() != null)
            return sourceAbility.getAbilityOwner();
        if (sourceCardIndex != null)
            return sourceCardIndex.getCurrentOwnerSafe();
        Game game = Game.getCurrentGame();
        return game.getGameRules().getTurnPlayer() != null ? game.getGameRules().getTurnPlayer() : game.getPlayerRole();
    }

    /**
     * @return True to take an anonymous deck card from the bottom instead of the top
     */
    protected boolean isRequestedFromBottom()
    {
        return false;
    }

    public final boolean isDataReceived()
    {
        return isDataReceived;
    }

    // Choices

    /**
     * Sends a packet of an action to the server (a player's choice, a request...); the handler runs when the server
     * echoes it, or answers it, under the action's order id.
     */
    protected static void sendChoice(GameAction<?> action, String token, Consumer<PacketParser> onEcho, String... data)
    {
        try
        {
            GameSendActionAttempt attempt = new GameSendActionAttempt(token, action, data);
            Player.getNetworkFrame().getGameReceiver().setPacketRedirect(attempt,
                    RedirectedReceiver.RedirectValidator.ofGameAction(action.getOrderId()), onEcho);
            attempt.send();
        }
        catch (UnknownHostException ex)
        {
            Log.printMessage(ex);
        }
    }

    /**
     * Waits for the choice the server relays from the other player under the action's order id.
     */
    protected static void waitForChoice(GameAction<?> action, Consumer<PacketParser> onReceived)
    {
        Player.getNetworkFrame().getGameReceiver().setPacketRedirect(null,
                RedirectedReceiver.RedirectValidator.ofGameAction(action.getOrderId()), onReceived);
    }

    // At once

    /**
     * Chains this action to the previous one done at the same time.
     *
     * @param prevAction Previous action of the chain, or null for the first
     * @param index Position of this action in the chain
     * @param count Number of actions in the chain
     */
    public final void setAtOnce(GameAction<?> prevAction, int index, int count)
    {
        this.prevAtOnce = prevAction;
        this.indexAtOnce = index;
        this.countAtOnce = Math.max(count, 1);
    }

    public final GameAction<?> getPrevAtOnceAction()
    {
        return prevAtOnce;
    }

    public final int getIndexAtOnce()
    {
        return indexAtOnce;
    }

    public final int getCountAtOnce()
    {
        return countAtOnce;
    }

    /**
     * @return True for a single action or the last one of a chain
     */
    public final boolean isLastAtOnce()
    {
        return indexAtOnce >= countAtOnce - 1;
    }

    /**
     * @return How many actions of the chain, up to this one, were successful
     */
    public final int getNumAtOnce()
    {
        int num = 0;
        for (GameAction<?> action = this; action != null; action = action.prevAtOnce)
            if (action.isSuccessful())
                num++;
        return num;
    }

    // Overrides

    /**
     * Looks for override effects (of the affected cards and of the players) replacing this action for the given
     * events. When one applies, the action is blocked and completes with a null result; the effect's thread then
     * executes {@link #getSourceOverrideResult()}.
     *
     * @param roleOwner Player affected by the action, who chooses among several overrides
     * @param events Events the action is about to cause
     * @return True if the action was blocked
     */
    public final boolean applyActiveOverrideActions(Game.GamePlayerRole roleOwner, GameEvent... events)
    {
        if (isNonOverridable || events == null || events.length == 0 || roleOwner == null)
            return false;
        OverrideResult result = new OverrideResult(roleOwner, this);
        for (GameEvent event : events)
        {
            if (event == null)
                continue;
            CardIndex caller = event.getCallerCardIndex();
            if (caller != null && caller.getIndexedInstance() != null)
            {
                ActionOverrideRuleCheck rc = caller.getIndexedInstance().getRCRegistry()
                        .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.ACTION_OVERRIDE);
                addMatchingOverrides(result, ActionOverrideRuleCheck.getCardOverrideActions(rc, this), caller, event);
            }
            ActionOverrideRuleCheck rc = Game.getCurrentGame().getGameRules().getPlayerRuleChecks(roleOwner)
                    .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.ACTION_OVERRIDE);
            addMatchingOverrides(result, ActionOverrideRuleCheck.getPlayerOverrideActions(rc, this), caller, event);
        }
        if (result.isEmpty())
            return false;
        sourceOverrideResult = result;
        isBlocked = true;
        for (Runnable handler : new ArrayList<>(handlersBlocked))
            handler.run();
        dataTable.clear();
        dataTable.add(null);
        setAsCompleted();
        return true;
    }

    private static void addMatchingOverrides(OverrideResult result, ActionOverrideRuleCheck.OverrideActionListWrapper wrapper,
                                             CardIndex caller, GameEvent event)
    {
        for (OverrideAction override : wrapper.getOverrideActions())
            if (override.matches(caller, event) && result.getOverrideActions().stream()
                    .noneMatch(o -> o.getSourceAbilityRC() == override.getSourceAbilityRC() && o.getSourceAbilityRC() != null))
                result.addOverrideAction(override, event);
    }

    public final boolean isBlocked()
    {
        return isBlocked;
    }

    public final OverrideResult getSourceOverrideResult()
    {
        return sourceOverrideResult;
    }

    /**
     * Keeps override effects from replacing this action.
     */
    public final void setAsNonOverridableAction()
    {
        isNonOverridable = true;
    }

    public final boolean isNonOverridableAction()
    {
        return isNonOverridable;
    }

    /**
     * Marks an action of an override whose failure doesn't stop the override.
     */
    public final void setAsNonMandatoryAction()
    {
        isNonMandatory = true;
    }

    public final boolean isNonMandatoryAction()
    {
        return isNonMandatory;
    }

    /**
     * Marks an action followed by more actions of the same effect.
     */
    public final void treatAsMidEffAction()
    {
        isMidEff = true;
    }

    // Sources

    public final void setCallbackAction(CallbackGameAction<?> callbackAction)
    {
        this.callbackAction = callbackAction;
    }

    public void setSourceAbility(Ability sourceAbility)
    {
        this.sourceAbility = sourceAbility;
        if (sourceAbility != null && sourceCardIndex == null)
            sourceCardIndex = sourceAbility.getSourceCardIndex();
    }

    public final Ability getSourceAbility()
    {
        return sourceAbility;
    }

    public void setSourceCardIndex(CardIndex sourceCardIndex)
    {
        this.sourceCardIndex = sourceCardIndex;
    }

    public final CardIndex getSourceCardIndex()
    {
        return sourceCardIndex;
    }

    public void setSourceCost(AbilityCost sourceCost)
    {
        this.sourceCost = sourceCost;
    }

    public final AbilityCost getSourceCost()
    {
        return sourceCost;
    }

    // Log

    /**
     * Sets the action's log event and adds it to the game log.
     */
    public final void setLogEvent(LogEvent logEvent)
    {
        setLogEvent(logEvent, false);
    }

    /**
     * Sets the action's log event.
     *
     * @param isSilent True keeps it off the game log (moves done by the rules, with no source card)
     */
    public final void setLogEvent(LogEvent logEvent, boolean isSilent)
    {
        this.logEvent = logEvent;
        if (logEvent != null && !isSilent)
            FX.run(() -> UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEvent));
    }

    public final LogEvent getLogEvent()
    {
        return logEvent;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "#" + orderId;
    }
}
