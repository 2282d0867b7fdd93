package open.batoru.game._3d.textures;

import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * A texture layer changing every pixel of the mesh's diffuse map.
 */
public class PostProcessPixelTextureLayer extends TextureLayer<PostProcessPixelTextureLayer.PostProcessPixelHandler> {
    /**
     * Maps one pixel of a texture to its new color.
     */
    @FunctionalInterface
    public interface PostProcessPixelHandler {
        Color handle(int x, int y, Color color);
    }

    public PostProcessPixelTextureLayer(String alias, PostProcessPixelHandler handler) {
        super(alias, handler);
    }

    /**
     * Runs the handler on every pixel of the image.
     *
     * @param image   The image to change in place.
     * @param handler The pixel handler.
     * @return The changed image.
     */
    public static WritableImage apply(WritableImage image, PostProcessPixelHandler handler) {
        PixelReader reader = image.getPixelReader();
        PixelWriter writer = image.getPixelWriter();
        for (int y = 0; y < (int) image.getHeight(); y++) {
            for (int x = 0; x < (int) image.getWidth(); x++) {
                writer.setColor(x, y, handler.handle(x, y, reader.getColor(x, y)));
            }
        }
        return image;
    }
}
