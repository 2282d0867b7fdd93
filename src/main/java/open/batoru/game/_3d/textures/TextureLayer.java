package open.batoru.game._3d.textures;

/**
 * A named layer of a {@link open.batoru.game._3d.LayeredTexturedMesh}'s material.
 *
 * @param <T> The kind of object the layer provides to the mesh (an image node, a color, ...).
 */
public abstract class TextureLayer<T> {
    private final String alias;
    private final T provided;

    /**
     * @param alias    The name the layer can be found and removed by.
     * @param provided The object this layer provides to the mesh.
     */
    protected TextureLayer(String alias, T provided) {
        this.alias = alias;
        this.provided = provided;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * @return The object this layer provides to the mesh.
     */
    public T getProvided() {
        return provided;
    }
}
