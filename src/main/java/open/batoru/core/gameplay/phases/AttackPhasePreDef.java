package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.PlayerControl.MoveKind;

/**
 * ARTS steps of the attack phase: first the turn player (pre step), then the opponent (defense step) may use ARTS
 * with the attack timing, one move at a time, until they go on.
 */
public class AttackPhasePreDef extends Phase
{
    private final boolean isPre;
    private PlayerControl.MoveAction actionMove;

    AttackPhasePreDef(GamePhase id, boolean isPre)
    {
        super(id);
        this.isPre = isPre;
    }

    private Game.GamePlayerRole getStepPlayer()
    {
        return isPre ? getTurnPlayer() : Game.getCurrentGame().getGameRules().getTurnPlayerOpponent();
    }

    @Override
    void onStart()
    {
        actionMove = queueMove(getStepPlayer(), MoveKind.NEXT, MoveKind.PLAY);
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
        else
        {
            if (move != null)
                executeMove(getStepPlayer(), move);
            actionMove = queueMove(getStepPlayer(), MoveKind.NEXT, MoveKind.PLAY);
        }
    }
}
