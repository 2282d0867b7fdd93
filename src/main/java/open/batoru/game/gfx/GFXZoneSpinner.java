/*
 * Shows a rotating 3D spinner on one player's field for a given zone while this effect is
 * attached. The constructor finds the zone from the role and location, then wraps the supplied
 * nodes in a FieldZoneSpinner that uses the given rotation animation. Attaching adds the spinner
 * to that player's field group and starts it turning. Detaching stops it and removes it. The
 * nested classes build the nodes to spin: a sphere with an optional glow plane, or a flat textured
 * plane.
 */
package open.batoru.game.gfx;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Sphere;

import open.batoru.ImageCache;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZoneSpinner;
import open.batoru.game.Zone;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Plane;
import open.batoru.game.animations.AnimationSpinnerRotate;
import open.batoru.ui.UI;

public class GFXZoneSpinner extends GFX {

	private final Game.GamePlayerRole rolePlayer;
	private final FieldZoneSpinner spinner;

	/**
	 * Throws IllegalArgumentException when the role and location resolve to no zone.
	 */
	public GFXZoneSpinner(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, AnimationSpinnerRotate aniRotate, Group3D... spinNodes) {
		Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
		if (zone == null) {
			throw new IllegalArgumentException();
		}
		this.rolePlayer = rolePlayer;
		spinner = new FieldZoneSpinner(zone, spinNodes);
		spinner.setRotateAnimation(aniRotate);
	}

	@Override
	protected void onAttached() {
		UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getChildren().add(spinner);
		spinner.startRotation();
	}

	@Override
	protected void onDetached() {
		// Animations are stopped before the node leaves the scene, so none keeps running on a
		// detached spinner.
		spinner.stopAnimations();
		UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getChildren().remove(spinner);
	}


	/**
	 * A sphere, optionally tinted, with a square glow plane behind it when the glow reaches past
	 * the sphere.
	 */
	public static class GFXSphericalSpinnerObject extends Group3D {

		public GFXSphericalSpinnerObject(int radius, int glowRadius, int divisions) {
			this(radius, glowRadius, divisions, null);
		}

		/**
		 * When colorsRGB is given, its first three entries are used as red, green and blue, each
		 * in 0 to 255 as Color.rgb requires.
		 */
		public GFXSphericalSpinnerObject(int radius, int glowRadius, int divisions, int[] colorsRGB) {
			this(radius, glowRadius, divisions, colorsRGB, "zones/field_background");
		}

		public GFXSphericalSpinnerObject(int radius, int glowRadius, int divisions, int[] colorsRGB, String textureName) {
			Sphere sphere = new Sphere(radius, divisions);
			if (colorsRGB != null) {
				sphere.setMaterial(new PhongMaterial(Color.rgb(colorsRGB[0], colorsRGB[1], colorsRGB[2])));
			}
			getChildren().add(sphere);

			// The glow plane is only added when glowRadius exceeds radius. For example, radius 20
			// and glowRadius 30 give a 60-unit plane tilted 30 degrees about X.
			if (glowRadius > radius) {
				Plane glow = new Plane(glowRadius * 2, ImageCache.INSTANCE.getImage("textures/" + textureName + ".png"));
				glow.setRotateX(30);
				if (colorsRGB != null) {
					glow.getMaterial().setDiffuseColor(Color.rgb(colorsRGB[0], colorsRGB[1], colorsRGB[2]));
				}
				getChildren().add(glow);
			}
		}
	}


	/**
	 * A single textured plane sized to the texture's pixel width and height, for example 128 by 64
	 * for a 128 by 64 image.
	 */
	public static class GFXFlatSpinnerObject extends Group3D {

		public GFXFlatSpinnerObject(String textureName) {
			this(textureName, null);
		}

		public GFXFlatSpinnerObject(String textureName, int[] colorsRGB) {
			Image texture = ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath(textureName));
			Plane plane = new Plane((int) texture.getWidth(), (int) texture.getHeight(), texture);
			if (colorsRGB != null) {
				plane.getMaterial().setDiffuseColor(Color.rgb(colorsRGB[0], colorsRGB[1], colorsRGB[2]));
			}
			getChildren().add(plane);
		}
	}
}
