/*
 * Stands a textured, optionally tinted wall along one edge of a field zone while attached. The
 * constructor resolves the zone and loads the barrier texture once. Each attach builds a new plane
 * sized to the zone's width, places it against the zone's node and adds it to the field group
 * matching the zone's flip. Detaching removes the plane from that same group.
 */
package open.batoru.game.gfx;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import open.batoru.ImageCache;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.game.Zone;
import open.batoru.game._3d.Plane;
import open.batoru.ui.UI;

public class GFXZoneWall extends GFX {

	private final Zone zone;
	private final Image texture;
	private final int[] colorRGB;

	private Plane plane;

	public GFXZoneWall(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, String textureName) {
		this(rolePlayer, location, textureName, null);
	}

	public GFXZoneWall(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, String textureName, int[] colorRGB) {
		zone = FieldData.getZoneByLocation(rolePlayer, location);
		if (zone == null) {
			throw new IllegalArgumentException();
		}
		texture = ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("zones/barrier/" + textureName)); //$NON-NLS-1$
		this.colorRGB = colorRGB;
	}

	@Override
	protected void onAttached() {
		// The wall is as wide as the zone and 250 units tall. It is rotated 90 degrees about X so
		// that it stands upright.
		plane = new Plane(zone.getWidth(), 250, texture);
		if (colorRGB != null) {
			plane.getMaterial().setDiffuseColor(Color.rgb(colorRGB[0], colorRGB[1], colorRGB[2]));
		}
		plane.setMouseTransparent(true);
		plane.setRotateX(90);

		plane.setTransX(zone.getNode().getTransX());
		// Shifting by half the zone's height moves the wall from the zone's centre to one of its
		// edges. Shifting Z by 125, half the wall's height, brings one long side of the upright
		// plane level with the zone.
		plane.setTransY(zone.getNode().getTransY() - zone.getHeight() * 0.5);
		plane.setTransZ(zone.getNode().getTransZ() - 125);

		// Flipped zones turn the wall 180 degrees about Z so that it faces the other way.
		if (zone.isFlipped()) {
			plane.setRotateZ(180);
		}

		UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByZoneFlip(zone.isFlipped()).getChildren().add(plane);
	}

	@Override
	protected void onDetached() {
		// The group is chosen again from the zone's flip state, which must match the group used
		// when attaching.
		UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByZoneFlip(zone.isFlipped()).getChildren().remove(plane);
	}
}
