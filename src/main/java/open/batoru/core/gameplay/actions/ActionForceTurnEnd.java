package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;

/**
 * Ends the current turn at once: the game goes on with the end phase.
 */
public class ActionForceTurnEnd extends GameAction<Void> {

    @Override
    protected void dispatch() {
        Game.getCurrentGame().getGameRules().forceEndTurn();
        setAsCompleted();
    }
}
