package open.batoru.ui;

import java.util.Map;
import java.util.WeakHashMap;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.Pane;

import open.batoru.core.Disposable;

/**
 * Disposes nodes once they are removed from a container: the node's own
 * {@link Disposable#dispose()} runs, then the handler set with
 * {@link #setOnDisposed(Node, Runnable)}.
 * <p>
 * {@link #PERM} serves the permanent parts of the user interface, {@link #TEMP}
 * the temporary ones (the game view and its windows). Both share the watched
 * containers and the handlers.
 */
public final class UtilDispose
{
    public static final UtilDispose PERM = new UtilDispose();
    public static final UtilDispose TEMP = new UtilDispose();

    private static final Map<Node, Runnable> handlersOnDisposed = new WeakHashMap<>();
    private static final Map<Pane, ListChangeListener<Node>> listeners = new WeakHashMap<>();
    private static int suppressCount;

    private UtilDispose() {}

    /**
     * Disposes every child that is removed from a container from now on.
     *
     * @param parent Container to watch
     */
    public void attachChildDisposeListener(Pane parent)
    {
        if (listeners.containsKey(parent))
            return;

        ListChangeListener<Node> listener = change -> {
            while (change.next()) {
                if (suppressCount == 0) {
                    for (Node node : change.getRemoved()) {
                        if (!change.getList().contains(node))
                            dispose(node);
                    }
                }
            }
        };
        listeners.put(parent, listener);
        parent.getChildren().addListener(listener);
    }

    /**
     * Stops disposing the children removed from a container.
     *
     * @param parent Container watched
     */
    public void detachChildDisposeListener(Pane parent)
    {
        ListChangeListener<Node> listener = listeners.remove(parent);
        if (listener != null)
            parent.getChildren().removeListener(listener);
    }

    /**
     * Sets the handler that runs when a node is disposed.
     *
     * @param node Node
     * @param handler Handler releasing what the node holds
     */
    public void setOnDisposed(Node node, Runnable handler)
    {
        handlersOnDisposed.put(node, handler);
    }

    /**
     * Runs a task during which removed children are not disposed, as when
     * they are moved to another place.
     *
     * @param runnable Task
     */
    public void suppressDispose(Runnable runnable)
    {
        suppressCount++;
        try {
            runnable.run();
        } finally {
            suppressCount--;
        }
    }

    private void dispose(Node node)
    {
        if (node instanceof Disposable disposable)
            disposable.dispose();

        Runnable handler = handlersOnDisposed.remove(node);
        if (handler != null)
            handler.run();
    }
}
