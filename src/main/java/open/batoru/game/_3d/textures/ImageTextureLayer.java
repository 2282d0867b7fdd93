package open.batoru.game._3d.textures;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * A texture layer drawing an image over the mesh, either into its diffuse map
 * or into its self illumination map.
 */
public class ImageTextureLayer extends TextureLayer<ImageView> {
    /**
     * The material map an image layer is drawn into.
     */
    public enum ImageLayerType {
        DIFFUSE,
        SELF_ILLUMINATION
    }

    private final ImageLayerType imageLayerType;

    /**
     * Creates a {@link ImageLayerType#DIFFUSE} image layer.
     */
    public ImageTextureLayer(String alias, Image image) {
        this(alias, image, ImageLayerType.DIFFUSE);
    }

    public ImageTextureLayer(String alias, Image image, ImageLayerType imageLayerType) {
        super(alias, new ImageView(image));
        this.imageLayerType = imageLayerType;
    }

    public ImageLayerType getImageLayerType() {
        return imageLayerType;
    }
}
