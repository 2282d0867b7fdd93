package open.batoru.core.gameplay.callback;

import open.batoru.core.gameplay.GameAction;

/**
 * An action whose work runs on a {@link CallbackThread} (resolving an effect, paying costs): the action is dispatched
 * on the FX thread, starts its thread and stays the queue's current action until the thread calls
 * {@link #resumeHaltedCallback()} at the end of its work. The actions the thread queues meanwhile are nested.
 *
 * @param <T> Type of the results
 */
public abstract class CallbackGameAction<T> extends GameAction<T>
{
    private CallbackThread callbackThread;

    /**
     * Starts the thread doing this action's work; called from {@link #dispatch()}.
     */
    protected final void startCallbackThread(CallbackThread thread)
    {
        callbackThread = thread;
        thread.start();
    }

    /**
     * @return The thread doing this action's work, or null before it started
     */
    public final CallbackThread getCallbackThread()
    {
        return callbackThread;
    }

    /**
     * Called by the thread when its work is done: the halted action completes and the game goes on.
     */
    public void resumeHaltedCallback()
    {
        if (callbackThread != null)
            callbackThread.forget();
        setAsCompleted();
    }
}
