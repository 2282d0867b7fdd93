package open.batoru.game;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;

import open.batoru.FXTestSupport;
import open.batoru.parsers.LanguageParser;

/**
 * For the tests that drive the program through its view: finding its nodes, waiting on the FX thread.
 */
public final class ViewNodes {

    /**
     * Matches on the text the loaded language gives the key, so a button is only found once that
     * language is loaded; the first match wins.
     */
    public static Button button(Node root, String key) {
        return find(root, Button.class, button -> LanguageParser.getString(key).equals(button.getText()));
    }

    public static <T> T find(Node root, Class<T> type) {
        return find(root, type, node -> true);
    }

    /**
     * @return the first node of a type that passes the test, the root first, then its children in order
     * (a scroll pane's content too), or null
     */
    public static <T> T find(Node root, Class<T> type, Predicate<T> wanted) {
        if (type.isInstance(root) && wanted.test(type.cast(root)))
            return type.cast(root);
        // A scroll pane is searched through its content only, not its own skin nodes.
        if (root instanceof ScrollPane pane)
            return find(pane.getContent(), type, wanted);
        if (root instanceof Parent parent)
            for (Node child : parent.getChildrenUnmodifiable()) {
                T found = find(child, type, wanted);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Waits (60 s at most) for a condition on the FX thread: true or a non-null value, which is returned.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        // Polls every 50 ms. The deadline is checked after each try, so one last try runs after
        // the 60 s are up.
        for (long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60); ; Thread.sleep(50)) {
            T value = FXTestSupport.onFX(condition);
            // A condition that gives false or null keeps the wait going; any other value,
            // Boolean.TRUE included, ends it.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            if (System.nanoTime() > end)
                throw new AssertionError("timed out");
        }
    }

    private ViewNodes() {}
}
