package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionDraw;

/**
 * Draw phase: the turn player draws two cards (one on the first turn of the game).
 */
public class DrawPhase extends Phase
{
    private GameAction<?> actionDraw;

    DrawPhase(GamePhase id)
    {
        super(id);
    }

    @Override
    void onStart()
    {
        int count = Game.getCurrentGame().getGameRules().getTurnCount() == 1 ? 1 : 2;
        actionDraw = new ActionDraw(getTurnPlayer(), count);
        queueAction(actionDraw);
    }

    @Override
    public void onIdle()
    {
        if (actionDraw != null && actionDraw.isCompleted())
        {
            actionDraw = null;
            advance();
        }
    }
}
