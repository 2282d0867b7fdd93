package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.PlayerGameData;
import open.batoru.core.gameplay.GameAction;

/**
 * Gives a player coins (a negative value takes some away, never below 0). Completes with the player's coins.
 */
public class ActionGainCoins extends GameAction<Integer> {
    private final Game.GamePlayerRole rolePlayer;
    private final int value;

    public ActionGainCoins(Game.GamePlayerRole rolePlayer, int value) {
        this.rolePlayer = rolePlayer;
        this.value = value;
    }

    @Override
    protected void dispatch() {
        PlayerGameData data = Game.getCurrentGame().getPlayerGameData(rolePlayer);
        data.addCoins(value);
        getDataTable().add(data.getCoins());
        setAsCompleted();
    }
}
