package open.batoru.core.gameplay.pickers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.control.UtilCardPlayableControl;
import open.batoru.core.gameplay.rulechecks.RuleCheck.RuleCheckState;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry.CardRuleCheckType;
import open.batoru.data.DataTable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.CardFunctionalConditionalHandler;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.parsers.LanguageParser;

/**
 * Describes which cards (or field zones) an effect or a cost may pick, and finds them on the field. Built fluently:
 * {@code new TargetFilter().own().SIGNI().withName(name)}; each call narrows the cards or adds places to look in.
 * <p>
 * Owners are seen from the filter's target role ({@link #getSourceTargetRole()}): the player given to the filter,
 * else the owner of its source card. A filter without owner covers both players. Only the top card of a field zone
 * counts, unless the filter looks into the check zone ({@link TargetScope#ZONE}). A card this client does not know is
 * only valid when the filter checks nothing about cards, or when it lies in a "safe" location whose checks do not
 * need the card's data ({@link #fromSafeLocation}).
 */
public class TargetFilter {

    /**
     * What picking the cards does, shown to the player: the description of the choice and the border icon over the
     * pickable cards ({@code images/textures/border/<icon>.png}).
     */
    public enum TargetHint implements AbilityConst.ActionDescription {
        /** Any choice. */
        GENERIC,
        /** A zone of the field is chosen. */
        ZONE,
        /** A SIGNI zone to put a card on. */
        FIELD,
        /** A card to move to another zone. */
        MOVE,
        /** A card to look at. */
        LOOK,
        /** A card to put on top of the deck. */
        TOP,
        /** A card to put at the bottom of the deck. */
        BOTTOM,
        /** A card to discard from the hand. */
        DISCARD,
        /** A card to put into the trash. */
        TRASH,
        /** A SIGNI to banish. */
        BANISH,
        /** A card to put into the ENER zone. */
        ENER,
        /** A card to exclude from the game. */
        EXCLUDE,
        /** A card to add to the life cloth. */
        HEAL,
        /** A SIGNI to rise on. */
        RISE,
        /** A SIGNI to use for a resona's condition. */
        RESONA,
        /** A card or zone whose effect is activated. */
        ACTIVATE,
        /** A card to cancel the effect of. */
        CANCEL;

        /** The name of the border icon texture. */
        public final String icon;
        private final String description;

        TargetHint() {
            icon = name().toLowerCase();
            description = LanguageParser.getString("ABILITY_TARGET_HINT_" + name());
        }

        @Override
        public String getActionDescription() {
            return description;
        }
    }

    /**
     * What is picked in a field zone: its top card only, or any card of its stack.
     */
    public enum TargetScope {
        CARD,
        ZONE
    }

    /**
     * Something other than a card that a filter may pick: the zones of the field.
     */
    public interface Targetable {
    }

    /** Hint filter flag: only cards the player may play are valid (search windows offer to turn it off). */
    private static final int FLAG_PLAYABLE = 1;

    // Sources given to the filters created while an ability runs
    private static CardIndex defaultSourceCardIndex;
    private static Ability defaultSourceAbility;

    private CardIndex sourceCardIndex = defaultSourceCardIndex;
    private Ability sourceAbility = defaultSourceAbility;
    private Game.GamePlayerRole roleTarget;
    private TargetHint hintTargetType;
    private boolean isTargeted;

    private int ownerFlags; // 1: the target role's cards, 2: the opponent's
    private Game.GamePlayerRole roleOwnedBy;
    private final List<CardLocation> listLocations = new ArrayList<>();
    private final List<CardLocation> listSafeLocations = new ArrayList<>();
    private final List<CardFunctionalConditionalHandler> listChecks = new ArrayList<>();
    private final List<CardIndex> listExcept = new ArrayList<>();
    private CardIndex cardIndexPlayable;
    private int hintFilterFlags;

    private final List<TargetFilter> listRequiredFilters = new ArrayList<>();
    private ConditionHandler<CardIndex> requiredCondition;

    /**
     * Creates a generic filter, whose sources are the defaults ({@link #setDefaultSources}).
     */
    public TargetFilter() {
        this(TargetHint.GENERIC);
    }

    /**
     * @param hintTargetType What picking the cards does.
     */
    public TargetFilter(TargetHint hintTargetType) {
        this.hintTargetType = hintTargetType;
    }

    /**
     * @param hintTargetType What picking the cards does.
     * @param roleTarget The player whose point of view the owners are seen from.
     */
    public TargetFilter(TargetHint hintTargetType, Game.GamePlayerRole roleTarget) {
        this(hintTargetType);
        this.roleTarget = roleTarget;
    }

    /**
     * Sets the source card and ability given to every filter created from now on, before running an ability's code.
     * @param cardIndex The source card.
     * @param ability The source ability.
     */
    public static void setDefaultSources(CardIndex cardIndex, Ability ability) {
        defaultSourceCardIndex = cardIndex;
        defaultSourceAbility = ability;
    }

    // ################ BUILDING ################

    /**
     * Keeps the cards of the target role's player.
     */
    public TargetFilter own() {
        ownerFlags |= 1;
        return this;
    }

    /**
     * Keeps the cards of the given player, whoever picks them.
     * @param rolePlayer The owner.
     */
    public TargetFilter ownedBy(Game.GamePlayerRole rolePlayer) {
        roleOwnedBy = rolePlayer;
        return this;
    }

    /**
     * Looks at the SIGNI zones.
     */
    public TargetFilter SIGNI() {
        return fromLocations(CardLocation.SIGNI_LEFT, CardLocation.SIGNI_CENTER, CardLocation.SIGNI_RIGHT);
    }

    /**
     * Looks at the center and assist LRIG zones.
     */
    public TargetFilter anyLRIG() {
        return fromLocations(CardLocation.LRIG, CardLocation.LRIG_ASSIST_LEFT, CardLocation.LRIG_ASSIST_RIGHT);
    }

    public TargetFilter fromHand() {
        return fromLocation(CardLocation.HAND);
    }

    /**
     * Looks at the cards being looked at.
     */
    public TargetFilter fromLooked() {
        return fromLocation(CardLocation.LOOKED);
    }

    /**
     * Looks at the given location.
     * @param location The location.
     */
    public TargetFilter fromLocation(CardLocation location) {
        return fromLocations(location);
    }

    /**
     * Looks at locations whose cards may be unknown to this client (a deck, the life cloth, the cards being looked
     * at): the checks of this filter are run even for such cards, so they must not need the card's data.
     * @param locations The locations.
     */
    public TargetFilter fromSafeLocation(CardLocation... locations) {
        for (CardLocation location : locations)
            if (!listSafeLocations.contains(location)) listSafeLocations.add(location);
        return fromLocations(locations);
    }

    private TargetFilter fromLocations(CardLocation... locations) {
        for (CardLocation location : locations)
            if (!listLocations.contains(location)) listLocations.add(location);
        return this;
    }

    /**
     * Keeps the cards with this name.
     * @param name The card name.
     */
    public TargetFilter withName(String name) {
        return custom(cardIndex -> cardIndex.getCardReference() != null && cardIndex.getCardReference().getName().equals(name));
    }

    /**
     * Keeps the SIGNI ridden by a LRIG (in drive).
     */
    public TargetFilter drive() {
        return custom(cardIndex -> cardIndex.getSourceCard3D() != null &&
                cardIndex.getSourceCard3D().getCardMeshFace().hasTextureLayer(UtilTextureLayer.TextureType.DRIVE.alias));
    }

    /**
     * Leaves out a card.
     * @param cardIndex The card.
     */
    public TargetFilter except(CardIndex cardIndex) {
        listExcept.add(cardIndex);
        return this;
    }

    /**
     * Keeps the cards passing the given check.
     * @param handler The check.
     */
    public TargetFilter custom(CardFunctionalConditionalHandler handler) {
        listChecks.add(handler);
        return this;
    }

    /**
     * Keeps the empty zones where the given card may be put (for zone filters).
     * @param cardIndex The card to put on the field.
     */
    public TargetFilter playable(CardIndex cardIndex) {
        cardIndexPlayable = cardIndex;
        return this;
    }

    /**
     * Requires a picked card to match the given filter (another picked card for each required filter). Only the
     * checks, owners and locations the given filter has count.
     * @param filter The required filter.
     */
    public TargetFilter withRequiredFilter(TargetFilter filter) {
        listRequiredFilters.add(filter);
        return this;
    }

    /**
     * Requires the picked cards as a whole to meet a condition, unless the picking code gives its own.
     * @param condition The condition.
     */
    public TargetFilter withRequiredCondition(ConditionHandler<CardIndex> condition) {
        requiredCondition = condition;
        return this;
    }

    // ################ SOURCES AND HINTS ################

    /**
     * Sets the ability picking the cards, and its card as the source card.
     * @param ability The ability.
     */
    public void setSourceAbility(Ability ability) {
        sourceAbility = ability;
        if (ability != null && ability.getSourceCardIndex() != null) sourceCardIndex = ability.getSourceCardIndex();
    }

    public void setSourceCardIndex(CardIndex cardIndex) {
        sourceCardIndex = cardIndex;
    }

    public CardIndex getSourceCardIndex() {
        return sourceCardIndex;
    }

    /**
     * Sets the player who picks the cards, from whose point of view the owners are seen.
     * @param rolePlayer The player.
     */
    public void setTargetRole(Game.GamePlayerRole rolePlayer) {
        roleTarget = rolePlayer;
    }

    /**
     * @return The player picking the cards: the one given to the filter, else the owner of the source card, else this
     * client's player.
     */
    public Game.GamePlayerRole getSourceTargetRole() {
        if (roleTarget != null) return roleTarget;
        if (sourceCardIndex != null) return sourceCardIndex.getCurrentOwnerSafe();
        return Game.getCurrentGame().getPlayerRole();
    }

    public void setTargetHint(TargetHint hintTargetType) {
        this.hintTargetType = hintTargetType;
    }

    public TargetHint getHintTargetType() {
        return hintTargetType;
    }

    /**
     * Marks the picking as targeting: cards that can't be targeted are left out and picking them triggers target
     * events.
     * @param set True if the cards are targeted.
     */
    public void setAsTargeted(boolean set) {
        isTargeted = set;
    }

    public boolean isTargeted() {
        return isTargeted;
    }

    /**
     * @return The owners of the valid cards, from the target role's point of view: 1 for its own cards, 2 for its
     * opponent's, 3 for both.
     */
    public int getHintOwnerFlags() {
        int flags = ownerFlags;
        if (roleOwnedBy != null) flags |= roleOwnedBy == getSourceTargetRole() ? 1 : 2;
        return flags == 0 ? 3 : flags;
    }

    /**
     * @return The locations where the cards are looked for.
     */
    public List<CardLocation> getHintLocationsData() {
        return Collections.unmodifiableList(listLocations);
    }

    /**
     * @return The hint filter flags: 0x1 keeps only the cards the player may play, 0x20 confirms a single pick at
     * once.
     */
    public int getHintFilterFlags() {
        return hintFilterFlags;
    }

    public void setHintFilterFlags(int flags) {
        hintFilterFlags = flags;
    }

    /**
     * @return {@link TargetScope#ZONE} when the filter looks into the check zone, whose stacked cards may all be
     * picked, else {@link TargetScope#CARD}.
     */
    public TargetScope getTargetScope() {
        return listLocations.contains(CardLocation.CHECK_ZONE) ? TargetScope.ZONE : TargetScope.CARD;
    }

    // ################ REQUIRED PICKS ################

    public boolean hasRequiredFilters() {
        return !listRequiredFilters.isEmpty();
    }

    /**
     * @param list The picked cards.
     * @return True if each required filter is matched by another one of the picked cards.
     */
    public boolean matchRequiredFilters(List<CardIndex> list) {
        return matchRequiredFilters(list, 0, new boolean[list.size()]);
    }

    private boolean matchRequiredFilters(List<CardIndex> list, int filterIndex, boolean[] used) {
        if (filterIndex == listRequiredFilters.size()) return true;
        for (int i = 0; i < list.size(); i++) {
            if (used[i] || !listRequiredFilters.get(filterIndex).matchesCard(list.get(i))) continue;
            used[i] = true;
            if (matchRequiredFilters(list, filterIndex + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    public boolean hasRequiredCondition() {
        return requiredCondition != null;
    }

    /**
     * @param list The picked cards.
     * @return True if the picked cards meet the required condition.
     */
    public boolean matchesRequiredCondition(List<CardIndex> list) {
        return requiredCondition == null || requiredCondition.isValid(list);
    }

    // ################ RESULTS ################

    /**
     * @return The valid cards, targeting rules included.
     */
    public DataTable<CardIndex> getExportedData() {
        return getExportedData(false);
    }

    /**
     * @param ignoreTargetRules True to also keep the cards that can't be targeted.
     * @return The valid cards, the target role's first.
     */
    public DataTable<CardIndex> getExportedData(boolean ignoreTargetRules) {
        final DataTable<CardIndex> data = new DataTable<>();
        for (Card3D card3D : getCandidates(true))
            if (isCardValid(card3D.getCardIndex(), ignoreTargetRules)) data.add(card3D.getCardIndex());
        return data;
    }

    public int getValidTargetsCount() {
        return getValidTargetsCount(false);
    }

    /**
     * @param ignoreTargetRules True to also count the cards that can't be targeted.
     * @return The number of valid cards.
     */
    public int getValidTargetsCount(boolean ignoreTargetRules) {
        return getExportedData(ignoreTargetRules).size();
    }

    /**
     * @return The number of cards in the filter's locations, valid or not.
     */
    public int getTotalTargetsCount() {
        return getCandidates(false).size();
    }

    /**
     * @param card3D A card on the field or in a window.
     * @return True if the card may be picked (for a field zone only its top card, unless the scope is the zone).
     */
    public boolean isPickValid(Card3D card3D) {
        if (card3D == null || card3D.getCardIndex() == null) return false;
        if (CardLocation.isOnField(card3D.getCardIndex().getLocation()) && getTargetScope() == TargetScope.CARD &&
                !(card3D.getOwnerZone() instanceof FieldZone zone && FieldZone.isOccupied(zone) && zone.getTopCard() == card3D))
            return false;
        return isCardValid(card3D.getCardIndex(), false);
    }

    /**
     * @param target A zone of the field.
     * @return True if the zone may be picked: it lies in the filter's locations on an owner's side, its top card (if
     * any) is valid, and it is empty and available to the card given by {@link #playable(CardIndex)}.
     */
    public boolean isPickValid(Targetable target) {
        if (!(target instanceof FieldZone zone) || !listLocations.contains(zone.getZoneLocation())) return false;

        Game.GamePlayerRole roleZone = null;
        for (Game.GamePlayerRole role : getOwnerRoles())
            if (FieldData.getZoneByLocation(role, zone.getZoneLocation()) == zone) roleZone = role;
        if (roleZone == null) return false;

        final boolean isOccupied = FieldZone.isOccupied(zone);
        if (cardIndexPlayable != null && (isOccupied ||
                !UtilCardPlayableControl.isZoneAvailable(roleZone, cardIndexPlayable, sourceAbility, zone.getZoneLocation())))
            return false;
        return !isOccupied || isCardValid(zone.getTopCard().getCardIndex(), false);
    }

    /**
     * @return The check used by card windows to tell the pickable cards.
     */
    public PickValidator<Card3D> getCardValidator() {
        return this::isPickValid;
    }

    // ################ CHECKS ################

    private List<Game.GamePlayerRole> getOwnerRoles() {
        final int flags = getHintOwnerFlags();
        final Game.GamePlayerRole role = getSourceTargetRole();
        final List<Game.GamePlayerRole> list = new ArrayList<>(2);
        if ((flags & 1) != 0) list.add(role);
        if ((flags & 2) != 0) list.add(Game.GamePlayerRole.getOpponentRole(role));
        return list;
    }

    // The cards of the filter's locations: the top card of each occupied field zone (card scope) or all of them
    private List<Card3D> getCandidates(boolean isTopCardOnly) {
        final List<Card3D> list = new ArrayList<>();
        for (Game.GamePlayerRole role : getOwnerRoles()) {
            for (CardLocation location : listLocations) {
                final Zone zone = FieldData.getZoneByLocation(role, location);
                if (zone == null) continue;

                if (isTopCardOnly && CardLocation.isOnField(location) && getTargetScope() == TargetScope.CARD) {
                    if (zone instanceof FieldZone zoneField && FieldZone.isOccupied(zoneField) && !list.contains(zone.getTopCard()))
                        list.add(zone.getTopCard());
                } else {
                    for (Card3D card3D : zone.getZoneCardList())
                        if (!list.contains(card3D)) list.add(card3D);
                }
            }
        }
        return list;
    }

    private boolean isCardValid(CardIndex cardIndex, boolean ignoreTargetRules) {
        if (cardIndex == null || !listLocations.contains(cardIndex.getLocation()) || !matchesCard(cardIndex)) return false;
        if (cardIndex.getIndexedInstance() == null) return (hintFilterFlags & FLAG_PLAYABLE) == 0;

        if ((hintFilterFlags & FLAG_PLAYABLE) != 0 && UtilCardPlayableControl.isPlayable(getSourceTargetRole(), cardIndex,
                sourceAbility) != UtilCardPlayableControl.PlayableResult.OK)
            return false;

        return !isTargeted || ignoreTargetRules || cardIndex.getIndexedInstance().getRCRegistry()
                .getRuleCheck(CardRuleCheckType.CAN_BE_TARGETED)
                .check(cardIndex, sourceCardIndex, sourceAbility, null, getSourceTargetRole()) != RuleCheckState.BLOCK;
    }

    // The owner, location (if any given) and card checks, without the targeting rules
    private boolean matchesCard(CardIndex cardIndex) {
        if (cardIndex == null || listExcept.contains(cardIndex) ||
                (!listLocations.isEmpty() && !listLocations.contains(cardIndex.getLocation())) ||
                !getOwnerRoles().contains(cardIndex.getCurrentOwnerSafe()))
            return false;

        // The checks of a card unknown to this client are only run in safe locations
        if (cardIndex.getIndexedInstance() == null && !listSafeLocations.contains(cardIndex.getLocation()))
            return listChecks.isEmpty();

        for (CardFunctionalConditionalHandler check : listChecks)
            if (!check.handle(cardIndex)) return false;
        return true;
    }
}
