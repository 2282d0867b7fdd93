package open.batoru.core.gameplay.rulechecks;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;

/**
 * The event data for player rulechecks.
 * @see RuleCheckData
 */
public class PlayerRuleCheckData extends RuleCheckData {

    // Role of affected player
    private final Game.GamePlayerRole rolePlayer;

    /**
     * Creates an instance (instructions are in RuleCheckData).
     * @param rolePlayer The affected player role.
     * @see RuleCheckData
     */
    public PlayerRuleCheckData(Game.GamePlayerRole rolePlayer, CardIndex source, Ability sourceAbility, Object... data) {
        super(source, sourceAbility, null, data);
        this.rolePlayer = rolePlayer;
    }

    /**
     * Returns the affected player role.
     * @return The player role.
     */
    public Game.GamePlayerRole getPlayerRole() {
        return this.rolePlayer;
    }
}
