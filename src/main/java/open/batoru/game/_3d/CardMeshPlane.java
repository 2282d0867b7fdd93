package open.batoru.game._3d;

import javafx.scene.image.Image;
import javafx.scene.shape.TriangleMesh;

import open.batoru.game.FieldConst;
import open.batoru.ui.UIConst;

/**
 * One side of a 3D card: a card-sized rectangle with rounded corners, centered on
 * its origin and facing the camera (-z), textured with the card image and its layers.
 */
public class CardMeshPlane extends LayeredTexturedMesh {
    /**
     * Number of segments of each rounded corner.
     */
    private static final int CORNER_SEGMENTS = 4;

    /**
     * @param texture The default texture, may be null.
     */
    public CardMeshPlane(Image texture) {
        super(texture);

        float[] outline = getOutline();
        int count = outline.length / 2;
        TriangleMesh mesh = getMesh();

        //A triangle fan from the center point (index 0) to the outline
        mesh.getPoints().addAll(0, 0, 0);
        mesh.getTexCoords().addAll(0.5f, 0.5f);
        for (int i = 0; i < count; i++) {
            float x = outline[i * 2], y = outline[i * 2 + 1];
            mesh.getPoints().addAll(x, y, 0);
            mesh.getTexCoords().addAll(x / FieldConst.FIELD_CARD_WIDTH + 0.5f, y / FieldConst.FIELD_CARD_HEIGHT + 0.5f);
        }
        for (int i = 1; i <= count; i++) {
            int next = i % count + 1;
            mesh.getFaces().addAll(0, 0, next, next, i, i);
        }
    }

    /**
     * Computes the outline of a card, clockwise on screen starting at the right edge.
     *
     * @return The x and y coordinates of the outline points, in turn.
     */
    static float[] getOutline() {
        float w = FieldConst.FIELD_CARD_WIDTH / 2f, h = FieldConst.FIELD_CARD_HEIGHT / 2f;
        float r = UIConst.ORIGINAL_CARD_BORDER_RADIUS / 2f; //The constant is the diameter of the corner arc
        float[] centersX = {w - r, -w + r, -w + r, w - r};
        float[] centersY = {h - r, h - r, -h + r, -h + r};
        float[] outline = new float[4 * (CORNER_SEGMENTS + 1) * 2];
        int n = 0;

        for (int corner = 0; corner < 4; corner++) {
            for (int s = 0; s <= CORNER_SEGMENTS; s++) {
                double angle = Math.PI / 2 * (corner + s / (double) CORNER_SEGMENTS);
                outline[n++] = (float) (centersX[corner] + r * Math.cos(angle));
                outline[n++] = (float) (centersY[corner] + r * Math.sin(angle));
            }
        }
        return outline;
    }
}
