/*
 * Deletes or restores a SIGNI zone on one player's field. The constructor that takes a duration
 * builds a delete, and the one without builds a restore. A delete hides the zone, queues every
 * card in it to be excluded or trashed, and clears the zone's under-card indicators. It then
 * schedules a chrono record that queues a restore action when the duration expires. A restore only
 * shows the zone again, and either kind completes at once.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.CardConst;
import open.batoru.game.FieldZone;
import open.batoru.game.ZoneSIGNI;

public class ActionZoneDelete extends GameAction<Void> {

    private final Game.GamePlayerRole rolePlayer;
    private final FieldZone fieldZone;
    /**
     * Used only by the delete path; a restore action holds null here.
     */
    private final ChronoDuration chronoDuration;
    private final boolean restore;

    public ActionZoneDelete(Game.GamePlayerRole rolePlayer, FieldZone fieldZone, ChronoDuration chronoDuration) {
        this.rolePlayer = rolePlayer;
        this.fieldZone = fieldZone;
        this.chronoDuration = chronoDuration;
        this.restore = false;
    }

    public ActionZoneDelete(Game.GamePlayerRole rolePlayer, FieldZone fieldZone) {
        this.rolePlayer = rolePlayer;
        this.fieldZone = fieldZone;
        this.chronoDuration = null;
        this.restore = true;
    }

    @Override
    protected void dispatch() {
        // Zones other than SIGNI zones are left untouched, but the action still completes.
        if (this.fieldZone instanceof ZoneSIGNI zoneSIGNI) {
            // Visibility follows the mode: false hides the zone on delete, true shows it on
            // restore.
            this.fieldZone.getNode().setVisible(this.restore);
            if (!this.restore) {
                if (this.fieldZone.getTotalCards() > 0)
                    for (int i = 0; i < this.fieldZone.getTotalCards(); i++) {
                        CardIndex cardIndex = this.fieldZone.getTopCard(i).getCardIndex();
                        GameAction<?> action;
                        // A RESONA card whose instance is in state 8 is excluded; every other
                        // card, including one without an instance, is trashed.
                        if (cardIndex.getIndexedInstance() != null && cardIndex.getCardReference().getType() ==
                                CardConst.CardType.RESONA && cardIndex.getIndexedInstance().isState(8))
                            action = new ActionExclude(cardIndex);
                        else action = new ActionTrash(cardIndex);
                        Game.getCurrentGame().getActionQueue().addAction(action);
                    }
                zoneSIGNI.getZoneUnderCardsIndicators().clearAll();
                // Restore the zone once the duration expires
                ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(this.chronoDuration);
                // The restore action reuses the same player and zone, and queues like any other
                // action instead of running directly.
                record.setOnChronoRecordExpired(() ->
                        Game.getCurrentGame().getActionQueue().addAction(
                                new ActionZoneDelete(this.rolePlayer, this.fieldZone)));
                Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
            }
        }
        this.setAsCompleted();
    }
}
