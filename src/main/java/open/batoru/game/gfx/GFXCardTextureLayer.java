/*
 * Adds a texture layer of the chosen type to the face of a card's 3D model on attach, and removes
 * it on detach. The model is looked up at attach time; if the card has none, no layer is added and
 * detach only clears the fields.
 */
package open.batoru.game.gfx;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.TextureLayer;
import open.batoru.game._3d.textures.UtilTextureLayer;

/**
 * A texture layer shown on the face of a card.
 */
public class GFXCardTextureLayer extends GFX {

    private final CardIndex cardIndex;
    private final UtilTextureLayer.TextureType textureType;
    private TextureLayer<?> layer;
    private Card3D card3D;

    public GFXCardTextureLayer(CardIndex cardIndex, UtilTextureLayer.TextureType textureType) {
        this.cardIndex = cardIndex;
        this.textureType = textureType;
    }

    @Override
    protected void onAttached() {
        // Both the model and the layer are kept, so detach removes the same layer from the same
        // model it was added to.
        card3D = cardIndex.getSourceCard3D();
        if (card3D == null) return;
        layer = UtilTextureLayer.getTexture(textureType);
        card3D.getCardMeshFace().addTextureLayer(layer);
    }

    @Override
    protected void onDetached() {
        if (card3D != null && layer != null) card3D.getCardMeshFace().removeTextureLayer(layer);
        card3D = null;
        layer = null;
    }
}
