package open.batoru;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import javafx.application.Platform;

import open.batoru.ui.UI;

/**
 * Starts JavaFX and the program's own start (settings and user interface) once
 * for all tests, in the test run folder, and runs code on the FX thread.
 */
public final class FXTestSupport {

    private static boolean started;
    private static boolean toolkitStarted;

    /**
     * Starts JavaFX once.
     */
    public static synchronized void startToolkit() throws Exception {
        if (toolkitStarted)
            return;
        CompletableFuture<Void> fxStarted = new CompletableFuture<>();
        // Platform.startup may only be called once per JVM, which is why toolkitStarted guards it.
        // Its callback runs on the FX thread once the toolkit is ready, so waiting on it means FX
        // is up.
        Platform.startup(() -> fxStarted.complete(null));
        fxStarted.get(30, TimeUnit.SECONDS);
        // Keeps the FX thread alive when the last window closes, so later tests can still run code
        // on it.
        Platform.setImplicitExit(false);
        toolkitStarted = true;
    }

    public static synchronized void startProgram() throws Exception {
        if (started)
            return;
        startToolkit();
        // started is set only after both inits return, so if one throws, the next test tries
        // again.
        onFX(() -> {
            Settings.INSTANCE.init();
            UI.init();
            return null;
        });
        started = true;
    }

    public static <T> T onFX(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable ex) {
                result.completeExceptionally(ex);
            }
        });
        // Must not be called from the FX thread: the queued task can't run until the caller
        // returns, so this would wait the full 60 s. An exception from the task arrives wrapped in
        // an ExecutionException.
        return result.get(60, TimeUnit.SECONDS);
    }

    private FXTestSupport() {}
}
