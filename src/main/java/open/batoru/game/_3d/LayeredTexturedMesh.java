/*
 * Renders a TriangleMesh through a Phong material whose diffuse map, self-illumination map and
 * diffuse colour are rebuilt from texture layers. Image layers are stacked as nodes in one of two
 * StackPanes, above a default texture view in the diffuse case, while colour, composite and pixel
 * post-process layers sit in their own lists. Each add or remove dispatches on the layer type and
 * recomputes only the material property that type affects. The diffuse map is a snapshot of the
 * diffuse stack, passed through each post-process handler and then combined with each composite,
 * in that order.
 */
package open.batoru.game._3d;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

import open.batoru.core.Disposable;
import open.batoru.game._3d.textures.ColorTextureLayer;
import open.batoru.game._3d.textures.CompositeTextureLayer;
import open.batoru.game._3d.textures.ImageTextureLayer;
import open.batoru.game._3d.textures.ImageTextureLayer.ImageLayerType;
import open.batoru.game._3d.textures.PostProcessPixelTextureLayer;
import open.batoru.game._3d.textures.PostProcessPixelTextureLayer.PostProcessPixelHandler;
import open.batoru.game._3d.textures.TextureLayer;
import open.batoru.game._3d.textures.UtilTexture;
import open.batoru.ui.UIConst;

public class LayeredTexturedMesh extends Group3D implements Disposable {

	private final TriangleMesh mesh = new TriangleMesh();
	private final PhongMaterial material = new PhongMaterial();
	/**
	 * Bottom child of the diffuse stack from construction on; clearTextureLayers keeps it, and
	 * updateMaterialTextureDiffuse reads a stack of size one as holding only this view.
	 */
	private final ImageView defaultTexture = new ImageView();
	private final StackPane layersDiffuse = new StackPane();
	private final StackPane layersSelfIllumination = new StackPane();
	private final List<Color> layersColors = new ArrayList<>();
	private final List<CompositeTextureLayer> layersComposites = new ArrayList<>();
	private final List<PostProcessPixelHandler> layersPostProcess = new ArrayList<>();
	/**
	 * Every added layer in insertion order, including types that match no branch of
	 * addTextureLayer; removal and alias lookup go through this list first.
	 */
	private final List<TextureLayer<?>> layers = new ArrayList<>();
	
	public LayeredTexturedMesh(Image texture) {
		super();
		
		MeshView render = new MeshView();
		render.setMesh(mesh);
		render.setMaterial(material);
		layersDiffuse.getChildren().add(defaultTexture);
		if (texture != null) {
			setDefaultTexture(texture);
		}
		layersDiffuse.setPrefSize(UIConst.ORIGINAL_CARD_WIDTH, UIConst.ORIGINAL_CARD_HEIGHT);
		layersSelfIllumination.setPrefSize(UIConst.ORIGINAL_CARD_WIDTH, UIConst.ORIGINAL_CARD_HEIGHT);
		getChildren().add(render);
	}
	
	public final void setDefaultTexture(Image texture) {
		defaultTexture.setImage(texture);
		updateMaterialTextureDiffuse();
	}
	
	public void addTextureLayer(TextureLayer<?> layer) {
		if (layer instanceof ImageTextureLayer imageTextureLayer) {
			if (imageTextureLayer.getImageLayerType() == ImageLayerType.DIFFUSE) {
				// The same provided node is not added to a pane twice, though the layer is still
				// appended to layers below.
				if (!layersDiffuse.getChildren().contains(imageTextureLayer.getProvided())) {
					layersDiffuse.getChildren().add(imageTextureLayer.getProvided());
					updateMaterialTextureDiffuse();
				}
			} else if (!layersSelfIllumination.getChildren().contains(imageTextureLayer.getProvided())) {
				layersSelfIllumination.getChildren().add(imageTextureLayer.getProvided());
				updateMaterialTextureSelfIllumination();
			}
		} else if (layer instanceof CompositeTextureLayer compositeTextureLayer) {
			layersComposites.add(compositeTextureLayer);
			updateMaterialTextureDiffuse();
		} else if (layer instanceof ColorTextureLayer colorTextureLayer) {
			layersColors.add(colorTextureLayer.getProvided());
			updateMaterialColor();
		} else if (layer instanceof PostProcessPixelTextureLayer postProcessTextureLayer) {
			layersPostProcess.add(postProcessTextureLayer.getProvided());
			updateMaterialTextureDiffuse();
		}
		
		layers.add(layer);
	}
	
	public void removeTextureLayer(TextureLayer<?> layer) {
		// Layers never added, or already removed, return here without touching the material.
		if (!layers.remove(layer)) return;
		
		if (layer instanceof ImageTextureLayer imageTextureLayer) {
			if (imageTextureLayer.getImageLayerType() == ImageLayerType.DIFFUSE) {
				if (layersDiffuse.getChildren().remove(imageTextureLayer.getProvided()))
					updateMaterialTextureDiffuse();
			} else {
				if (layersSelfIllumination.getChildren().remove(imageTextureLayer.getProvided()))
					updateMaterialTextureSelfIllumination();
			}
		} else if (layer instanceof CompositeTextureLayer compositeTextureLayer) {
			layersComposites.remove(compositeTextureLayer);
			updateMaterialTextureDiffuse();
		} else if (layer instanceof ColorTextureLayer colorTextureLayer) {
			layersColors.remove(colorTextureLayer.getProvided());
			updateMaterialColor();
		} else if (layer instanceof PostProcessPixelTextureLayer postProcessPixelTextureLayer) {
			layersPostProcess.remove(postProcessPixelTextureLayer.getProvided());
			updateMaterialTextureDiffuse();
		}
	}
	
	public void removeTextureLayer(String alias) {
		// Only the first layer with a matching alias is removed; getAlias must be non-null for
		// every stored layer, since equals is called on it.
		layers.stream().filter(layer -> layer.getAlias().equals(alias)).findFirst().ifPresent(this::removeTextureLayer);
	}
	
	public boolean hasTextureLayer(String alias) {
		return layers.stream().anyMatch(layer -> layer.getAlias().equals(alias));
	}
	
	public void clearTextureLayers() {
		layers.clear();
		layersColors.clear();
		layersPostProcess.clear();
		layersComposites.clear();
		// retainAll keeps only the default texture view, so the diffuse stack returns to its base
		// image.
		layersDiffuse.getChildren().retainAll(defaultTexture);
		layersSelfIllumination.getChildren().clear();
		
		updateMaterialTextureDiffuse();
		updateMaterialTextureSelfIllumination();
		updateMaterialColor();
	}
	
	private void updateMaterialTextureDiffuse() {
		// With only the default view and no post-processing or composites, the default image is
		// used directly and no snapshot is taken.
		if (layersDiffuse.getChildren().size() == 1 && layersPostProcess.isEmpty() && layersComposites.isEmpty()) {
			material.setDiffuseMap(defaultTexture.getImage());
		} else {
			WritableImage snapshot = new WritableImage(UIConst.ORIGINAL_CARD_WIDTH, UIConst.ORIGINAL_CARD_HEIGHT);
			layersDiffuse.snapshot(new SnapshotParameters(), snapshot);
			
			// Each handler receives the output of the previous one, so they run in the order they
			// were added.
			for (PostProcessPixelHandler postProcessPixelHandler : layersPostProcess)
				snapshot = PostProcessPixelTextureLayer.apply(snapshot, postProcessPixelHandler);
			
			for (CompositeTextureLayer compositeTextureLayer : layersComposites) {
				WritableImage snapshotComposite = new WritableImage(UIConst.ORIGINAL_CARD_WIDTH, UIConst.ORIGINAL_CARD_HEIGHT);
				SnapshotParameters params = new SnapshotParameters();
				params.setFill(Color.TRANSPARENT);
				StackPane wrapper = new StackPane(compositeTextureLayer.getProvided()); // prevents layout size 0 x 0
				wrapper.layout();
				compositeTextureLayer.getProvided().snapshot(params, snapshotComposite);
				// Each composite is combined with the running result, so composites take effect in
				// the order they were added.
				snapshot = UtilTexture.combine(snapshotComposite, snapshot);
			}
			
			material.setDiffuseMap(snapshot);
		}
	}
	
	private void updateMaterialTextureSelfIllumination() {
		if (layersSelfIllumination.getChildren().isEmpty()) {
			material.setSelfIlluminationMap(null);
		} else if (layersSelfIllumination.getChildren().size() == 1) {
			// The single child is used as is and cast to ImageView, so self-illumination layers
			// must provide ImageView nodes.
			material.setSelfIlluminationMap(((ImageView)layersSelfIllumination.getChildren().getFirst()).getImage());
		} else {
			WritableImage snapshot = new WritableImage(UIConst.ORIGINAL_CARD_WIDTH, UIConst.ORIGINAL_CARD_HEIGHT);
			SnapshotParameters params = new SnapshotParameters();
			params.setFill(Color.TRANSPARENT);
			layersSelfIllumination.snapshot(params, snapshot);
			material.setSelfIlluminationMap(snapshot);
		}
	}
	
	private void updateMaterialColor() {
		if (layersColors.isEmpty()) {
			material.setDiffuseColor(Color.WHITE);
		} else {
			// The first colour replaces the white start outright (weight 1.0 while the colour is
			// still the WHITE constant), and each later one is blended half and half with the
			// running result; for red then blue this gives (0.5, 0, 0.5), so later colours weigh
			// more.
			material.setDiffuseColor(Color.WHITE);
			for (Color color : layersColors) {
				material.setDiffuseColor(material.getDiffuseColor()
						.interpolate(color, material.getDiffuseColor() == Color.WHITE ? 1.0 : 0.5));
			}
		}
	}
	
	public Image getDefaultTexture() {
		return defaultTexture.getImage();
	}
	
	public Image getTexture() {
		return material.getDiffuseMap();
	}
	
	/**
	 * The mesh is never filled with points or faces here; subclasses reach it through this method.
	 */
	protected TriangleMesh getMesh() {
		return mesh;
	}
	
	@Override
	public void dispose() {
		// Drops the layer lists, pane children and the images held by the default view and
		// material; unlike clearTextureLayers it also removes the default view from the diffuse
		// stack.
		layers.clear();
		layersColors.clear();
		layersPostProcess.clear();
		layersDiffuse.getChildren().clear();
		layersSelfIllumination.getChildren().clear();
		defaultTexture.setImage(null);
		material.setDiffuseMap(null);
		material.setSelfIlluminationMap(null);
	}
}
