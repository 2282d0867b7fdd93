/*
 * Swaps the target's image set for the length of a chrono record registered with the game's
 * scheduler, and swaps it back when that record expires. Each swap goes through setImageSet, so
 * data, view and constant abilities change together. A flash animation from the old image to the
 * new one runs before the action completes.
 */
package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.Card;
import open.batoru.game.animations.AnimationFlashGrow;
import open.batoru.ui.FX;

/**
 * Transforms a card into another card (the given image set) for a duration: it becomes a new instance of
 * that card, and gets its own card back when the duration ends. Completes with the new instance.
 */
public class ActionTransform extends GameAction<Card.IndexedInstance> {
    private final CardIndex target;
    private final String imageSetSource;
    private final ChronoDuration chrono;

    public ActionTransform(CardIndex target, String imageSetSource, ChronoDuration chrono) {
        this.target = target;
        this.imageSetSource = imageSetSource;
        this.chrono = chrono;
    }

    @Override
    protected void dispatch() {
        // A missing card, a card with no instance, no image set to use, or a true isAffectBlocked
        // all end the action here with no result.
        if (target == null || target.getIndexedInstance() == null || imageSetSource == null ||
                ActionMoveCard.isAffectBlocked(this, target)) {
            completeEmpty();
            return;
        }
        // Read before the swap: the expiry handler restores this value, and the animation starts
        // from it.
        String imageSetOld = target.getImageSet();
        setImageSet(imageSetSource);
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(target, chrono);
        // The old set comes back only if the card still exists and still shows imageSetSource; if
        // another effect changed its image set meanwhile, it is left as it is.
        record.setOnChronoRecordExpired(() -> {
            if (target.getIndexedInstance() != null && imageSetSource.equals(target.getImageSet())) setImageSet(imageSetOld);
        });
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
        // The instance is read after the swap, so the result is the new instance.
        getDataTable().add(target.getIndexedInstance());
        AnimationFlashGrow aniFlash = new AnimationFlashGrow(imageSetOld, imageSetSource);
        aniFlash.setOnAnimationFinished(this::setAsCompleted);
        aniFlash.play();
    }

    /**
     * The card data changes at once on the calling thread, but the 3D card and its zone are
     * refreshed later on the FX thread; constant abilities are then recomputed for the new card.
     */
    private void setImageSet(String imageSet) {
        target.setImageSet(target.getId(), imageSet);
        FX.run(() -> {
            target.getSourceCard3D().updateImageSet();
            if (target.getZoneByLocation() != null) target.getZoneByLocation().updateZone(null);
        });
        Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();
    }
}
