package open.batoru.game._3d.textures;

import javafx.scene.Node;

/**
 * A texture layer whose node is rendered (with transparency) and drawn over the
 * mesh's diffuse map.
 */
public class CompositeTextureLayer extends TextureLayer<Node> {
    public CompositeTextureLayer(String alias, Node node) {
        super(alias, node);
    }
}
