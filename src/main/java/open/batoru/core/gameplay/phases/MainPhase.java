package open.batoru.core.gameplay.phases;

import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.PlayerControl.MoveKind;

/**
 * Main phase: the turn player plays SIGNI and spells, uses ARTS, pieces, keys and action abilities, one move at a
 * time, until they go to the attack phase (or retire).
 */
public class MainPhase extends Phase
{
    private PlayerControl.MoveAction actionMove;

    MainPhase(GamePhase id)
    {
        super(id);
    }

    @Override
    void onStart()
    {
        actionMove = queueMove(getTurnPlayer(), MoveKind.NEXT, MoveKind.RETIRE, MoveKind.PLAY, MoveKind.ABILITY);
    }

    @Override
    public void onIdle()
    {
        if (actionMove != null && !actionMove.isCompleted())
            return;
        PlayerControl.Move move = actionMove != null ? actionMove.getDataTable().get() : null;
        actionMove = null;
        if (move != null && move.kind() == MoveKind.NEXT)
            advance();
        else if (move != null && move.kind() == MoveKind.RETIRE)
            retire();
        else
        {
            if (move != null)
                executeMove(getTurnPlayer(), move);
            actionMove = queueMove(getTurnPlayer(), MoveKind.NEXT, MoveKind.RETIRE, MoveKind.PLAY, MoveKind.ABILITY);
        }
    }
}
