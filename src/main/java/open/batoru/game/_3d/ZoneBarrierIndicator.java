/*
 * Shows a barrier indicator plane tinted in the barrier type's colour, with a half-scale number
 * child of the same colour that displays a counter; the plane ignores mouse input.
 */
package open.batoru.game._3d;

import open.batoru.ImageCache;
import open.batoru.game.FieldConst;
import open.batoru.game.FieldZoneBarrierIndicators;
import open.batoru.game.FieldZoneNumbers;

public class ZoneBarrierIndicator extends Plane {

	private int count;
	private final FieldZoneNumbers numbers;
	
	public ZoneBarrierIndicator(FieldZoneBarrierIndicators.BarrierType barrierType) {
		super(FieldConst.FIELD_ZONE_BARRIER_INDICATOR_SIZE, ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("zones/barrier/indicator")));
		getMaterial().setDiffuseColor(barrierType.color);
		
		numbers = new FieldZoneNumbers(FieldZoneNumbers.NumberTexture.GRADIENT);
		numbers.setColor(barrierType.color);
		getChildren().add(numbers);
		
		numbers.setScale(0.5);
		numbers.setTransZ(-4.0);
		
		setMouseTransparent(true);
	}
	
	/**
	 * The counter starts at 0 and is not clamped; each call updates the display before returning
	 * the new count.
	 */
	public int add() {
		numbers.setValue(++count);
		return count;
	}
	
	public int remove() {
		numbers.setValue(--count);
		return count;
	}
}
