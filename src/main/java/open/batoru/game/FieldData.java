package open.batoru.game;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.ui.UI;

/**
 * Access to the zones of the current game's field.
 */
public final class FieldData {

    /**
     * @param rolePlayer the player owning the zone
     * @param location   the card location of the zone
     * @return the zone, or null if the location has none
     */
    public static Zone getZoneByLocation(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getZoneByLocation(location);
    }

    private FieldData() {}
}
