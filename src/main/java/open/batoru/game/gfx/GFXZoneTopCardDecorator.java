package open.batoru.game.gfx;

import java.util.function.Function;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.game.Zone;

/**
 * Keeps one GFX showing on the top card of a zone, rebuilding it whenever the zone changes.
 * Attaching builds the effect and registers an update handler. Each update detaches the old effect
 * and asks the factory for a new one from the top card's index. Detaching removes the effect and
 * unregisters the same handler.
 */
public class GFXZoneTopCardDecorator extends GFX {

	private final Zone zone;
	private final Function<CardIndex, GFX> handlerSample;
	/**
	 * The exact Runnable registered with the zone, kept so onDetached can remove that same
	 * reference.
	 */
	private Runnable handler;

	private GFX gfx;

	public GFXZoneTopCardDecorator(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Function<CardIndex, GFX> handlerSample) {
		Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
		if (zone == null) {
			throw new IllegalArgumentException();
		}
		this.zone = zone;
		this.handlerSample = handlerSample;
	}

	@Override
	protected void onAttached() {
		updateNode();
		handler = this::updateNode;
		zone.setOnZoneUpdated(handler);
	}

	private void updateNode() {
		// An empty zone shows no effect; a non-empty one always gets a fresh effect, even when the
		// top card has not changed.
		if (zone.getTotalCards() != 0) {
			if (gfx != null) {
				gfx.detach();
			}
			gfx = handlerSample.apply(zone.getTopCard().getCardIndex());
			gfx.attach();
		} else {
			if (gfx != null) {
				gfx.detach();
			}
			gfx = null;
		}
	}

	@Override
	protected void onDetached() {
		if (gfx != null) {
			gfx.detach();
		}
		gfx = null;
		zone.removeOnZoneUpdatedHandler(handler);
		handler = null;
	}
}
