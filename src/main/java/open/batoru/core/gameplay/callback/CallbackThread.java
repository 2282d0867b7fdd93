package open.batoru.core.gameplay.callback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import open.batoru.Log;

/**
 * The thread an effect (or a cost payment) runs on, so that its code reads like a sequence: each action it queues
 * blocks the thread until that action has completed on the FX thread, and {@link #pause(String)} waits for the FX
 * thread to call {@link #resume(String)} (at the end of an animation...).
 * <p>Pauses work like permits: a resume that comes before its pause makes that pause return at once.
 * Disposing the game interrupts the live threads; a paused thread then ends with a {@link CancellationException}.</p>
 */
public abstract class CallbackThread extends Thread
{
    private static final Set<CallbackThread> LIVE_THREADS = ConcurrentHashMap.newKeySet();

    private final CallbackGameAction<?> sourceAction;
    private final Map<String, Integer> permits = new HashMap<>();

    public CallbackThread(CallbackGameAction<?> sourceAction)
    {
        this.sourceAction = sourceAction;
        setDaemon(true);
        setName("Callback-" + sourceAction);
        // a thread stopped with its game ends quietly
        setUncaughtExceptionHandler((thread, ex) -> {
            LIVE_THREADS.remove(this);
            if (!(ex instanceof CancellationException))
                Log.printMessage(ex instanceof Exception exception ? exception : new RuntimeException(ex));
        });
    }

    /**
     * @return The action that started this thread
     */
    public CallbackGameAction<?> getSourceAction()
    {
        return sourceAction;
    }

    @Override
    public synchronized void start()
    {
        LIVE_THREADS.add(this);
        super.start();
    }

    /**
     * Runs the thread's work, then forgets it.
     */
    @Override
    public abstract void run();

    /**
     * Blocks this thread until {@link #resume(String)} is called with the same key (or returns at once if it
     * already was). Must be called from this thread.
     */
    public void pause(String key)
    {
        synchronized (permits)
        {
            try
            {
                while (permits.getOrDefault(key, 0) == 0)
                    permits.wait();
            }
            catch (InterruptedException ex)
            {
                LIVE_THREADS.remove(this);
                throw new CancellationException("Callback thread interrupted: " + getName());
            }
            permits.merge(key, -1, Integer::sum);
        }
    }

    /**
     * Lets a {@link #pause(String)} with the same key return.
     */
    public void resume(String key)
    {
        synchronized (permits)
        {
            permits.merge(key, 1, Integer::sum);
            permits.notifyAll();
        }
    }

    /**
     * Marks this thread as finished (called at the end of the work by {@link CallbackGameAction}).
     */
    final void forget()
    {
        LIVE_THREADS.remove(this);
    }

    /**
     * Interrupts every callback thread still running (the game is closed).
     */
    public static void interruptAll()
    {
        for (CallbackThread thread : LIVE_THREADS)
            thread.interrupt();
        LIVE_THREADS.clear();
    }
}
