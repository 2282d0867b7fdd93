package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.PlayerControl.MoveKind;

/**
 * ARTS steps of the attack phase: first the turn player (pre step), then the opponent (defense step) may use ARTS
 * with the attack timing, one move at a time, until they go on.
 */
public class AttackPhasePreDef extends MovePhase
{
    private final boolean isPre;

    AttackPhasePreDef(GamePhase id, boolean isPre)
    {
        super(id, MoveKind.NEXT, MoveKind.PLAY);
        this.isPre = isPre;
    }

    @Override
    Game.GamePlayerRole getMovePlayer()
    {
        return isPre ? getTurnPlayer() : Game.getCurrentGame().getGameRules().getTurnPlayerOpponent();
    }

    @Override
    boolean onMove(PlayerControl.Move move)
    {
        executeMove(getMovePlayer(), move);
        return true;
    }
}
