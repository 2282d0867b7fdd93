/*
 * Runs one grow for each LRIG found on top of the turn player's center, left assist and right
 * assist zones, in that order. onStart fills listToGrow, and growNext queues one grow at a time.
 * onIdle waits for that grow to complete before queueing the next one, and advances once the list
 * is used up.
 */
package open.batoru.core.gameplay.phases;

import java.util.ArrayList;
import java.util.List;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.GamePhase;
import open.batoru.core.gameplay.actions.ActionGrow;
import open.batoru.core.gameplay.actions.ActionManualGrow;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.data.CardConst;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.ui.UI;

/**
 * Grow phase: the turn player may grow their center LRIG, then each assist LRIG, once each.
 */
public class GrowPhase extends Phase
{
    private final List<CardIndex> listToGrow = new ArrayList<>();
    private GameAction<CardIndex> actionGrow;

    GrowPhase(GamePhase id)
    {
        super(id);
    }

    @Override
    void onStart()
    {
        listToGrow.clear();
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getTurnPlayer());
        // Assist zones may be null, and a top card with no indexed instance is skipped.
        for (Zone zone : new Zone[] {field.getLRIGZone(), field.getLRIGAssistZoneLeft(), field.getLRIGAssistZoneRight()})
            if (zone != null && zone.getTopCard() != null && zone.getTopCard().getCardIndex().getIndexedInstance() != null)
                listToGrow.add(zone.getTopCard().getCardIndex());
        // With no LRIG to grow, nothing is queued and the phase ends at once.
        growNext();
    }

    private void growNext()
    {
        // A null actionGrow tells onIdle that no grow remains.
        actionGrow = null;
        if (listToGrow.isEmpty())
            return;
        CardIndex cardIndexLRIG = listToGrow.removeFirst();
        if (PlayerControl.isChoosingPlayer(getTurnPlayer()))
            actionGrow = new ActionManualGrow(cardIndexLRIG, ActionManualGrow.getNextGrowCandidateLRIG(cardIndexLRIG),
                    cardIndexLRIG.getCardReference().getType() == CardConst.CardType.LRIG_ASSIST);
        else
            actionGrow = new ActionGrow();
        queueAction(actionGrow);
    }

    @Override
    public void onIdle()
    {
        // Waits while the current grow is still running.
        if (actionGrow == null || !actionGrow.isCompleted())
            return;
        growNext();
        if (actionGrow == null)
            advance();
    }
}
