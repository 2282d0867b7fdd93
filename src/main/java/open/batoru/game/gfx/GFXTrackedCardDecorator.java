package open.batoru.game.gfx;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.game.Zone;

/**
 * Decorates a card with an effect sampled from its current state: the effect is sampled again whenever
 * the zone the card is in is updated, and for every attached decorator when {@link #forceUpdate()} is called.
 */
public class GFXTrackedCardDecorator extends GFX {

    private static final List<GFXTrackedCardDecorator> LIST_ATTACHED = new ArrayList<>();

    private final CardIndex cardIndex;
    private final Function<CardIndex, GFX> handlerSample;
    private GFX gfx;
    private Zone zone;
    private final Runnable handlerZoneUpdated = this::update;

    /**
     * @param cardIndex     the card to decorate
     * @param handlerSample gives the effect for the card's current state, or null for none
     */
    public GFXTrackedCardDecorator(CardIndex cardIndex, Function<CardIndex, GFX> handlerSample) {
        this.cardIndex = cardIndex;
        this.handlerSample = handlerSample;
    }

    /**
     * Samples the effects of every attached decorator again.
     */
    public static void forceUpdate() {
        new ArrayList<>(LIST_ATTACHED).forEach(GFXTrackedCardDecorator::update);
    }

    @Override
    protected void onAttached() {
        LIST_ATTACHED.add(this);
        update();
    }

    private void update() {
        Zone zoneNew = cardIndex.getSourceCard3D() != null ? cardIndex.getSourceCard3D().getOwnerZone() : null;
        if (zoneNew != zone) {
            if (zone != null) zone.removeOnZoneUpdatedHandler(handlerZoneUpdated);
            if (zoneNew != null) zoneNew.setOnZoneUpdated(handlerZoneUpdated);
            zone = zoneNew;
        }
        if (gfx != null) gfx.detach();
        gfx = handlerSample.apply(cardIndex);
        if (gfx != null) gfx.attach();
    }

    @Override
    protected void onDetached() {
        LIST_ATTACHED.remove(this);
        if (zone != null) zone.removeOnZoneUpdatedHandler(handlerZoneUpdated);
        zone = null;
        if (gfx != null) gfx.detach();
        gfx = null;
    }
}
