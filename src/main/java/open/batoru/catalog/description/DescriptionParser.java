/*
 * Converts card text written in a compact markup of mostly two-character tokens into styled HTML,
 * and splits a card's raw text into per-ability entries. assignCardAbilityDescriptions walks the
 * raw text once, tracking "@>" and "@@" nesting, and fills the instance's ability description list
 * and each ability's nested descriptions through addAbilityDescription. The CardIndex overload of
 * parseDescription builds markup from accessory abilities, gained abilities, the leading extra
 * text and base abilities run through description modifiers, then hands it to the String overload,
 * which emits HTML behind a body header. Each parser holds its own colors and a header built from
 * the UI font and text size. DEFAULT and GAME are shared instances chosen by theme, and
 * updateHeaders rebuilds both headers.
 */
package open.batoru.catalog.description;

import java.util.List;
import java.util.Objects;

import open.batoru.ImageCache;
import open.batoru.Settings;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.LifeBurstAbility;
import open.batoru.data.ability.TriggerAbility;
import open.batoru.game.Zone;
import open.batoru.parsers.LanguageParser;

/**
 * Immutable apart from the cached header; the static helpers read ability and card state, and only
 * assignCardAbilityDescriptions and addAbilityDescription write it, into the indexed instance's
 * description lists.
 */
@SuppressWarnings("TextBlockMigration")
public final class DescriptionParser {

    /**
     * Arguments follow the constructor order (background, nested background, text, nested text,
     * opacity), not the field order, so the second value is the nested background and the third is
     * the text color; "ff" as the opacity leaves the appended color fully opaque.
     */
    public static final DescriptionParser DEFAULT = new DescriptionParser("#c6c6c6", "#eee", "#000", "#221816", "ff");
    /**
     * Black background with light text; the nested background carries its own alpha pair and the
     * "80" opacity makes the ability-type boxes roughly half transparent.
     */
    public static final DescriptionParser GAME    = new DescriptionParser("#000", "#44444480", "#fff", "#eee", "80");

    /**
     * Opening body tag placed before every parsed result; it is not final because updateHeader
     * rebuilds it when font or text size settings change.
     */
    private String header;

    private final String colorText;
    private final String colorBackground;

    private final String colorTextNested;
    private final String colorBackgroundNested;

    /**
     * Two hex digits appended to six-digit colors in the "~[", "~{" and "~!" boxes, forming CSS
     * #rrggbbaa values.
     */
    private final String genericOpacity;

    /**
     * A null colorBackground or colorBackgroundNested leaves the matching background declaration
     * out of the header or the nested block style.
     */
    public DescriptionParser(String colorBackground, String colorBackgroundNested, String colorText, String colorTextNested, String genericOpacity) {
        this.colorText = colorText;
        this.colorBackground = colorBackground;

        this.colorTextNested = colorTextNested;
        this.colorBackgroundNested = colorBackgroundNested;

        this.genericOpacity = genericOpacity;

        // Building the header here means parseDescription can prepend it from the first call
        // without a separate setup step.
        this.updateHeader();
    }

    /**
     * Reads the localized UI font and the current text size at call time, so the result only
     * changes when this is called again.
     */
    private void updateHeader() {

        String font = LanguageParser.getString("UI_FONT");

        // The font name sits inside a double-quoted style attribute, so a raw quote would end the
        // attribute; the &quot; entity keeps multi-word names such as ones with spaces intact.
        if (font.contains(" "))
            font = "&quot;" + font + "&quot;";

        // The point size comes from Settings; the body gets no padding or margin so the content
        // sits flush with its container.
        this.header = "<body style=\"" + (this.colorBackground != null ? "background: " + this.colorBackground + "; " : "") + "font-family: " + font + "; font-size: " + Settings.INSTANCE.getUITextSize() + "pt; color: " + this.colorText + "; padding: 0; margin: 0;\">";
    }

    public String getBackgroundColor() {
        return this.colorBackground;
    }

    /**
     * Uses only the card's static text: an optional type header, then the raw description, parsed
     * in one pass with no ability state applied.
     */
    public String parseDescription(Card cardObject, boolean showHeader) {
        StringBuilder description = new StringBuilder();

        if (showHeader)
            appendCardHeader(description, cardObject);

        // The raw description still carries all markup tokens; parseDescription below turns them
        // into HTML.
        description.append(cardObject.getDescription());

        // Returns the result.
        return this.parseDescription(description.toString());
    }

    /**
     * Builds the markup in this order: optional header, craft marker, copy notice, accessory
     * abilities, gained abilities, leading extra text, then base abilities; gained life burst
     * abilities are held back and appended last, after closing any divs left open by the earlier
     * text.
     */
    public String parseDescription(CardIndex cardIndex, boolean showHeader) {
        StringBuilder description = new StringBuilder();
        // Static card data, used here for the header and the CRAFT check; the per-game state comes
        // from the indexed instance.
        Card cardObject = cardIndex.getCardReference();
        String cardDescription;

        if (showHeader)
            appendCardHeader(description, cardObject);

        // Marks an instance in state 8 whose card is not itself a CRAFT card.
        if (cardIndex.getIndexedInstance().isState(8) && !cardObject.isCraft())
            description.append("[[CRAFT]]\n\n");

        // This indicates that the card was copied.
        if (cardIndex.getIndexedInstance().getOriginalImageSet() != null)
            description.append("@=|=`").append(CardLoader.getCardByImageSet(cardIndex.getIndexedInstance().getOriginalImageSet()).getName()).append("`]@@@@@");

        // Accessory abilities are gathered only for a SIGNI on the field, from the other entries
        // in its zone.
        if (cardIndex.isSIGNIOnField()) {
            Zone zone = cardIndex.getZoneByLocation();

            // Walks from the second-to-last entry down to index 0, leaving out the last entry;
            // with 3 cards in the zone it visits indexes 1 and 0.
            for (int i = zone.getTotalCards() - 2; i >= 0; i--) {
                CardIndex cardIndexUnder = zone.getZoneCardList().get(i).getCardIndex();

                // Only cards placed under as an attached accessory contribute; other under types
                // are skipped.
                if (cardIndexUnder.getUnderType() == GameConst.CardUnderType.ATTACHED_ACCESSORY) {
                    for (Ability ability : cardIndexUnder.getIndexedInstance().getAbilityList()) {
                        // The flags must match the accessory flag set exactly, so abilities that
                        // are active under other or combined flag sets are left out.
                        if (!ability.isDisabled() && ability.getActiveUnderFlags() == GameConst.CardUnderType.ATTACHED_ACCESSORY.flags) {
                            String abilityDescription = getFullAbilityDescription(ability);

                            // Dropping the first two characters removes the "~[" token, so the
                            // ability text is not also wrapped in the blue ability-type box inside
                            // the accessory box.
                            if (abilityDescription.startsWith("~["))
                                abilityDescription = abilityDescription.substring(2);

                            // Parses as: "@*" opens the dashed accessory box, "|*" opens the name
                            // strip in bold, the backticked card name is copied literally, "]@"
                            // ends the bold, "@@" closes the strip, then the ability text, and the
                            // final "@@" closes the box.
                            description.append("@*|*").append(LanguageParser.getString("CARD_TEXT_ABILITY_ACCESSORY")).append(" `").append(cardIndexUnder.getCardReference().getName()).append("`]@@@").append(abilityDescription).append("@@");
                        }
                    }
                }
            }
        }

        // Adds the card's abilities and descriptions.
        List<Ability> abilities = cardIndex.getIndexedInstance().getAbilityList();
        // Collects gained life burst abilities so they can be appended after the rest of the text,
        // once open divs have been balanced.
        StringBuilder descriptionEnd = new StringBuilder();

        // Abilities after the base count are the ones gained during play; the base ones are
        // rendered in the later loop.
        for (int i = cardIndex.getIndexedInstance().getTotalBaseAbilities(); i < abilities.size(); i++) {
            Ability ability = abilities.get(i);
            Ability sourceAttachAbility;

            // Only abilities that came from another ability and are not disabled are shown as
            // gained.
            if ((sourceAttachAbility = ability.getSourceAttachAbility()) != null && !ability.isDisabled()) {
                // Life burst abilities go to the trailing buffer; all others are written in place.
                StringBuilder desc = !(ability instanceof LifeBurstAbility) ? description : descriptionEnd;

                // Each life burst entry starts with "@@", which the parser turns into a closing
                // div.
                if (ability instanceof LifeBurstAbility)
                    desc.append("@@");

                // Resolves nested-versus-full text through getAbilityDescription, so nested gained
                // abilities show only their own portion.
                String abilityDescription = getAbilityDescription(ability);

                // An empty text skips both the header and the closing "@@", so no empty box is
                // drawn; the "@@" prefix added above for a life burst stays.
                if (!abilityDescription.isEmpty()) {
                    appendCardAttachedAbilityHeader(desc, cardIndex, sourceAttachAbility);
                    desc.append(abilityDescription);
                    desc.append("@@");
                }
            }
        }

        // Text that came before the first ability marker, stored by assignCardAbilityDescriptions
        // for card types that start at index -1.
        if ((cardDescription = cardIndex.getIndexedInstance().getStartingExtraDescription()) != null)
            description.append(cardDescription);

        // Loops through all the base abilities and adds the respective descriptions for each as the main card data.
        for (int i = 0; i < cardIndex.getIndexedInstance().getTotalBaseAbilities(); i++) {
            // Base abilities occupy indexes 0 to the base count minus 1 in the ability list.
            Ability ability = cardIndex.getIndexedInstance().getAbilityList().get(i);
            // Starts from the cached text, not the per-index description list; each following
            // modifier receives the previous modifier's output, so their order decides how the
            // wrappers nest.
            String abilityDescription = ability.getCachedAbilityDescription();

            if (ability.getEnerCostDescriptionModifier() != null)
                abilityDescription = ability.getEnerCostDescriptionModifier().processModifier(ability, abilityDescription);

            if (ability.getCoinCostDescriptionModifier() != null)
                abilityDescription = ability.getCoinCostDescriptionModifier().processModifier(ability, abilityDescription);

            // Muted and cancelled abilities share one modifier.
            if (ability.isMuted() || ability.isCancelled())
                abilityDescription = SuppressedDescriptionModifier.INSTANCE.processModifier(ability, abilityDescription);

            // Disabled and use-limited abilities both pass through DisabledDescriptionModifier.
            if (ability.isDisabled())
                abilityDescription = DisabledDescriptionModifier.INSTANCE.processModifier(ability, abilityDescription);

            if (ability.isUseLimited())
                abilityDescription = DisabledDescriptionModifier.INSTANCE.processModifier(ability, abilityDescription);

            // A bonded ability is shown as unbonded only while the instance has no active bond.
            if (ability.isBonded() && !cardIndex.getIndexedInstance().hasActiveBond())
                abilityDescription = UnbondedDescriptionModifier.INSTANCE.processModifier(ability, abilityDescription);

            // Recollect abilities whose condition is not yet met get the unfulfilled marking.
            if (ability.hasRecollect() && !ability.isRecollectFulfilled())
                abilityDescription = UnfulfilledRecollectDescriptionModifier.INSTANCE.processModifier(ability, abilityDescription);

            // Marks use limits whose base value differs from the default value.
            if (ability.getModifiableUseLimit() != null && !Objects.equals(ability.getModifiableUseLimit().getBaseValue(), ability.getModifiableUseLimit().getDefaultValue()))
                abilityDescription = UseLimitDescriptionModifier.INSTANCE.processModifier(ability, abilityDescription);

            // Base ability text is appended with no separator, so each cached text carries its own
            // line breaks and markup.
            description.append(abilityDescription);
        }

        // This first parse is used only to count divs: with 3 "<div" and 1 "</div>" in the result,
        // unclosedTags is 2 and "@@@@" is inserted before the life burst text, which is then
        // parsed again together with everything else.
        String descriptionFinal = this.parseDescription(description.toString());

        // Without any trailing life burst text, the parsed description is complete.
        if (descriptionEnd.isEmpty())
            return descriptionFinal;

        // Determines the surplus of opening over closing div tags.
        final int unclosedTags = Math.max(0, countOccurrences(descriptionFinal, "<div") - countOccurrences(descriptionFinal, "</div>"));

        // Returns the result.
        return this.parseDescription(description + "@@".repeat(unclosedTags) + descriptionEnd);
    }

    /**
     * Counts non-overlapping matches, moving past each match by the token length; "@@@" contains
     * "@@" once, since the search restarts after the first pair.
     */
    public static int countOccurrences(String str, String sub) {
        int count = 0;

        for (int idx = 0; (idx = str.indexOf(sub, idx)) != -1; idx += sub.length())
            count++;

        return count;
    }

    /**
     * Abilities attached from another ability with a nested offset show only their nested part;
     * every other ability shows its full text.
     */
    public static String getAbilityDescription(Ability ability) {
        // If the ability is attached to another and is a nested ability, return the nested ability description.
        if (ability.getSourceAttachAbility() != null && ability.getNestedDescriptionOffset() != -1) {
            // A stock source ability supplies its own text; otherwise the text is looked up
            // through the attach chain.
            if (ability.getSourceStockAbility() == null)
                return getNestedAbilityDescription(ability);
            else
                return ability.getSourceStockAbility().getAbilityDescription();
        }

        // Otherwise all other cases return the normal base ability description.
        return getFullAbilityDescription(ability);
    }

    /**
     * Falls back to the last entry when the ability id is past the end: with 3 entries, id 5
     * yields entry 2; an empty list yields "".
     */
    @Deprecated
    public static String getDefaultFullAbilityDescription(Ability ability) {
        // This list is filled by assignCardAbilityDescriptions, one entry per top-level ability
        // index.
        List<String> abilityDescriptions = ability.getSourceCardIndex().getIndexedInstance().getAbilityDescriptionsList();

        return !abilityDescriptions.isEmpty() ? abilityDescriptions.get(Math.min(ability.getAbilityId(), abilityDescriptions.size() - 1)) : "";
    }

    /**
     * A stock source ability wins; otherwise the instance's indexed text is used with modifiers,
     * and with no instance the cached text is returned unmodified.
     */
    private static String getFullAbilityDescription(Ability ability) {
        if (ability.getSourceStockAbility() == null) {
            if (ability.getSourceCardIndex().getIndexedInstance() != null) {
                String defaultDescription = getDefaultFullAbilityDescription(ability);

                // Abilities attached through a player role return the default description with all modifiers skipped.
                if (ability.getSourceAttachPlayerRole() != null)
                    return defaultDescription;

                return getModifiedAbilityDescription(ability, defaultDescription);
            } else {
                return ability.getCachedAbilityDescription();
            }
        }

        return ability.getSourceStockAbility().getAbilityDescription();
    }

    /**
     * Resolves an attached ability's portion of a nested block, choosing between the attach
     * ability's cached text, the nested list of the nearest attach ability that has one, the
     * parent's full text, or an explicit nested description source.
     */
    private static String getNestedAbilityDescription(Ability ability) {
        Ability sourceAttachAbility = ability.getSourceAttachAbility();

        // Triggered nested abilities use the attach ability description.
        if (sourceAttachAbility != null) {
            // Triggered abilities return the attach ability's cached text and skip the nested
            // lookup below.
            if (ability instanceof TriggerAbility)
                return sourceAttachAbility.getCachedAbilityDescription();

            // If the parent ability has no instance to extract the description from, the description is provided as is.
            if (sourceAttachAbility.getSourceCardIndex().getIndexedInstance() == null)
                return ability.getCachedAbilityDescription();
        }

        // Walks up to the first attach ability that has any nested descriptions.
        while (sourceAttachAbility != null && sourceAttachAbility.getTotalNestedAbilityDescriptions() == 0)
            sourceAttachAbility = sourceAttachAbility.getSourceAttachAbility();

        // Copied abilities skip the attach chain and use a nested description source or the
        // parent's text instead.
        if (sourceAttachAbility != null && !ability.isCopied()) {
            // The nested offset indexes that ability's nested list; dynamic formatting runs before
            // the modifiers, so modifiers see the formatted text.
            final String description = getDynamicAbilityDescription(ability, sourceAttachAbility.getNestedAbilityDescription(ability.getNestedDescriptionOffset()));

            return getModifiedAbilityDescription(ability, description);
        } else if (ability.getNestedDescriptionSource() == null) {
            // Without a nested description source, the parent attach ability's description is used.
            return getModifiedAbilityDescription(ability, getFullAbilityDescription(ability.getSourceAttachAbility()));
        } else {
            // The nested description source is both the text source and the ability whose state
            // drives the modifiers.
            return getModifiedAbilityDescription(ability.getNestedDescriptionSource(), ability.getNestedDescriptionSource().getNestedAbilityDescription(ability.getNestedDescriptionOffset()));
        }
    }

    /**
     * Fills a "{{...$...}}" section from the ability's handler: with "Draw {{two$%1}} cards" and a
     * handler returning "3", the result is "Draw {{3}} cards"; parseDescription later drops the
     * braces when rendering.
     */
    public static String getDynamicAbilityDescription(Ability ability, String originalDescription) {
        // Special handler for abilities that have dynamic descriptions via formatted text.
        if (ability.getDynamicAbilityDescriptionHandler() != null) {
            String dynamicDescription;

            // The ability and its source card become TargetFilter's default sources, and the
            // handler is called right after with these in place.
            TargetFilter.setDefaultSources(ability.getSourceCardIndex(), ability);

            // If the handler fails, the generic description is used instead.
            try {
                // Only a NullPointerException is caught; any other exception from the handler
                // reaches the caller.
                dynamicDescription = ability.getDynamicAbilityDescriptionHandler().getDescription();
            } catch (NullPointerException ex) {
                return originalDescription;
            }

            // First, determine if 1. {{, and }} exist at all in the original description. 2. Determine if $ exists in between {{ and }}.
            // 3. Replace %1 with the previously gotten dynamic description, dropping the text up to and including $.
            int tokenStart, tokenEnd, formatIndex;

            // Only the first "{{" and the first "}}" are considered; the braces themselves are
            // kept around the replaced text.
            if ((tokenStart = originalDescription.indexOf("{{")) != -1 && (tokenEnd = originalDescription.indexOf("}}")) != -1) {
                String dynamicString = originalDescription.substring(tokenStart + 2, tokenEnd);

                // Without `$`, the original description is kept.
                if ((formatIndex = dynamicString.indexOf("$")) != -1) {
                    // Text before and including "$" is dropped, and every "%1" after it becomes
                    // the handler's result.
                    String formattedString = dynamicString.substring(formatIndex + 1).replace("%1", dynamicDescription);

                    return originalDescription.substring(0, tokenStart + 2) + formattedString + originalDescription.substring(tokenEnd);
                }
            }
        }

        return originalDescription;
    }

    /**
     * Applies a subset of the base-ability modifiers (energy cost, use limit, unfulfilled
     * recollect) in that order; muted, cancelled, disabled and bond states are not applied here.
     */
    private static String getModifiedAbilityDescription(Ability ability, String description) {
        if (ability.getEnerCostDescriptionModifier() != null)
            description = ability.getEnerCostDescriptionModifier().processModifier(ability, description);

        if (ability.isUseLimited())
            description = DisabledDescriptionModifier.INSTANCE.processModifier(ability, description);

        if (ability.hasRecollect() && !ability.isRecollectFulfilled())
            description = UnfulfilledRecollectDescriptionModifier.INSTANCE.processModifier(ability, description);

        return description;
    }

    /**
     * Returns the text between the first and last "||" with its first letter capitalized: "Foo
     * ||draw a card|| bar" has markers at 4 and 17, giving "D" plus "raw a card"; text with fewer
     * than two markers is returned unchanged.
     */
    public static String getActionReplacementAbilityDescription(String description) {
        int tokenStart = description.indexOf("||");
        int tokenEnd = description.lastIndexOf("||");

        // Equal positions mean only one "||" exists, which does not mark a section.
        if (tokenStart != -1 && tokenEnd != -1 && tokenStart != tokenEnd)
            return Character.toUpperCase(description.charAt(tokenStart + 2)) + description.substring(tokenStart + 3, tokenEnd);

        return description;
    }

    public static void assignCardAbilityDescriptions(CardIndex cardIndex) {
        CardConst.CardType cardType = cardIndex.getCardReference().getType();
        String description = cardIndex.getCardReference().getDescription();

        StringBuilder abilityDescription = new StringBuilder();
        StringBuilder extraAbilityDescription = new StringBuilder();

        // Spell, arts and piece text belongs to ability 0 from the first character; other types
        // start at -1, so their text before a marker goes to the extra buffer.
        int currentAbilityIndex = (cardType == CardConst.CardType.SPELL || cardType == CardConst.CardType.ARTS || cardType == CardConst.CardType.PIECE) ?  0 : -1;
        // Current nesting depth; maxNestedLevels is the deepest depth seen so far and decides in
        // addAbilityDescription whether a piece starts a new nest or extends the previous one.
        int nestedLevels = 0;
        int maxNestedLevels = 0;

        for (int i = 0; i < description.length(); i++) {
            // '\0' stands in for positions before the start and past the end, which the
            // start-of-text checks below depend on.
            char prevChar = i !=                    0 ? description.charAt(i - 1) : '\0';
            char currentChar = description.charAt(i);
            char nextChar = i != description.length() - 1 ? description.charAt(i + 1) : '\0';

            // Detects nested ability opener and closer.
            if (currentChar == '@') {
                // Before entering the first nesting level, the pending top-level text is flushed
                // so the nest is stored separately.
                if (nextChar == '>')  {
                    // If reached at least the first layer, then add the previous ability description.
                    if (nestedLevels == 0) {
                        addAbilityDescription(cardIndex, currentAbilityIndex, abilityDescription.toString(), nestedLevels, maxNestedLevels);
                        abilityDescription = new StringBuilder();
                    }

                    if (++nestedLevels > maxNestedLevels)
                        maxNestedLevels = nestedLevels;

                    // The outermost "@>" is dropped from the stored text since
                    // addAbilityDescription adds its own wrapper; deeper openers are kept as part
                    // of the nested text.
                    if (nestedLevels == 1) {
                        i++;
                        continue;
                    } else {
                        abilityDescription.append("@>");
                        i++;
                        continue;
                    }
                } else if (nextChar == '@' && prevChar != '~' && nestedLevels > 0) {
                    // At depth 1 the closer is dropped because addAbilityDescription rewraps the
                    // text; deeper closers are kept with the inner text.
                    if (nestedLevels != 1) abilityDescription.append(currentChar).append(nextChar);
                    // Flushes with the depth before decrementing, so the piece is filed at the
                    // level it was written at.
                    addAbilityDescription(cardIndex, currentAbilityIndex, abilityDescription.toString(), nestedLevels, maxNestedLevels);
                    abilityDescription = new StringBuilder();
                    nestedLevels--;
                    i++;
                    continue;
                }
            }

            // Detects the beginning of the next ability identifier, denoted by one of the symbols @, +, \, or ^, followed by characters E, A, U, C, L,
            // as well as the special '~' and leading '=' sequences.
            boolean isSpecialChar = currentChar == '@' || currentChar == '+' || currentChar == '\\' || currentChar == '^';
            boolean isValidNextChar = nextChar == 'E' || nextChar == 'A' || nextChar == 'U' || nextChar == 'C' || nextChar == 'L';
            // Markers are: '@', '+', '\' or '^' plus E, A, U, C or L at text or line start or
            // after '@' or '>'; "~@"; "=H", "=I", "=D" or "=X" as the very first characters; and
            // '~' followed by '#', '>', '!', '{' or '['.
            boolean isSpecialSequence = ((prevChar == '\0' || prevChar == '\n' || prevChar == '@' || prevChar == '>') && isSpecialChar && isValidNextChar) || ((currentChar == '~' && nextChar == '@')) || (prevChar == '\0' && currentChar == '=' && (nextChar == 'H' || nextChar == 'I' || nextChar == 'D')) || (prevChar == '\0' && currentChar == '=' && nextChar == 'X') || currentChar == '~' && (nextChar == '#' || nextChar == '>' || nextChar == '!' || nextChar == '{' || nextChar == '[');

            // The marker character itself is appended after the flush, so each new entry begins
            // with its own marker.
            if (isSpecialSequence) {
                // Adds the current ability description.
                addAbilityDescription(cardIndex, currentAbilityIndex, abilityDescription.toString(), nestedLevels, maxNestedLevels);
                abilityDescription = new StringBuilder();

                // Increments so long as there aren't any nested abilities, otherwise nested abilities are grouped together here.
                if (nestedLevels == 0)
                    currentAbilityIndex++;
            }

            // While the index is -1 all characters go to the extra buffer; once a marker is found
            // nothing more is added to it.
            if (currentAbilityIndex != -1)
                abilityDescription.append(currentChar);
            else
                extraAbilityDescription.append(currentChar);
        }

        // Sets the extra description for the card if it is not empty.
        if (!extraAbilityDescription.isEmpty())
            cardIndex.getIndexedInstance().setStartingExtraDescription(extraAbilityDescription.toString());

        // Adds the last known ability to the last expected identifier.
        addAbilityDescription(cardIndex, currentAbilityIndex, abilityDescription.toString(), nestedLevels, maxNestedLevels);
    }

    /**
     * Entries at depth 0 are appended to the description list in order, so they must arrive in
     * ascending index order; nested pieces require the entry at abilityIndex to exist already.
     */
    private static void addAbilityDescription(CardIndex cardIndex, int abilityIndex, String description, int nestedLevels, int maxNestedLevels) {
        // Negative indexes and empty descriptions are ignored.
        if (abilityIndex < 0 || description.isEmpty())
            return;

        List<String> descriptions = cardIndex.getIndexedInstance().getAbilityDescriptionsList();

        // Text after a nest that belongs to an ability which already has nested descriptions
        // continues that ability's entry instead of adding a new one.
        if (nestedLevels == 0) {
            // Missing abilities (index past the ability list) are treated as having no nests, so
            // their text is appended as a new entry.
            Ability ability = abilityIndex < cardIndex.getIndexedInstance().getAbilityList().size() ? cardIndex.getIndexedInstance().getAbilityList().get(abilityIndex) : null;

            // If the ability already exists and has nested descriptions, append to its existing description.
            if (ability != null && ability.getTotalNestedAbilityDescriptions() > 0) {
                String oldDescription = descriptions.get(abilityIndex);
                descriptions.set(abilityIndex, oldDescription + description);
            } else {
                descriptions.add(description);
            }
        } else {
            // Nested pieces are rewrapped in "@>" and "@@" inside the top-level entry and also
            // stored on the ability as nested descriptions.
            String oldDescription = descriptions.get(abilityIndex);

            // If the list of descriptions is smaller than the nested level, the nested description is added to the overall description,
            // and to the ability's nested descriptions.
            if (descriptions.size() < nestedLevels) {
                descriptions.set(abilityIndex, oldDescription + "@>" + description + "@@");
                Ability ability = cardIndex.getIndexedInstance().getAbilityList().get(abilityIndex);
                ability.addNestedAbilityDescription(description);

                int start;

                // If the piece contains an inner nest, the text between its "@>" and the first
                // "@@" (or the end) is registered as a separate nested description after the full
                // piece.
                if ((start = description.indexOf("@>")) != -1) {
                    int end = description.indexOf("@@");
                    description = description.substring(start + 2, end != -1 ? end : description.length());
                    ability.addNestedAbilityDescription(description);
                }
            } else {
                Ability ability = cardIndex.getIndexedInstance().getAbilityList().get(abilityIndex);

                // At the deepest level, every entry is added as a nest of its own.
                // Otherwise the entry is appended to the previous nest.
                if (nestedLevels >= maxNestedLevels) {
                    descriptions.set(abilityIndex, oldDescription + "@>" + description + "@@");
                    ability.addNestedAbilityDescription(description);
                } else {
                    descriptions.set(abilityIndex, oldDescription.substring(0, oldDescription.length() - 2) + description + "@@");
                    // Extends the nested description at index nestedLevels-1 rather than adding a
                    // new one.
                    ability.appendNestedAbilityDescription(nestedLevels - 1, description + "@@");
                }
            }
        }
    }

    /**
     * Writes a header naming where a gained ability came from: green ("@+|+") when both cards have
     * the same current owner, red ("@-|-") otherwise; the name ends with "]@@@", which closes the
     * bold and the name strip and leaves the box open for the ability text.
     */
    public static void appendCardAttachedAbilityHeader(StringBuilder description, CardIndex cardIndex, Ability sourceAttachAbility) {
        boolean isOwned = cardIndex.getCurrentOwnerSafe() == sourceAttachAbility.getSourceCardIndex().getCurrentOwnerSafe();

        // Same card index shows the localized self label in angle brackets; otherwise the source
        // card's name, or the cached name when there is no source card or card reference.
        description.append((isOwned ? "@+|+" : "@-|-")).append(LanguageParser.getString("CARD_TEXT_ABILITY_GAINED_BY")).append(" `").append(cardIndex != sourceAttachAbility.getSourceCardIndex() ? sourceAttachAbility.getSourceCardIndex() != null && sourceAttachAbility.getSourceCardIndex().getCardReference() != null ? sourceAttachAbility.getSourceCardIndex().getCardReference().getName() : sourceAttachAbility.getCachedSourceCardName() : "&lt;" + LanguageParser.getString("CARD_TEXT_ABILITY_GAINED_SELF") + "&gt;").append("`]@@@");
    }

    /**
     * The flag with Card.FLAG_CRAFT wins over the 0x10 flag, so at most one bracketed header line
     * is added.
     */
    private void appendCardHeader(StringBuilder description, Card cardObject) {
        // CRAFT and RELAY cards get their header from the card flags.
        if ((cardObject.getCardFlags() & Card.FLAG_CRAFT) != 0)
            description.append("[[").append(LanguageParser.getString("CARD_TEXT_CRAFT")).append("]]\n\n");
        else if ((cardObject.getCardFlags() & 0x10) != 0)
            description.append("[[").append(LanguageParser.getString("CARD_TEXT_RELAY")).append("]]\n\n");

        // Each set timing bit adds its own line, so a card usable in both main and attack phases
        // gets "=M" and "=A"; RESONA cards get no timing lines.
        int useTiming = cardObject.getUseTiming();

        if (useTiming != 0 && cardObject.getType() != CardConst.CardType.RESONA) {
            if ((useTiming & Card.USE_TIMING_MAIN) != 0) description.append("=M\n");
            if ((useTiming & Card.USE_TIMING_ATTACK) != 0) description.append("=A\n");
            if ((useTiming & Card.USE_TIMING_SPELL_CUT_IN) != 0) description.append("=S\n");

            // The blank line is added only when at least one timing line may have been written.
            description.append("\n");
        }
    }

    /**
     * Single pass over the text, holding four toggles: literal mode copies characters unconverted,
     * italics wraps quoted text, and dynamic mode hides the format part after "$" inside "{{...}}"
     * up to the next '}'. Other characters are read in pairs and turned into HTML; unknown pairs
     * emit only their first character.
     */
    public String parseDescription(String description) {
        // Translates the text into its properly translated visual form.
        StringBuilder parsedDescription = new StringBuilder(this.header);

        // If the description is null, return only the header.
        if (description == null)
            return parsedDescription.toString();

        boolean inLiteral = false;
        boolean inItalics = false;

        boolean inDynamicText = false;
        boolean inDynamicTextFormat = false;

        int len = description.length();

        for (int i = 0; i < len; i++) {
            char currentChar = description.charAt(i);

            // Newlines, quotes and backticks are handled before the literal check, so they are
            // converted even inside a literal; '$' and '}' only update state and then go through
            // the pair handling below.
            switch (currentChar) {
                case '\n' -> {
                    // Used for a newline.
                    parsedDescription.append("<br>");
                    continue;
                }

                case '"' -> {
                    // Used for italics.
                    inItalics = !inItalics;
                    // The quote characters are kept and the italics tag goes inside them.
                    parsedDescription.append(inItalics ? "\"<i>" : "</i>\"");
                    continue;
                }

                // The backtick itself is never output; everything between two backticks is copied
                // as is, including '<' and '&'.
                case '`' -> {
                    // Used for a literal.
                    inLiteral = !inLiteral;
                    continue;
                }

                case '$' -> {
                    // "{{two$%1}}" renders as "two": after "$" the following characters are not
                    // output until a '}' ends format mode, and the "}}" pair then closes the
                    // dynamic section.
                    if (inDynamicText)
                        inDynamicTextFormat = true;
                }

                case '}' -> {
                    if (inDynamicTextFormat)
                        inDynamicTextFormat = false;
                }
            }

            // In format mode nothing is appended, which is how the "$..." part disappears.
            if (inLiteral)
                parsedDescription.append(currentChar);
            else if (!inDynamicTextFormat) {
                // A lone final character has no partner and is appended unconverted.
                if (i + 1 != len) {
                    // Pre-increments so a matched pair consumes both characters; the default case
                    // steps back when no pair matches.
                    char nextChar = description.charAt(++i);

                    // Any pair not defined here keeps its first character, and the second character is parsed next.
                    switch (String.valueOf(currentChar).concat(String.valueOf(nextChar))) {
                        case "<<" -> parsedDescription.append("<b>&lt;");
                        case ">>" -> parsedDescription.append("&gt;</b>");
                        case "[[" -> parsedDescription.append("<b>").append(LanguageParser.getString("CARD_INFO_BRACKET_1L"));
                        case "]]" -> parsedDescription.append(LanguageParser.getString("CARD_INFO_BRACKET_1R")).append("</b>");
                        case "((" -> parsedDescription.append("<i>(");
                        case "))" -> parsedDescription.append(")</i>");
                        case "@|" -> parsedDescription.append("<u>");
                        case "|@" -> parsedDescription.append("</u>");

                        // Divs opened here and by "@>", "@?", "@!", "@R", "@G" and "@#" are closed
                        // by "@@" or "@0".
                        case "@<" -> parsedDescription.append("<div style=\"filter: grayscale(100%);\">");
                        // Nested ability block, with the parser's nested background when set and a
                        // grey bar on the left.
                        case "@>" -> parsedDescription.append("<div style=\"").append(this.colorBackgroundNested != null ? "background: " + this.colorBackgroundNested + "; " : "").append("border-left: 4px grey solid; padding: 3px 0 3px 5px; margin: 5px 0 5px 0;\">");
                        case "@(" -> parsedDescription.append("<i>");
                        case ")@" -> parsedDescription.append("</i>");
                        case "@[" -> parsedDescription.append("<b>");
                        case "]@" -> parsedDescription.append("</b>");

                        case "@?" -> parsedDescription.append("<div style=\"filter: grayscale(25%) opacity(50%);\">");
                        case "@!" -> parsedDescription.append("<div style=\"filter: grayscale(75%) opacity(30%);\">");
                        case "@R" -> parsedDescription.append("<div style=\"display: inline-block; background: red;\">");
                        case "@G" -> parsedDescription.append("<div style=\"display: inline-block; background: lightgreen;\">");
                        case "@#" -> parsedDescription.append("<div style=\"display: inline-block; color: ").append(this.colorTextNested).append("\">"); // text nested
                        case "@@", "@0" -> parsedDescription.append("</div>");

                        // The attached-ability box tokens come in pairs: "@x" opens the box and
                        // "|x" opens the name strip with bold; "]@" and "@@" from
                        // appendCardAttachedAbilityHeader close them.
                        case "@*" -> parsedDescription.append(parseAttachedAbility("234e35", "d0eedd", "dashed", "d0eedd"));
                        case "|*" -> parsedDescription.append(parseAttachedAbilityName("234e35", "d0eedd"));

                        case "@+" -> parsedDescription.append(parseAttachedAbility("c9f2d1", "24983c"));
                        case "|+" -> parsedDescription.append(parseAttachedAbilityName("c9f2d1", "24983c"));

                        case "@-" -> parsedDescription.append(parseAttachedAbility("fdf2f2", "cf2221"));
                        case "|-" -> parsedDescription.append(parseAttachedAbilityName("fdf2f2", "cf2221"));

                        case "@=" -> parsedDescription.append(parseAttachedAbility("e2e2e2", "6b6b6b")); // Misc
                        case "|=" -> parsedDescription.append(parseAttachedAbilityName("e2e2e2", "6b6b6b"));

                        // Minus sign.
                        case "--" -> parsedDescription.append("\u2212");

                        // Circled digit references.
                        case "$$" -> {
                            // Reads the character after the pair; when it is a digit from 1 to 8,
                            // raising it by one builds the entity number, so "$$3" gives
                            // "&#10124;".
                            char code = description.charAt(i + 1);

                            if (code >= '1' && code <= '8') {
                                ++code;
                                i++;
                                // Digits 1-8 map to the entities &#10122; through &#10129;.
                                parsedDescription.append("&#1012").append(code).append(";");
                            }
                        }

                        // Turn reference block.
                        case "$T" -> {
                            // Digits 1 to 9 draw a numbered turn oval, 'O' own turn and 'P'
                            // opponent's turn; any other character is left for the next iteration
                            // and the pair emits nothing.
                            char code = description.charAt(i + 1);

                            if (code >= '1' && code <= '9') {
                                i++;
                                parsedDescription.append(parseNumberedOval(LanguageParser.getString("CARD_TEXT_TURN"), String.valueOf(code), "000"));
                            } else if (code == 'O') {
                                i++;
                                parsedDescription.append(parsePlayerTurn(true, "0f65b3"));
                            } else if (code == 'P') {
                                i++;
                                parsedDescription.append(parsePlayerTurn(false, "cf2221"));
                            }
                        }

                        //  Game reference block.
                        case "$G" -> {
                            char code = description.charAt(i + 1);

                            if (code >= '1' && code <= '9') {
                                i++;
                                parsedDescription.append(parseNumberedOval(LanguageParser.getString("CARD_TEXT_GAME"), String.valueOf(code), "cf2221"));
                            }
                        }

                        // Wisdom reference block.
                        case "$W" -> {
                            // "$W12" takes both digits into one label, "$W1a" takes one; "$W0"
                            // draws the label with no sign or number.
                            char code = description.charAt(i + 1);

                            if (code >= '1' && code <= '9') {
                                i++;
                                String seq = String.valueOf(code);

                                if (i + 1 != len) {
                                    char secondDigit = description.charAt(i + 1);

                                    // Any two numbers will be combined as a pair, or it'll be ignored after the first.
                                    if (secondDigit >= '0' && secondDigit <= '9') {
                                        i++;
                                        seq += secondDigit;
                                    }
                                }

                                parsedDescription.append(parseWisdom(true, seq));
                            } else if (code == '0') {
                                i++;
                                parsedDescription.append(parseWisdom(false, ""));
                            }
                        }

                        // Color reference block.
                        case "%X" -> i += this.parseColorToken("colorless", i, parsedDescription, description, len);
                        case "%W" -> i += this.parseColorToken("white", i, parsedDescription, description, len);
                        case "%R" -> i += this.parseColorToken("red", i, parsedDescription, description, len);
                        case "%G" -> i += this.parseColorToken("green", i, parsedDescription, description, len);
                        case "%B" -> i += this.parseColorToken("blue", i, parsedDescription, description, len);
                        case "%K" -> i += this.parseColorToken("black", i, parsedDescription, description, len);

                        // Icon reference block.
                        case "#L" -> parsedDescription.append(parseIcon("layer"));
                        // "#C0" selects the zero variant of the coin icon and consumes the '0'.
                        case "#C" -> {
                            boolean isZeroIcon = i + 1 != len && description.charAt(i + 1) == '0';
                            parsedDescription.append(parseIcon("coin" + (isZeroIcon ? "0" : "")));

                            if (isZeroIcon)
                                ++i;
                        }
                        case "#H" -> parsedDescription.append(parseIcon("heaven", 20));
                        case "#!" -> parsedDescription.append(parseIcon("trap"));
                        case "#F" -> parsedDescription.append(parseIcon("song_fragment", 24, 20));
                        case "#S" -> parsedDescription.append(parseIcon("dissona", 20));
                        case "#G" -> parsedDescription.append(parseIcon("guard", 20));
                        case "#D" -> parsedDescription.append(parseIcon("down"));
                        case "##" -> parsedDescription.append(parseIcon("lifeburst"));

                        // Ability type reference block.
                        case "~[" -> parsedDescription.append("<div style=\"background: #c6daf7").append(this.genericOpacity).append("; border: 1px solid #1052c3; padding: 5px; margin: 5px 0 0 0;\">");
                        // Same box as "~[" in a different color; genericOpacity is appended to the
                        // background hex.
                        case "~{" -> parsedDescription.append("<div style=\"background: #f7c6da").append(this.genericOpacity).append("; border: 1px solid #c31052; padding: 5px; margin: 5px 0 0 0;\">");
                        case "~!" -> parsedDescription.append("<div style=\"background: #c9e5f8").append(this.genericOpacity).append("; padding: 5px; margin: 5px 0 0 0;\">").append(parseIcon("trap")).append(" <b>").append(LanguageParser.getString("CARD_TEXT_TRAP")).append("</b> ");
                        case "~>" -> parsedDescription.append("<div style=\"background: linear-gradient(to bottom right, #dde1af,#d0a6c2,#8dbbdf); color: black; padding: 5px; margin: 5px 0 0 0;\">").append(parseIcon("song_fragment", 24, 20)).append(" <b>").append(LanguageParser.getString("CARD_TEXT_SONG_FRAGMENT")).append("</b>");
                        case "~#" -> parsedDescription.append("<div style=\"background: #221816; color: white; padding: 5px; margin: 5px 0 0 0;\">").append(parseIcon("lifeburst")).append(" <b>").append(LanguageParser.getString("CARD_TEXT_LIFEBURST")).append("</b>");
                        // Unlike the other "~" boxes, the guard header closes its own div, so no
                        // "@@" is needed for it.
                        case "~@" -> parsedDescription.append("<div style=\"margin: 0 0 5px 0; color: ").append(this.colorTextNested).append(";\">").append(parseIcon("guard", 20)).append(" <b>").append(LanguageParser.getString("CARD_TEXT_GUARD")).append("</b></div>");

                        // Card in-game type reference block.
                        case "&E" -> parsedDescription.append(parseRecollect());
                        case "&B" -> parsedDescription.append(parseBeat());
                        case "&A" -> parsedDescription.append(parseAccessory());
                        case "&R" -> parsedDescription.append(parseRise());

                        case "~L" -> parsedDescription.append(parseLayer("fff", "221816"));
                        case "~X" -> parsedDescription.append(parseCross("fff", "221816"));

                        case "=E" -> parsedDescription.append(parseTeam(LanguageParser.getString("CARD_TEXT_TEAM_DREAM")));
                        case "=T" -> parsedDescription.append(parseTeam(LanguageParser.getString("CARD_TEXT_TEAM")));
                        case "=D" -> parsedDescription.append(parseDecorate());
                        case "=L" -> parsedDescription.append(parseLayer("221816", "fff"));
                        case "=I" -> parsedDescription.append(parseRide());
                        case "==" -> parsedDescription.append(parseLeadOval("\u3000\u3000\u3000\u3000")); // Ideographic spaces as a blank label.
                        case "=H" -> parsedDescription.append(parseLeadOval(LanguageParser.getString("CARD_TEXT_HARMONY")));
                        case "=R" -> parsedDescription.append(parseLeadOval(LanguageParser.getString("CARD_TEXT_RISE")));
                        case "=G" -> parsedDescription.append(parseLeadOval(LanguageParser.getString("CARD_TEXT_COND_GROW")));
                        case "=U" -> parsedDescription.append(parseLeadOval(LanguageParser.getString("CARD_TEXT_COND_USE")));
                        case "=P" -> parsedDescription.append(parseLeadOval(LanguageParser.getString("CARD_TEXT_COND_PLAY")));

                        case "=X" -> parsedDescription.append(parseCross("221816", "fff"));
                        case "=C" -> parsedDescription.append(parseLeadArrow("fff37b", LanguageParser.getString("CARD_TEXT_CHAIN"), "000"));
                        case "=S" -> parsedDescription.append(parseUseTiming(true, LanguageParser.getString("CARD_TEXT_TIMING_SPELLCUTIN")));
                        case "=M" -> parsedDescription.append(parseUseTiming(true, LanguageParser.getString("CARD_TEXT_TIMING_MAIN")));
                        case "=A" -> parsedDescription.append(parseUseTiming(true, LanguageParser.getString("CARD_TEXT_TIMING_ATTACK")));

                        // Lead arrow variants by prefix: '{' adds the bond icon, '^' the circle
                        // SVG, '\' a Unicode symbol, '+' the cross SVG, and '@' has no prefix; the
                        // second letter picks the label and color.
                        case "{C" -> parsedDescription.append(parseLeadArrow("cf2221", LanguageParser.getString("CARD_TEXT_CONST"), "fff", parseIcon("bond", 15, 13)));
                        case "{U" -> parsedDescription.append(parseLeadArrow("e1b622", LanguageParser.getString("CARD_TEXT_AUTO"), "fff", parseIcon("bond", 15, 13)));
                        case "{E" -> parsedDescription.append(parseLeadArrow("2254a2", LanguageParser.getString("CARD_TEXT_ENTER"), "fff", parseIcon("bond", 15, 13)));
                        case "{A" -> parsedDescription.append(parseLeadArrow("24983c", LanguageParser.getString("CARD_TEXT_ACTION"), "fff", parseIcon("bond", 15, 13)));

                        case "^C" -> parsedDescription.append(parseLeadArrow("cf2221", LanguageParser.getString("CARD_TEXT_CONST"), "fff", parseSVGIcon(getSVGIconTeam())));
                        case "^U" -> parsedDescription.append(parseLeadArrow("e1b622", LanguageParser.getString("CARD_TEXT_AUTO"), "fff", parseSVGIcon(getSVGIconTeam())));
                        case "^E" -> parsedDescription.append(parseLeadArrow("2254a2", LanguageParser.getString("CARD_TEXT_ENTER"), "fff", parseSVGIcon(getSVGIconTeam())));
                        case "^A" -> parsedDescription.append(parseLeadArrow("24983c", LanguageParser.getString("CARD_TEXT_ACTION"), "fff", parseSVGIcon(getSVGIconTeam())));

                        case "\\C" -> parsedDescription.append(parseLeadArrow("cf2221", LanguageParser.getString("CARD_TEXT_CONST"), "fff", "\u2707"));
                        case "\\U" -> parsedDescription.append(parseLeadArrow("e1b622", LanguageParser.getString("CARD_TEXT_AUTO"), "fff", "\u2707"));

                        case "+C" -> parsedDescription.append(parseLeadArrow("cf2221", LanguageParser.getString("CARD_TEXT_CONST"), "fff", parseSVGIcon(getSVGIconCross())));
                        case "+U" -> parsedDescription.append(parseLeadArrow("e1b622", LanguageParser.getString("CARD_TEXT_AUTO"), "fff", parseSVGIcon(getSVGIconCross())));
                        case "+E" -> parsedDescription.append(parseLeadArrow("2254a2", LanguageParser.getString("CARD_TEXT_ENTER"), "fff", parseSVGIcon(getSVGIconCross())));
                        case "+A" -> parsedDescription.append(parseLeadArrow("24983c", LanguageParser.getString("CARD_TEXT_ACTION"), "fff", parseSVGIcon(getSVGIconCross())));

                        case "@C" -> parsedDescription.append(parseLeadArrow("cf2221", LanguageParser.getString("CARD_TEXT_CONST"), "fff"));
                        case "@U" -> parsedDescription.append(parseLeadArrow("e1b622", LanguageParser.getString("CARD_TEXT_AUTO"), "fff"));
                        case "@E" -> parsedDescription.append(parseLeadArrow("2254a2", LanguageParser.getString("CARD_TEXT_ENTER"), "fff"));
                        case "@A" -> parsedDescription.append(parseLeadArrow("24983c", LanguageParser.getString("CARD_TEXT_ACTION"), "fff"));

                        // The '-' forms draw the inline boxed timing label, while "=M", "=S" and
                        // "=A" draw the arrow header form.
                        case "-M" -> parsedDescription.append(parseUseTiming(false, LanguageParser.getString("CARD_TEXT_TIMING_MAIN")));
                        case "-S" -> parsedDescription.append(parseUseTiming(false, LanguageParser.getString("CARD_TEXT_TIMING_SPELLCUTIN")));
                        case "-A" -> parsedDescription.append(parseUseTiming(false, LanguageParser.getString("CARD_TEXT_TIMING_ATTACK")));

                        // Dynamic description operations.
                        case "{{" -> inDynamicText = true;
                        // The braces themselves are never output; they only mark the region where
                        // "$" starts hidden format text.
                        case "}}" -> inDynamicText = false;
                        // "||" markers are dropped from display;
                        // getActionReplacementAbilityDescription reads them from the raw text.
                        case "||" -> {}

                        // Stepping back lets the second character start the next pair: for "ab",
                        // 'a' is output and 'b' is then paired with the character after it.
                        default -> {
                            // Not a known pair; only the first character is consumed.
                            i--;
                            parsedDescription.append(currentChar);
                        }
                    }
                } else {
                    // Reached only for the last character of the text when it is not literal or
                    // hidden.
                    parsedDescription.append(currentChar);
                }
            }
        }

        return parsedDescription.toString();
    }

    /**
     * Looks one character past the pair; only '0' or 'i' count as a modifier and are folded into
     * the icon name, any other character is left in place.
     */
    private int parseColorToken(String colorName, int i, StringBuilder parsedDescription, String description, int len) {
        char iconMod = i + 1 != len ? description.charAt(i + 1) : '\0';

        // Note that this returns the value 1, which eventually leads to skipping an expanded token block, or just 0 otherwise.
        if (iconMod != '0' && iconMod != 'i')
            iconMod = '\0';

        parsedDescription.append(parseColorIcon(colorName, iconMod));

        return iconMod != '\0' ? 1 : 0;
    }

    /**
     * Icon paths come from ImageCache and are inserted into the src attribute without escaping.
     */
    private static String parseIcon(String iconName) {
        return "<img style=\"vertical-align: middle;\" src=\"" + ImageCache.INSTANCE.getHTMLIconPath(iconName) + "\">";
    }

    /**
     * With modifier 'i', "white" becomes the "colors/whitei" icon.
     */
    private static String parseColorIcon(String colorName, char iconMod) {
        if (iconMod != '\0')
            colorName += iconMod;

        return parseIcon("colors/" + colorName);
    }

    /**
     * Square icon shorthand.
     */
    private static String parseIcon(String iconName, int size) {
        return parseIcon(iconName, size, size);
    }

    /**
     * Adds explicit pixel size and a small bottom margin to the basic icon tag.
     */
    private static String parseIcon(String iconName, int width, int height) {
        return "<img style=\"vertical-align: middle; width: " + width + "px; height: " + height + "px; margin: 0 0 2px 0;\" src=\"" + ImageCache.INSTANCE.getHTMLIconPath(iconName) + "\">";
    }

    /**
     * The SVG fragment is drawn in a 4.2-unit box scaled to 10 by 10 pixels so it fits next to the
     * bold label.
     */
    private static String parseSVGIcon(String svgXML) {
        return "<svg style=\"display: inline-block; vertical-align: middle; width: 10px; height: 10px;\" viewBox=\"0 0 4.2 4.2\">" + svgXML + "</svg>";
    }

    private static String getSVGIconTeam() {
        return "<circle cx=\"2.1167\" cy=\"2.1167\" r=\"1.9567\" stroke=\"#fff\" stroke-width=\"0.32\" fill=\"none\"/><path d=\"M2.1167,0.7938a1.3229,1.3229 0 0 0 -1.3229,1.3229 1.3229,1.3229 0 0 0 1.3229,1.3229 1.3229,1.3229 0 0 0 1.3229,-1.3229 1.3229,1.3229 0 0 0 -1.3229,-1.3229z m0,0.2033l0.9207,1.7701h-1.8419z\" fill=\"#fff\"/>";
    }

    private static String getSVGIconCross() {
        return "<path d=\"M4.23335,4.23334 2.11666,3.08725 0,4.23337 1.14612,2.1167 0,3e-5 2.11669,1.14612 4.23336,0 3.08723,2.11667 z\" fill=\"#fff\" />";
    }

    /**
     * Header form: left triangle, 120px dark label, right triangle, trailing space; inline form: a
     * bordered dark box with no triangles.
     */
    private static String parseUseTiming(boolean isHeader, String text) {
        return isHeader ? "<div style=\"display: inline-block; vertical-align: middle; width: 0; height 0; border-top: 8px solid transparent; border-bottom: 8px solid transparent; border-right: 8px solid #221816;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; color: #fff; width: 120px; text-align: center; padding: 0 2px 0 2px;\"><b>" + text + "</b></div><div style=\"display: inline-block; vertical-align: middle; width: 0; height 0; border-top: 8px solid transparent; border-bottom: 8px solid transparent; border-left: 8px solid #221816;\"></div> " : "<div style=\"display: inline-block; vertical-align: middle; background: #221816; color: #fff; text-align: center; padding: 0 4px 0 4px; border: 1px solid #fff;\"><b>" + text + "</b></div>";
    }

    /**
     * No prefix, so the label is the text alone.
     */
    private static String parseLeadArrow(String colorBackground, String text, String colorText) {
        return parseLeadArrow(colorBackground, text, colorText, "");
    }

    /**
     * A non-blank prefix gets a separating space; an empty prefix adds nothing; the arrow tip is a
     * CSS border triangle in the label color.
     */
    private static String parseLeadArrow(String colorBackground, String text, String colorText, String textPrefix) {
        if (textPrefix != null && !textPrefix.isBlank())
            textPrefix += " ";

        return "<div style=\"display: inline-block; vertical-align: middle; background: #" + colorBackground + "; color: #" + colorText + "; padding: 0 2px 0 2px;\"><b>" + textPrefix + text + "</b></div><div style=\"display: inline-block; vertical-align: middle; width: 0; height 0; border-top: 8px solid transparent; border-bottom: 8px solid transparent; border-left: 8px solid #" + colorBackground + ";\"></div> ";
    }

    /**
     * Label between two notched border shapes; colors are hex digits without '#', which this
     * method adds.
     */
    private static String parseCross(String colorBackground, String colorText) {
        // Cross operator.
        return "<div style=\"display: inline-block; vertical-align: middle; width: 0; height 0;border-top: 8px solid #" + colorBackground + "; border-bottom: 8px solid #" + colorBackground + "; border-left: 8px solid transparent;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #" + colorBackground + "; color: #" + colorText + "; padding: 0 2px 0 2px;\"><b>" + LanguageParser.getString("CARD_TEXT_CROSS") + "</b></div><div style=\"display: inline-block; vertical-align: middle; width: 0; height 0;border-top: 8px solid #" + colorBackground + "; border-bottom: 8px solid #" + colorBackground + "; border-right: 8px solid transparent;\"></div> ";
    }

    /**
     * Rounded dark pill with bold text and a trailing space.
     */
    private static String parseLeadOval(String text) {
        return "<div style=\"display: inline-block; vertical-align: middle; background: #221816; color: #fff; padding: 0 10px 0 10px; border-radius: 8px; margin: 0 0 3px 0;\"><b>" + text + "</b></div> ";
    }

    /**
     * Pill with a pink-to-blue gradient and the small diva format icon before the label.
     */
    private static String parseTeam(String text) {
        return "<div style=\"display: inline-block; vertical-align: middle; background: linear-gradient(to right, #eb6fa6 25%, #1eB9ee 75%); color: #fff; padding: 0 10px 0 10px; border-radius: 8px; margin: 0 0 3px 0;\">" + parseIcon("formats/diva_small") + " <b>" + text +  "</b></div> ";
    }

    /**
     * A circle, the label pill and another circle drawn overlapping through negative margins.
     */
    private static String parseLayer(String colorBackground, String colorText) {
        // Layer operator.
        return "<div style=\"display: inline-block; vertical-align: middle; background: #" + colorBackground + "; width: 11px; height: 11px; border-radius: 11px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #" + colorBackground + "; color: #" + colorText + "; margin: 0 0 0 -7px; padding: 0 10px 0 10px; border-radius: 8px;\"><b>" + LanguageParser.getString("CARD_TEXT_LAYER") + "</b></div><div style=\"display: inline-block; vertical-align: middle; background: #" + colorBackground + "; margin: 0 0 0 -7px; width: 11px; height: 11px; border-radius: 11px;\"></div> ";
    }

    /**
     * Two rising blocks of 6px and 11px height come before the label and a notched tail.
     */
    private static String parseRise() {
        // Rise operator, drawn with stepped blocks before the label.
        return "<div style=\"display: inline-block; vertical-align: middle; background: #f5e1bc; margin: 10px 0 0 0;width: 6px; height: 6px;\"></div><div style=\"display: inline-block; vertical-align: middle;  background: #f5e1bc; margin: 5px 0 0 0;width: 6px; height: 11px;\"></div><div style=\"display: inline-block; vertical-align: middle;  background: #f5e1bc; color: #000; padding: 0 2px 0 2px;\"><b>" + LanguageParser.getString("CARD_TEXT_RISE") + "</b></div><div style=\"display: inline-block; vertical-align: middle;  width: 0; height 0;border-top: 8px solid #f5e1bc; border-bottom: 8px solid #f5e1bc; border-right: 8px solid transparent;\"></div> ";
    }

    /**
     * Two overlapping bars, shifted by a negative margin, form a plus shape before the label.
     */
    private static String parseAccessory() {
        return "<div style=\"display: inline-block; vertical-align: middle; background: #234e35; width: 16px; height: 6px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #234e35; margin: 0 0 0 -11px;width: 6px; height: 16px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #234e35; color: #fff; margin: 0 0 0 5px; padding: 0 2px 0 2px;\"><b>" + LanguageParser.getString("CARD_TEXT_ACCESSORY") + "</b></div><div style=\"display: inline-block; vertical-align: middle; width: 0; height 0;border-top: 8px solid #234e35; border-bottom: 8px solid #234e35; border-right: 8px solid transparent;\"></div> ";
    }

    /**
     * Six 5px squares are placed through margins after the label, all inside one skewed container.
     */
    private static String parseRide() {
        // Adds "RIDE"♦♦♦♦♦♦.
        return "<div style=\"display: inline-block; transform: skew(-20deg); padding: 0 0 0 3px; margin: 0 0 3px 0;\"><div style=\"display: inline-block; vertical-align: middle; background: #221816; color: #fff; padding: 0 2px 0 2px;\"><b>" + LanguageParser.getString("CARD_TEXT_RIDE") + "</b></div><div style=\"display: inline-block; vertical-align: middle; width: 14px; height: 16px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; margin: 10px 0 5px -15px;width: 5px; height: 5px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; margin: 0 0 11px -5px;width: 5px; height: 5px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; margin: 10px 0 0 0;width: 5px; height: 5px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; margin: 0 0 5px -5px;width: 5px; height: 5px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; margin: 10px 0 5px 0;width: 5px; height: 5px;\"></div><div style=\"display: inline-block; vertical-align: middle; background: #221816; margin: 0 0 11px -5px;width: 5px; height: 5px;\"></div></div> ";
    }

    /**
     * Skewed rounded label with a star character after the localized text.
     */
    private static String parseDecorate() {
        // Adds "DECORATE"✦.
        return "<div style=\"display: inline-block; transform: skew(-20deg); vertical-align: middle; background: #221816; color: #fff; padding: 0 3px 0 3px; border-radius: 5px; margin: 0 0 3px 3px;\"><b>" + LanguageParser.getString("CARD_TEXT_DECORATE") + "\u2726</b></div> ";
    }

    /**
     * showSign adds "=" between the label and the number; "$W0" passes false with an empty number.
     */
    private static String parseWisdom(boolean showSign, String number) {
        return "<div style=\"display: inline-block; vertical-align: middle; background: #003d25; color: #fff; margin: 0 0 0 4px; padding: 0 2px 0 2px; border-top: 2px solid #92610d; border-bottom: 2px solid #92610d;\"><b>" + LanguageParser.getString("CARD_TEXT_WISDOM") + (showSign ? "=" : "") + number + "</b></div>";
    }

    /**
     * Blue for own turn, red for the opponent's turn, selected by the caller.
     */
    private static String parsePlayerTurn(boolean isOwnTurn, String colorBackground) {
        return "<div style=\"display: inline-block; vertical-align: middle; background: #" + colorBackground + "; color: #fff; padding: 0 2px 0 2px; border: 2px ridge #fff;\"><b>" + LanguageParser.getString(isOwnTurn ? "CARD_TEXT_OWN_TURN" : "CARD_TEXT_OP_TURN") + "</b></div>";
    }

    /**
     * Oval with the label and a scaled monospaced number in a nested div.
     */
    private static String parseNumberedOval(String text, String number, String colorText) {
        return "<div style=\"display: inline-block; vertical-align: middle;background: #fff; color: #" + colorText + "; padding: 0 10px 0 10px; border: 1px solid black; border-radius: 8px;\"><b>" + text + "</b><div style=\"display: inline-block; vertical-align: middle; font-family: Monospaced; color: #" + colorText + "; transform: scale(1.2); padding: 0 0 0 6px;\"><b>" + number + "</b></div></div> ";
    }

    /**
     * Builds a double-bordered frame with a note symbol before the label.
     */
    private static String parseBeat() {
        return "<div style=\"display: inline-block; vertical-align: middle; margin: 1px 4px 0 0; padding: 0 4px 0 0; border-bottom: 1px solid; border-right: 5px double;\"><div style=\"display: inline-block; vertical-align: middle; background: white; color: black; margin: 0 4px 0 0; padding: 0 4px 0 0;border-left: 5px double; border-right: 5px double; border-top: 1px solid;\"><div style=\"display: inline-block; vertical-align: middle; font-family: Impact; font-size: 12pt; margin: 0 4px 2px 4px;\"><b>♪</b></div><b>" + LanguageParser.getString("CARD_TEXT_BEAT") + "</b></div>";
    }

    /**
     * The hourglass is positioned absolutely inside a relatively positioned frame, with a white
     * arrow tip at the right edge.
     */
    private static String parseRecollect() {
        return "<div style=\"display: inline-block; vertical-align: middle; position: relative; margin: 1px 9px 0 0; padding: 0 4px 0 0; border-bottom: 1px solid;\"><div style=\"display: inline-block; vertical-align: middle; background: white; color: black; margin: 0 4px 0 0; padding: 0 4px 0 0;border-left: 1px solid; border-right: 1px solid; border-top: 1px solid;\"><div style=\"display: inline-block; vertical-align: middle; font-family: Impact; font-size: 12pt; margin: 0 15px 2px 0;\"><div style=\"display: inline-block; font-size: 18pt; position: absolute; top: -4px;\"><b>\u231b</b></div></div><b>" + LanguageParser.getString("CARD_TEXT_RECOLLECT") + "</b></div><div style=\"display: inline-block; vertical-align: middle; width: 0; height 0; position: absolute; right: -8px; border-top: 8px solid transparent; border-bottom: 8px solid transparent; border-left: 8px solid white;\"></div>";
    }

    /**
     * Solid border with black text; the accessory box uses the four-argument form for a dashed
     * border and light text.
     */
    private static String parseAttachedAbility(String colorBackground, String colorBorder) {
        return parseAttachedAbility(colorBackground, colorBorder, "solid", "000");
    }

    private static String parseAttachedAbility(String colorBackground, String colorBorder, String styleBorder, String colorText) {
        return "<div style=\"background-color: #" + colorBackground + "; border: 1px #" + colorBorder + " " + styleBorder + "; color: #" + colorText + "; padding: 7px 3px 3px 3px; margin: 6px 0 5px 0;\">";
    }

    /**
     * A negative top margin lifts the name strip onto the box's top border; the opened bold tag is
     * closed by a later "]@".
     */
    private static String parseAttachedAbilityName(String colorBackground, String colorText) {
        return "<div style=\"background-color: #" + colorBackground + "; border: 1px #" + colorText + " solid; color: #" + colorText + "; margin: -12px 0 0 0; font-size: 8pt;\"><b>";
    }

    /**
     * Dark theme uses GAME, otherwise DEFAULT; the choice is made at each call.
     */
    public static DescriptionParser getThemedDescriptionParser() {
        return Settings.INSTANCE.isUsingDarkTheme() ? GAME : DEFAULT;
    }

    /**
     * Rebuilds both shared headers; parsers created with the constructor elsewhere are not
     * refreshed here.
     */
    public static void updateHeaders() {
        DEFAULT.updateHeader();
        GAME.updateHeader();
    }

    /**
     * Returns text in the card markup, not HTML: Integer.MAX_VALUE becomes the infinity sign and
     * negatives are written with "--", which parseDescription renders as a minus sign.
     */
    public static String formatNumber(int number) {
        if (number == Integer.MAX_VALUE)
            return "\u221e";

        // The split limit of -1 keeps empty trailing entries; the code indexes entries 0 to 9, so
        // the localized list needs at least ten.
        String[] digits = LanguageParser.getString("CARD_TEXT_DYNAMIC_DIGIT_FORMAT").split(",", -1);

        // Single non-negative digits map straight to their localized entry; negatives skip this
        // and reach the remapping below.
        if (number >= 0 && number <= 9)
            return digits[number];

        String numberString = String.valueOf(number);

        if (number < 0)
            numberString = numberString.replace("-", "--");

        // When the zero entry is longer than one character, the plain ASCII number is returned;
        // otherwise each digit is remapped, so -12 becomes "--" followed by the entries for 1 and
        // 2.
        if (digits[0].length() > 1)
            return numberString;
        else {
            // Remaps the entire digit series here.
            StringBuilder result = new StringBuilder();

            for (char c : numberString.toCharArray()) {
                // 0x30 to 0x39 are the ASCII digits '0' to '9', so subtracting 0x30 gives the
                // index into the digit list.
                if (c >= 0x30 && c <= 0x39) { // Number check.
                    result.append(digits[c - 0x30]);
                } else {
                    result.append(c);
                }
            }

            return result.toString();
        }
    }

    /**
     * Localized separator for dynamic text, read at each call.
     */
    public static String formatSeparator() {
        return LanguageParser.getString("CARD_TEXT_DYNAMIC_SEPARATOR");
    }

}
