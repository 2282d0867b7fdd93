package open.batoru.game.gfx;

import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.ui.FX;

/**
 * A visual effect on the field that lasts until it is detached, e.g. a wall over a zone
 * while a damage is blocked. Attaching and detaching twice in a row has no effect.
 */
public abstract class GFX {

    private boolean isAttached;

    /**
     * Shows the effect.
     */
    public final void attach() {
        if (isAttached) return;
        isAttached = true;
        onAttached();
    }

    /**
     * Removes the effect.
     */
    public final void detach() {
        if (!isAttached) return;
        isAttached = false;
        onDetached();
    }

    protected abstract void onAttached();

    protected abstract void onDetached();

    /**
     * Shows the effect while the chrono record lasts: from when it is added to the scheduler until it expires.
     */
    public static void attachToChronoRecord(ChronoRecordScheduler.ChronoRecord record, GFX gfx) {
        record.setOnChronoRecordAdded(() -> FX.run(gfx::attach));
        record.setOnChronoRecordExpired(() -> FX.run(gfx::detach));
    }
}
