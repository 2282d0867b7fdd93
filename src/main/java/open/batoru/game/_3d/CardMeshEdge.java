package open.batoru.game._3d;

import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

import open.batoru.core.Deck;
import open.batoru.game.FieldConst;

/**
 * The edge of a 3D card: the thin sides between the face (z = -thickness) and the back (z = 0),
 * colored like the card back of the deck type.
 */
public class CardMeshEdge extends Group3D {

    /**
     * @param deckType The deck type, which gives the edge color.
     */
    public CardMeshEdge(Deck.DeckType deckType) {
        float[] outline = CardMeshPlane.getOutline();
        int count = outline.length / 2;
        TriangleMesh mesh = new TriangleMesh();
        mesh.getTexCoords().addAll(0, 0);

        //Every outline point once at the face side (even index) and once at the back side (odd index)
        for (int i = 0; i < count; i++) {
            mesh.getPoints().addAll(outline[i * 2], outline[i * 2 + 1], (float) -FieldConst.FIELD_CARD_THICKNESS);
            mesh.getPoints().addAll(outline[i * 2], outline[i * 2 + 1], 0);
        }
        for (int i = 0; i < count; i++) {
            int a = i * 2, b = (i + 1) % count * 2;
            mesh.getFaces().addAll(a, 0, a + 1, 0, b, 0, b, 0, a + 1, 0, b + 1, 0);
        }

        MeshView view = new MeshView(mesh);
        view.setCullFace(CullFace.NONE);
        view.setMaterial(new PhongMaterial(deckType == Deck.DeckType.MAIN ? Color.rgb(40, 40, 48) : Color.rgb(235, 235, 235)));
        getChildren().add(view);
    }
}
