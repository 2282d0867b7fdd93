package open.batoru.catalog.description;

import open.batoru.data.ability.Ability;

/**
 * Greys out the text of a bond ability while the card has no active bond.
 */
public final class UnbondedDescriptionModifier {

    public static final UnbondedDescriptionModifier INSTANCE = new UnbondedDescriptionModifier();

    /**
     * @return The description wrapped in the "@<" block of the card text markup
     */
    public String processModifier(Ability ability, String description) {
        // The same "@<" block as an unfulfilled recollect ability, so both greyed texts look
        // alike.
        return "@<" + description + "@@";
    }

    private UnbondedDescriptionModifier() {}
}
