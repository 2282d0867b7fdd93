package open.batoru.game._3d;

/**
 * Immutable xyz vector used for translations and rotations of {@link Group3D} nodes.
 */
public final class Vector3D {
    /**
     * The zero vector.
     */
    public static final Vector3D ZERO = new Vector3D(0, 0, 0);

    /**
     * The transformation of a {@link Group3D} a vector can be taken from.
     */
    public enum VectorType {
        /**
         * The translation of the node.
         */
        ORIGIN,
        /**
         * The rotation angles of the node.
         */
        ROTATION
    }

    private final double x;
    private final double y;
    private final double z;

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the current translation or rotation of a node.
     *
     * @param node The node to read.
     * @param type Whether to take the translation or the rotation.
     */
    public Vector3D(Group3D node, VectorType type) {
        this(type == VectorType.ORIGIN ? node.getTransX() : node.getRotateX(),
                type == VectorType.ORIGIN ? node.getTransY() : node.getRotateY(),
                type == VectorType.ORIGIN ? node.getTransZ() : node.getRotateZ());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    /**
     * @return The sum {@code a + b}.
     */
    public static Vector3D add(Vector3D a, Vector3D b) {
        return new Vector3D(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    /**
     * @return The difference {@code a - b}.
     */
    public static Vector3D subtract(Vector3D a, Vector3D b) {
        return new Vector3D(a.x - b.x, a.y - b.y, a.z - b.z);
    }
}
