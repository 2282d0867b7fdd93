package open.batoru.catalog.description;

import open.batoru.data.ability.Ability;
import open.batoru.parsers.LanguageParser;

/**
 * Notes the use limit of an ability that effects changed: green if it grew,
 * red if it shrank.
 */
public final class UseLimitDescriptionModifier {

    public static final UseLimitDescriptionModifier INSTANCE = new UseLimitDescriptionModifier();

    /**
     * @return The description with the current use limit added at its end,
     * before a closing line break
     */
    public String processModifier(Ability ability, String description) {
        int limit = ability.getModifiableUseLimit().getBaseValue();
        int defaultLimit = ability.getModifiableUseLimit().getDefaultValue();
        // Green only when the current limit is above the default, otherwise red; "%1" in the
        // language text becomes the limit.
        String note = " " + (limit > defaultLimit ? "@G" : "@R")
                + LanguageParser.getString("CARD_TEXT_USE_LIMIT").replace("%1", DescriptionParser.formatNumber(limit)) + "@@";
        // The note goes before one trailing line break so it stays on the ability's line: "text\n"
        // becomes "text note\n".
        return description.endsWith("\n") ? description.substring(0, description.length() - 1) + note + "\n" : description + note;
    }

    private UseLimitDescriptionModifier() {}
}
