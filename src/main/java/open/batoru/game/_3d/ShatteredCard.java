package open.batoru.game._3d;

import java.util.concurrent.ThreadLocalRandom;

import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

import open.batoru.core.Disposable;
import open.batoru.game.FieldConst;

/**
 * The visible side of a card broken into triangular fragments. Each fragment is a
 * child {@link Group3D} translated to its center, so it can be moved and spun on its own.
 * <p>
 * The fragments lie in the middle of the card's thickness, textured as the card is
 * seen from the camera: the face, or the back when the card is turned over.
 */
public class ShatteredCard extends Group3D implements Disposable {
    private static final int COLUMNS = 4;
    private static final int ROWS = 5;

    private final PhongMaterial material = new PhongMaterial();

    /**
     * @param card The card to shatter.
     */
    public ShatteredCard(Card3D card) {
        material.setDiffuseMap(card.getVisibleMesh().getTexture());
        boolean mirrored = card.getRotateY() == 180;
        setTransZ(-FieldConst.FIELD_CARD_THICKNESS / 2);

        //Grid points, the inner ones moved at random to get irregular fragments
        ThreadLocalRandom random = ThreadLocalRandom.current();
        double cellW = FieldConst.FIELD_CARD_WIDTH / (double) COLUMNS, cellH = FieldConst.FIELD_CARD_HEIGHT / (double) ROWS;
        double[][] pointsX = new double[COLUMNS + 1][ROWS + 1], pointsY = new double[COLUMNS + 1][ROWS + 1];
        for (int c = 0; c <= COLUMNS; c++) {
            for (int r = 0; r <= ROWS; r++) {
                boolean inner = c > 0 && c < COLUMNS && r > 0 && r < ROWS;
                pointsX[c][r] = c * cellW - FieldConst.FIELD_CARD_WIDTH / 2.0 + (inner ? random.nextDouble(-0.3, 0.3) * cellW : 0);
                pointsY[c][r] = r * cellH - FieldConst.FIELD_CARD_HEIGHT / 2.0 + (inner ? random.nextDouble(-0.3, 0.3) * cellH : 0);
            }
        }

        //Two triangles per cell, split along a random diagonal
        for (int c = 0; c < COLUMNS; c++) {
            for (int r = 0; r < ROWS; r++) {
                int[][] corners = {{c, r}, {c + 1, r}, {c + 1, r + 1}, {c, r + 1}};
                int split = random.nextBoolean() ? 0 : 1;
                for (int half = 0; half < 2; half++) {
                    int[] a = corners[split + half * 2], b = corners[(split + 1 + half * 2) % 4], d = corners[(split + 2 + half * 2) % 4];
                    addFragment(new double[]{pointsX[a[0]][a[1]], pointsX[b[0]][b[1]], pointsX[d[0]][d[1]]},
                            new double[]{pointsY[a[0]][a[1]], pointsY[b[0]][b[1]], pointsY[d[0]][d[1]]}, mirrored);
                }
            }
        }
    }

    /**
     * Adds a triangle fragment.
     *
     * @param xs       The x coordinates of the corners.
     * @param ys       The y coordinates of the corners.
     * @param mirrored True to mirror the texture horizontally (the card is seen from its +z side).
     */
    private void addFragment(double[] xs, double[] ys, boolean mirrored) {
        double centerX = (xs[0] + xs[1] + xs[2]) / 3, centerY = (ys[0] + ys[1] + ys[2]) / 3;
        TriangleMesh mesh = new TriangleMesh();

        for (int i = 0; i < 3; i++) {
            mesh.getPoints().addAll((float) (xs[i] - centerX), (float) (ys[i] - centerY), 0);
            float u = (float) (xs[i] / FieldConst.FIELD_CARD_WIDTH);
            mesh.getTexCoords().addAll(0.5f + (mirrored ? -u : u), (float) (ys[i] / FieldConst.FIELD_CARD_HEIGHT + 0.5));
        }
        mesh.getFaces().addAll(0, 0, 1, 1, 2, 2);

        MeshView view = new MeshView(mesh);
        view.setMaterial(material);
        view.setCullFace(CullFace.NONE);

        Group3D fragment = new Group3D();
        fragment.getChildren().add(view);
        fragment.setTranslate(centerX, centerY);
        getChildren().add(fragment);
    }

    @Override
    public void dispose() {
        getChildren().clear();
        material.setDiffuseMap(null);
    }
}
