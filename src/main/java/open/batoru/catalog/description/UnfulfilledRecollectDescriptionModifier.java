package open.batoru.catalog.description;

import open.batoru.data.ability.Ability;

/**
 * Greys out the text of a recollect ability while its condition is not met.
 */
public final class UnfulfilledRecollectDescriptionModifier {

    public static final UnfulfilledRecollectDescriptionModifier INSTANCE = new UnfulfilledRecollectDescriptionModifier();

    /**
     * @return The description wrapped in the "@<" block of the card text markup
     */
    public String processModifier(Ability ability, String description) {
        // The same "@<" block as an unbonded bond ability, so both greyed texts look alike; the
        // whole description is wrapped.
        return "@<" + description + "@@";
    }

    private UnfulfilledRecollectDescriptionModifier() {}
}
