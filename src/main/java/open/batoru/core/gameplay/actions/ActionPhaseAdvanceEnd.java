package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;

/**
 * Ends the current phase so that the game advances to the next one.
 */
public class ActionPhaseAdvanceEnd extends GameAction<Void> {

    @Override
    protected void dispatch() {
        Game.getCurrentGame().getGameRules().advancePhase();
        setAsCompleted();
    }
}
