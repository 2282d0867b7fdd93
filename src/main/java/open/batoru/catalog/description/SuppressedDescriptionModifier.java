package open.batoru.catalog.description;

import open.batoru.data.ability.Ability;

/**
 * Dims the text of an ability that is muted or cancelled.
 */
public final class SuppressedDescriptionModifier {

    public static final SuppressedDescriptionModifier INSTANCE = new SuppressedDescriptionModifier();

    /**
     * @return The description wrapped in the "@?" block of the card text markup
     */
    public String processModifier(Ability ability, String description) {
        // Uses "@?" rather than the disabled "@!", so a suppressed ability keeps its own, lighter
        // look.
        return "@?" + description + "@@";
    }

    private SuppressedDescriptionModifier() {}
}
