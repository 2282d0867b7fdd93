package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.PlayerGameData;
import open.batoru.core.gameplay.GameAction;

/**
 * Invites collabo livers for a player: their count grows by the given number. Completes with the player's count.
 */
public class ActionInviteCollaboLivers extends GameAction<Integer> {
    private final Game.GamePlayerRole rolePlayer;
    private final int maxCount;

    public ActionInviteCollaboLivers(Game.GamePlayerRole rolePlayer, int maxCount) {
        this.rolePlayer = rolePlayer;
        this.maxCount = maxCount;
    }

    @Override
    protected void dispatch() {
        PlayerGameData data = Game.getCurrentGame().getPlayerGameData(rolePlayer);
        if (maxCount > 0) data.addCollaboLivers(maxCount);
        getDataTable().add(maxCount > 0 ? data.getCollaboLivers() : null);
        setAsCompleted();
    }
}
