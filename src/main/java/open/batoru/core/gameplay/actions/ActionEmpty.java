package open.batoru.core.gameplay.actions;

import open.batoru.core.gameplay.GameAction;

/**
 * An action doing nothing: it keeps both clients' order ids in step where only one of them acts (the deck
 * search of the other player), or holds data for events fired at once.
 *
 * @param <T> Type of the held data
 */
public class ActionEmpty<T> extends GameAction<T> {

    @Override
    protected void dispatch() {
        setAsCompleted();
    }
}
