package open.batoru.core.gameplay;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Platform;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.callback.CallbackThread;
import open.batoru.ui.FX;

/**
 * The game's action queue: dispatches actions one by one on the FX thread and waits for each to complete.
 * <ul>
 * <li>Actions queued from the FX thread wait their turn; the ones queued while an action runs come right after it,
 * in the order they were queued.</li>
 * <li>An action queued by an effect's {@link CallbackThread} is nested: it is dispatched at once, even though the
 * effect's own action is still running, and the thread blocks until it has completed.</li>
 * <li>After each of its actions (not the nested ones) the rule processing runs; the actions it queues come next.</li>
 * <li>The queue tells the {@link IdleStateCoordinator} when it gets busy and when it has nothing left to do.</li>
 * </ul>
 */
public class ActionQueue implements Disposable
{
    static final String PAUSE_KEY = "action";

    private final LinkedList<GameAction<?>> pending = new LinkedList<>();
    private final IdleStateCoordinator idleCoordinator;
    private final List<Consumer<GameAction<?>>> handlersDispatched = new ArrayList<>();
    private GameAction<?> current;
    // where the actions queued while the current one runs are inserted
    private int numInsertedAfterCurrent;
    private boolean isProcessing;
    private int lastOrderId;
    private boolean isDisposed;

    public ActionQueue(IdleStateCoordinator idleCoordinator)
    {
        this.idleCoordinator = idleCoordinator;
    }

    /**
     * Queues an action. Called from an effect's thread, the action runs at once and the call returns when it has
     * completed; otherwise it runs once the actions before it have.
     */
    public void addAction(GameAction<?> action)
    {
        if (action == null || isDisposed)
            return;
        if (Thread.currentThread() instanceof CallbackThread thread)
        {
            action.setWaitingThread(thread);
            FX.run(() -> {
                if (!isDisposed)
                    action.internalDispatch(this);
            });
            thread.pause(PAUSE_KEY);
            return;
        }
        if (!Platform.isFxApplicationThread())
        {
            Platform.runLater(() -> addAction(action));
            return;
        }
        if (current != null)
            pending.add(numInsertedAfterCurrent++, action);
        else
            pending.add(action);
        processNext();
    }

    /**
     * Adds a handler told of every action dispatched (first dispatch only).
     */
    public void setOnActionDispatched(Consumer<GameAction<?>> handler)
    {
        if (handler != null)
            handlersDispatched.add(handler);
    }

    /**
     * @return The order id of the last action dispatched (0 before the first)
     */
    public int getLastProcessedOrder()
    {
        return lastOrderId;
    }

    /**
     * @return The top-level action being processed, or null
     */
    public GameAction<?> getCurrentAction()
    {
        return current;
    }

    public boolean isIdle()
    {
        return current == null && pending.isEmpty();
    }

    int nextOrderId()
    {
        return ++lastOrderId;
    }

    void callOnActionDispatched(GameAction<?> action)
    {
        for (Consumer<GameAction<?>> handler : new ArrayList<>(handlersDispatched))
            handler.accept(action);
    }

    // Dispatches an action again once its requested data came
    void redispatch(GameAction<?> action)
    {
        if (!isDisposed && !action.isCompleted())
            action.internalDispatch(this);
    }

    void onActionCompleted(GameAction<?> action)
    {
        if (action.getWaitingThread() != null)
        {
            action.getWaitingThread().resume(PAUSE_KEY);
            return;
        }
        if (action == current)
        {
            // the rules are checked after each action; what they queue comes first
            Game game = Game.getCurrentGame();
            if (game != null && !isDisposed)
                game.getGameRules().getRuleProcessor().process();
            current = null;
            processNext();
        }
    }

    private void processNext()
    {
        if (isProcessing || isDisposed)
            return;
        isProcessing = true;
        try
        {
            while (current == null && !pending.isEmpty())
            {
                current = pending.removeFirst();
                numInsertedAfterCurrent = 0;
                if (idleCoordinator != null)
                    idleCoordinator.markAsBusy(this);
                current.internalDispatch(this);
            }
        }
        finally
        {
            isProcessing = false;
        }
        if (current == null && pending.isEmpty() && idleCoordinator != null)
            idleCoordinator.markAsIdle(this);
    }

    /**
     * Runs a task on the FX thread after the current work.
     */
    public static void runLater(Runnable task)
    {
        Platform.runLater(task);
    }

    /**
     * Drops every action queued or running, and stops the effect threads (the game ended before they did).
     */
    public void clear()
    {
        pending.clear();
        current = null;
        numInsertedAfterCurrent = 0;
        CallbackThread.interruptAll();
    }

    @Override
    public void dispose()
    {
        isDisposed = true;
        pending.clear();
        current = null;
        handlersDispatched.clear();
    }
}
