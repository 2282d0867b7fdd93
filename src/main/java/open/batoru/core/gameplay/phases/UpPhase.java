/*
 * At the start of the up phase, gathers the turn player's downed top cards from the three LRIG
 * zones and every SIGNI zone, then queues one up action per card. Frozen top cards are thawed
 * during gathering instead of being gathered. The actions are chained so they happen together, and
 * endAfter is registered on each.
 */
package open.batoru.core.gameplay.phases;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionUp;
import open.batoru.core.rooms.Room;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.ui.UI;

/**
 * Up phase: the turn player ups all their downed LRIGs and SIGNI at once; frozen ones stay down and thaw.
 */
public class UpPhase extends Phase
{
    UpPhase(GamePhase id)
    {
        super(id);
    }

    @Override
    void onStart()
    {
        Game game = Game.getCurrentGame();
        // The turn player's timer is switched only in an active game whose room uses a per-game
        // time limit.
        if (game.isActiveGame() && game.getRoom().getTimeLimitMode() == Room.TimeLimit.PER_GAME)
            game.switchPlayerTimer(getTurnPlayer());
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getTurnPlayer());
        List<CardIndex> downed = new ArrayList<>();
        for (Zone zone : new Zone[] {field.getLRIGZone(), field.getLRIGAssistZoneLeft(), field.getLRIGAssistZoneRight()})
            addIfDowned(zone, downed);
        for (GameConst.SIGNIZonePosition position : GameConst.SIGNIZonePosition.values())
            addIfDowned(field.getSIGNIZone(position), downed);
        GameAction<?> lastAction = null;
        for (int i = 0; i < downed.size(); i++)
        {
            ActionUp action = new ActionUp(downed.get(i));
            // Links each action to the one before it with its position and the total. For example,
            // with 3 downed cards the calls are (null, 0, 3), (first, 1, 3) and (second, 2, 3).
            action.setAtOnce(lastAction, i, downed.size());
            lastAction = action;
            endAfter(action);
            queueAction(action);
        }
    }

    private static void addIfDowned(Zone zone, List<CardIndex> downed)
    {
        // Skips a missing zone and an empty one.
        if (zone == null || zone.getTopCard() == null)
            return;
        CardIndex cardIndex = zone.getTopCard().getCardIndex();
        // A frozen card is only thawed and loses its frozen texture. It is not added to the list,
        // so it stays down this phase.
        if (cardIndex.isFrozen())
        {
            cardIndex.setFrozen(false);
            zone.getTopCard().getCardMeshFace().removeTextureLayer(UtilTextureLayer.TextureType.FROZEN.alias);
        }
        else if (cardIndex.isDowned())
            downed.add(cardIndex);
    }
}
