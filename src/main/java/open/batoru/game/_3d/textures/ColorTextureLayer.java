package open.batoru.game._3d.textures;

import javafx.scene.paint.Color;

/**
 * A texture layer tinting the mesh's diffuse color.
 */
public class ColorTextureLayer extends TextureLayer<Color> {
    public ColorTextureLayer(String alias, Color color) {
        super(alias, color);
    }
}
