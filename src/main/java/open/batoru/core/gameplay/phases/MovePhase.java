package open.batoru.core.gameplay.phases;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.PlayerControl.MoveKind;

/**
 * A phase (or step) where a player makes moves one at a time until they go on (NEXT): each move is carried out once
 * what the one before caused is done.
 */
abstract class MovePhase extends Phase
{
    private final MoveKind[] allowedKinds;
    private PlayerControl.MoveAction actionMove;

    MovePhase(GamePhase id, MoveKind... allowedKinds)
    {
        super(id);
        this.allowedKinds = allowedKinds;
    }

    /**
     * @return The player making the moves: the turn player
     */
    Game.GamePlayerRole getMovePlayer()
    {
        return getTurnPlayer();
    }

    /**
     * Carries out a move other than NEXT.
     *
     * @return False when the player makes no more moves in this phase
     */
    abstract boolean onMove(PlayerControl.Move move);

    @Override
    void onStart()
    {
        actionMove = queueMove(getMovePlayer(), allowedKinds);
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
        else if (move == null || onMove(move))
            actionMove = queueMove(getMovePlayer(), allowedKinds);
    }
}
