package open.batoru.ui;

import javafx.application.Platform;

/**
 * Utility methods for the JavaFX application thread.
 */
public final class FX
{
    /**
     * Runs a task on the JavaFX application thread: at once when called from
     * that thread, otherwise as soon as the thread is free.
     *
     * @param runnable Task to run
     */
    public static void run(Runnable runnable)
    {
        if (Platform.isFxApplicationThread())
            runnable.run();
        else
            Platform.runLater(runnable);
    }

    private FX() {}
}
