package open.batoru.core;

/**
 * An object holding references or listeners that must be released once it is
 * no longer used.
 */
public interface Disposable
{
    /**
     * Releases the references and listeners held by this object.
     */
    void dispose();
}
