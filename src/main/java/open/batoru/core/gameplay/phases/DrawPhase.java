package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionDraw;

/**
 * Draw phase: the turn player draws two cards (one on the first turn of the game).
 */
public class DrawPhase extends Phase
{
    DrawPhase(GamePhase id)
    {
        super(id);
    }

    @Override
    void onStart()
    {
        int count = Game.getCurrentGame().getGameRules().getTurnCount() == 1 ? 1 : 2;
        ActionDraw action = new ActionDraw(getTurnPlayer(), count);
        endAfter(action);
        queueAction(action);
    }
}
