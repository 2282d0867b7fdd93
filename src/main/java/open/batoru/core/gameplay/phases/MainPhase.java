package open.batoru.core.gameplay.phases;

import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.PlayerControl.MoveKind;

/**
 * Main phase: the turn player plays SIGNI and spells, uses ARTS, pieces, keys and action abilities, one move at a
 * time, until they go to the attack phase (or retire).
 */
public class MainPhase extends MovePhase
{
    MainPhase(GamePhase id)
    {
        super(id, MoveKind.NEXT, MoveKind.RETIRE, MoveKind.PLAY, MoveKind.ABILITY);
    }

    @Override
    boolean onMove(PlayerControl.Move move)
    {
        if (move.kind() == MoveKind.RETIRE)
        {
            retire();
            return false;
        }
        executeMove(getTurnPlayer(), move);
        return true;
    }
}
