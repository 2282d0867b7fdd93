/*
 * Builds overlay texture layers for card models on demand, one kind per enum constant. A static
 * map, filled once when the class loads, pairs each kind with a supplier, and getTexture looks up
 * that supplier and runs it, so every call builds a new layer object. Image kinds load a PNG named
 * after the kind's alias through the shared image cache, as either a diffuse or a
 * self-illuminating layer. SHADOW and SELECTED are flat gray colors, and DISABLED turns pixels to
 * grayscale after rendering.
 */
package open.batoru.game._3d.textures;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import javafx.scene.paint.Color;

import open.batoru.ImageCache;

public final class UtilTextureLayer {

	/**
	 * Each alias names its layer and, for the image kinds, is also the PNG file name without its
	 * extension.
	 */
	public static enum TextureType {
		FROZEN ("frozen"),
		AWAKENED ("awakened"),
		CANTATK ("cantatk"),
		
		LANCER ("lancer"),
		SLANCER ("slancer"),
		MULTIENER ("multiener"),
		BLOOD_CRYSTAL_ARMED ("blood_crystal_armed"),
		DISABLEATK ("disableatk"),
		SHOOT ("shoot"),
		TANABATA ("tanabata"),
		DRIVE ("drive"),
		DOUBLECRUSH ("doublecrush"),
		
		TARGET ("target"),
		SHADOW ("shadow"),
		SELECTED ("selected"),
		
		DISABLED ("disabled");
		
		public final String alias;
		
		TextureType(String alias) {
			this.alias = alias;
		}
	}
	
	/**
	 * The static block adds an entry for all sixteen constants, so a constant added later without
	 * its own entry makes getTexture fail with a NullPointerException.
	 */
	private static final Map<TextureType, Supplier<TextureLayer<?>>> textures = new EnumMap<>(TextureType.class);
	
	static {
		textures.put(TextureType.FROZEN, () -> createNewSelfIlluminationImageTexture(TextureType.FROZEN));
		textures.put(TextureType.AWAKENED, () -> createNewSelfIlluminationImageTexture(TextureType.AWAKENED));
		textures.put(TextureType.CANTATK, () -> createNewSelfIlluminationImageTexture(TextureType.CANTATK));
		
		textures.put(TextureType.LANCER, () -> createNewSelfIlluminationImageTexture(TextureType.LANCER));
		textures.put(TextureType.SLANCER, () -> createNewSelfIlluminationImageTexture(TextureType.SLANCER));
		textures.put(TextureType.MULTIENER, () -> createNewSelfIlluminationImageTexture(TextureType.MULTIENER));
		textures.put(TextureType.BLOOD_CRYSTAL_ARMED, () -> createNewSelfIlluminationImageTexture(TextureType.BLOOD_CRYSTAL_ARMED));
		textures.put(TextureType.DISABLEATK, () -> createNewDiffuseImageTexture(TextureType.DISABLEATK));
		textures.put(TextureType.SHOOT, () -> createNewDiffuseImageTexture(TextureType.SHOOT));
		textures.put(TextureType.TANABATA, () -> createNewDiffuseImageTexture(TextureType.TANABATA));
		textures.put(TextureType.DRIVE, () -> createNewDiffuseImageTexture(TextureType.DRIVE));
		textures.put(TextureType.DOUBLECRUSH, () -> createNewDiffuseImageTexture(TextureType.DOUBLECRUSH));
		
		textures.put(TextureType.TARGET, () -> createNewDiffuseImageTexture(TextureType.TARGET));
		textures.put(TextureType.SHADOW, () -> createNewColorTexture(TextureType.SHADOW, Color.DIMGREY));
		textures.put(TextureType.SELECTED, () -> createNewColorTexture(TextureType.SELECTED, Color.GREY));
		
		// The handler ignores the pixel position and returns the grayscale of each incoming color.
		textures.put(TextureType.DISABLED, () -> createNewPostProcessPixelTextureLayer(TextureType.DISABLED, (x, y, color) -> color.grayscale()));
	}
	
	/**
	 * The supplier runs on every call, so two calls for the same kind return two separate layers;
	 * a null kind finds no supplier and throws.
	 */
	public static TextureLayer<?> getTexture(TextureType textureType) {
		return textures.get(textureType).get();
	}
	
	private static ImageTextureLayer createNewDiffuseImageTexture(TextureType textureType) {
		// SHOOT, for example, resolves to textures/zones/overlay/card/shoot.png.
		return new ImageTextureLayer(textureType.alias, ImageCache.INSTANCE.getImage("textures/zones/overlay/card/" + textureType.alias + ".png"));
	}
	
	private static ImageTextureLayer createNewSelfIlluminationImageTexture(TextureType textureType) {
		// Uses the same path as the diffuse loader but marks the layer as self-illuminating.
		return new ImageTextureLayer(textureType.alias, ImageCache.INSTANCE.getImage("textures/zones/overlay/card/" + textureType.alias + ".png"), ImageTextureLayer.ImageLayerType.SELF_ILLUMINATION);
	}
	
	private static ColorTextureLayer createNewColorTexture(TextureType textureType, Color color) {
		return new ColorTextureLayer(textureType.alias, color);
	}
	
	private static PostProcessPixelTextureLayer createNewPostProcessPixelTextureLayer(TextureType textureType, PostProcessPixelTextureLayer.PostProcessPixelHandler postProcessPixelHandler) {
		return new PostProcessPixelTextureLayer(textureType.alias, postProcessPixelHandler);
	}
	
	/**
	 * Blocks instantiation, since every member is static.
	 */
	private UtilTextureLayer() {}
}
