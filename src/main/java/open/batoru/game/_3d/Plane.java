package open.batoru.game._3d;

import javafx.scene.image.Image;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.TriangleMesh;

/**
 * A flat textured rectangle, centered on its origin and facing the camera (-z).
 * Its {@link PhongMaterial} holds the texture as diffuse map and can be tinted
 * with a diffuse color.
 */
public class Plane extends Group3D {
    /**
     * How the texture is mapped onto the plane.
     */
    public enum TextureTrimMode {
        /**
         * The whole texture is stretched over the plane.
         */
        NONE,
        /**
         * The texture is trimmed around its center to the aspect ratio of the plane,
         * so it keeps its proportions.
         */
        FRAME
    }

    private final PhongMaterial material = new PhongMaterial();

    /**
     * Creates a square plane.
     *
     * @param size    The width and height.
     * @param texture The texture, may be null.
     */
    public Plane(int size, Image texture) {
        this(size, size, texture, TextureTrimMode.NONE);
    }

    public Plane(int width, int height, Image texture) {
        this(width, height, texture, TextureTrimMode.NONE);
    }

    public Plane(int width, int height, Image texture, TextureTrimMode trimMode) {
        float w = width / 2f, h = height / 2f;
        float u = 0, v = 0;

        //Trim the texture coordinates to the plane's aspect ratio
        if (trimMode == TextureTrimMode.FRAME && texture != null && texture.getWidth() > 0 && texture.getHeight() > 0) {
            double ratio = (width / (double) height) / (texture.getWidth() / texture.getHeight());
            if (ratio < 1) {
                u = (float) ((1 - ratio) / 2);
            } else {
                v = (float) ((1 - 1 / ratio) / 2);
            }
        }

        TriangleMesh mesh = new TriangleMesh();
        mesh.getPoints().addAll(-w, -h, 0, w, -h, 0, -w, h, 0, w, h, 0);
        mesh.getTexCoords().addAll(u, v, 1 - u, v, u, 1 - v, 1 - u, 1 - v);
        mesh.getFaces().addAll(0, 0, 2, 2, 1, 1, 2, 2, 3, 3, 1, 1);

        material.setDiffuseMap(texture);

        MeshView view = new MeshView(mesh);
        view.setMaterial(material);
        view.setCullFace(CullFace.NONE);
        getChildren().add(view);
    }

    /**
     * @return The material of this plane, to change its texture or tint.
     */
    public PhongMaterial getMaterial() {
        return material;
    }
}
