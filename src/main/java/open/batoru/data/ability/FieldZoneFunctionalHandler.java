package open.batoru.data.ability;

import open.batoru.game.FieldZone;

/**
 * An operation run for a field zone.
 */
@FunctionalInterface
public interface FieldZoneFunctionalHandler
{
    /**
     * Runs this operation for the given field zone.
     */
    void handle(FieldZone fieldZone);
}
