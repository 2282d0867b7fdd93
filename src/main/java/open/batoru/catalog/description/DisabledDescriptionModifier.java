package open.batoru.catalog.description;

import open.batoru.data.ability.Ability;

/**
 * Dims the text of an ability that is disabled or used up, more than a suppressed one.
 */
public final class DisabledDescriptionModifier {

    public static final DisabledDescriptionModifier INSTANCE = new DisabledDescriptionModifier();

    /**
     * @return The description wrapped in the "@!" block of the card text markup
     */
    public String processModifier(Ability ability, String description) {
        // The whole description sits between "@!" and the closing "@@", so a trailing line break
        // ends up inside the block.
        return "@!" + description + "@@";
    }

    private DisabledDescriptionModifier() {}
}
