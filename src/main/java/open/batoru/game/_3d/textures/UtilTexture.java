package open.batoru.game._3d.textures;

import java.util.function.UnaryOperator;

import javafx.scene.image.Image;
import javafx.scene.image.PixelReader;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Pixel operations on textures.
 */
public final class UtilTexture {

    /**
     * Draws an image over another one, blending by the alpha of the upper image.
     *
     * @param top    The upper image.
     * @param bottom The lower image, which gives the size of the result.
     * @return A new image holding the combination.
     */
    public static WritableImage combine(Image top, Image bottom) {
        int width = (int) bottom.getWidth(), height = (int) bottom.getHeight();
        PixelReader readerTop = top.getPixelReader(), readerBottom = bottom.getPixelReader();
        WritableImage result = new WritableImage(readerBottom, width, height);
        PixelWriter writer = result.getPixelWriter();
        int maxX = Math.min(width, (int) top.getWidth()), maxY = Math.min(height, (int) top.getHeight());

        for (int y = 0; y < maxY; y++) {
            for (int x = 0; x < maxX; x++) {
                Color colorTop = readerTop.getColor(x, y);
                if (colorTop.getOpacity() == 0) continue;

                Color colorBottom = readerBottom.getColor(x, y);
                double a = colorTop.getOpacity(), b = colorBottom.getOpacity() * (1 - a), alpha = a + b;
                writer.setColor(x, y, Color.color(
                        (colorTop.getRed() * a + colorBottom.getRed() * b) / alpha,
                        (colorTop.getGreen() * a + colorBottom.getGreen() * b) / alpha,
                        (colorTop.getBlue() * a + colorBottom.getBlue() * b) / alpha,
                        alpha));
            }
        }
        return result;
    }

    /**
     * Tints an image by multiplying each pixel with the color, keeping the alpha.
     *
     * @param image The image to tint.
     * @param color The tint color.
     * @return A new tinted image.
     */
    public static Image colorize(Image image, Color color) {
        return map(image, c -> Color.color(c.getRed() * color.getRed(), c.getGreen() * color.getGreen(),
                c.getBlue() * color.getBlue(), c.getOpacity()));
    }

    /**
     * @param image The image to convert.
     * @return A new grey scale copy of the image.
     */
    public static Image grayscale(Image image) {
        return map(image, Color::grayscale);
    }

    private static Image map(Image image, UnaryOperator<Color> handler) {
        if (image == null || image.getPixelReader() == null) {
            return image;
        }

        WritableImage result = new WritableImage(image.getPixelReader(), (int) image.getWidth(), (int) image.getHeight());
        return PostProcessPixelTextureLayer.apply(result, (x, y, color) -> handler.apply(color));
    }

    private UtilTexture() {}
}
