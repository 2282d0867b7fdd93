package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javafx.application.Platform;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameLog;
import open.batoru.core.gameplay.actions.ActionDisableAllAbilities;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.actions.override.OverrideAction;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataColor;
import open.batoru.data.CardDataSIGNIClass;
import open.batoru.data.DataTable;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game.ZoneLRIG;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationWait;
import open.batoru.game.gfx.GFX;
import open.batoru.game.gfx.GFXCardTextureLayer;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.ui.UI;

/**
 * Abstract class for card-specific implementations.
 * Extend from it to write your card-specific abilities.
 */
public abstract class CardAbilities implements Disposable {

    private CardIndex cardIndex;
    private static ActionEffectActivateResolve callbackAction;

    /**
     * Retrieves the first ability assigned to this card that is a {@link LifeBurstAbility} and is not muted.
     * If no ability matches, it returns {@link Optional#empty()}.
     * <p>
     * This method iterates through the list of abilities associated with the card's
     * indexed instance and filters for instances of {@link LifeBurstAbility} that are
     * not muted. The first matching ability is returned as an {@link Optional}.
     * </p>
     * @return an {@link Optional} containing the first non-muted {@link LifeBurstAbility}, or an empty {@link Optional} if none is found.
     */
    public final Optional<LifeBurstAbility> findLifeBurstAbility() {
        return getCardIndex().getIndexedInstance().getAbilityList().stream()
                .filter(ability -> ability instanceof LifeBurstAbility && !ability.isMuted())
                .map(LifeBurstAbility.class::cast)
                .findFirst();
    }

    /**
     * Checks if the card has any usable abilities.
     * @return <code>true</code> if the card has no registered {@link Ability} or all of them are disabled
     */
    public final boolean hasNoAbilities() {
        return getCardIndex().getIndexedInstance().getAbilityList().isEmpty() || getCardIndex().getIndexedInstance().getAbilityList().stream().allMatch(Ability::isDisabled);
    }

    // ActionDisableAllAbilities

    /**
     * Disables all abilities for the {@link CardIndex} specified.
     * @param locked whether the target card is allowed to gain abilities while the disable effect is active
     * @param cardIndex card to be disabled
     * @param chronoDuration the duration of the disable effect specified as an object from {@link ChronoDuration}
     */
    public final void disableAllAbilities(CardIndex cardIndex, AbilityConst.AbilityGain locked, ChronoDuration chronoDuration) {
        disableAllAbilities(cardIndex, null, locked, chronoDuration);
    }

    /**
     * Disables the abilities for the {@link CardIndex} specified.
     * @param cardIndex card to be disabled
     * @param handlerAbility filter of allowed abilities
     * @param chronoDuration the duration of the disable effect specified as an object from {@link ChronoDuration}
     */
    public final void disableAllAbilities(CardIndex cardIndex, AbilityFunctionalConditionalHandler handlerAbility, ChronoDuration chronoDuration) {
        disableAllAbilities(cardIndex, handlerAbility, AbilityConst.AbilityGain.ALLOW, chronoDuration);
    }

    private void disableAllAbilities(CardIndex cardIndex, AbilityFunctionalConditionalHandler handlerAbility, AbilityConst.AbilityGain locked, ChronoDuration chronoDuration) {
        addSingleCardAction(cardIndex, c -> new ActionDisableAllAbilities(cardIndex, handlerAbility, locked, chronoDuration));
    }

    /**
     * Disables all abilities for each {@link CardIndex} specified.
     * @param locked whether the target cards are allowed to gain abilities while the disable effect is active
     * @param chronoDuration the duration of the disable effect specified as an object from {@link ChronoDuration}
     */
    public final void disableAllAbilities(DataTable<CardIndex> data, AbilityConst.AbilityGain locked, ChronoDuration chronoDuration) {
        disableAllAbilities(data, null, locked, chronoDuration);
    }

    /**
     * Disables the abilities for each {@link CardIndex} specified.
     * @param handlerAbility filter of allowed abilities
     * @param chronoDuration the duration of the disable effect specified as an object from {@link ChronoDuration}
     */
    public final void disableAllAbilities(DataTable<CardIndex> data, AbilityFunctionalConditionalHandler handlerAbility, ChronoDuration chronoDuration) {
        disableAllAbilities(data, handlerAbility, AbilityConst.AbilityGain.ALLOW, chronoDuration);
    }

    private void disableAllAbilities(DataTable<CardIndex> data, AbilityFunctionalConditionalHandler handlerAbility, AbilityConst.AbilityGain locked, ChronoDuration chronoDuration) {
        addMultiCardAction(data, cardIndex -> new ActionDisableAllAbilities(cardIndex, handlerAbility, locked, chronoDuration));
    }

    /**
     * Prevents the next damage to the owner of this card.
     * This is the basic version, a shortcut for {@link #blockNextDamage(DamageBlockParams)} with a default generic GFX.
     */
    public void blockNextDamage() {
        blockNextDamage(new DamageBlockParams().withGFX("generic", new int[] { 50, 205, 50 }));
    }

    /**
     * Prevents the next damage to the owner of this card, as configured by the given parameters.
     * @param params the {@link DamageBlockParams} object with detailed parameters for the next damage blocker
     */
    public void blockNextDamage(DamageBlockParams params) {
        ChronoRecordScheduler.ChronoRecord record = params.getDuration();
        GFX gfx = params.getGFX(getOwner());
        if (gfx != null) GFX.attachToChronoRecord(record, gfx);

        addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.ACTION_OVERRIDE, getOwner(), record, data -> new OverrideAction(GameConst.GameEventId.DAMAGE, OverrideAction.OverrideScope.GLOBAL, 0, (cardIndex, event, sourceAbilityRC) -> params.shouldBlockDamage(event.getSource()), (list, sourceAbilityRC) -> {
            if (params.shouldExpire()) record.forceExpire();
            params.callOnDamageBlocked(); // callback regardless
        }));
    }

    /**
     * Prevents the next attack from the given card specified, until the end of the turn.
     * @param cardIndex the attacker card
     */
    public void disableNextAttack(CardIndex cardIndex) {
        if (cardIndex == null || cardIndex.getIndexedInstance() == null) return;
        int instanceId = cardIndex.getIndexedInstance().getInstanceId();

        // the next attack is the count of attacks already made, plus one unless the card is in state 32768
        int nextAttack = getAttacksCount(instanceId) + (cardIndex.getIndexedInstance().isState(32768) ? 0 : 1);

        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(cardIndex, ChronoDuration.turnEnd());
        GFX.attachToChronoRecord(record, new GFXCardTextureLayer(cardIndex, UtilTextureLayer.TextureType.DISABLEATK));
        addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_LAND_ATTACK, cardIndex, record, dataRC -> {
            record.forceExpire();
            return getAttacksCount(instanceId) == nextAttack ? RuleCheck.RuleCheckState.BLOCK : RuleCheck.RuleCheckState.IGNORE;
        });
    }

    private static int getAttacksCount(int instanceId) {
        return GameLog.getTurnRecordsCount(event -> event.getId() == GameConst.GameEventId.ATTACK && event.getCaller().getInstanceId() == instanceId);
    }

    // getters

    /**
     * Counts how many colors are present in total in the specified {@link CardIndex} present in a {@link DataTable} collection.
     * @param data the multiple {@link CardIndex} to count
     * @return the <code>int</code> color count
     */
    public static int getColorsCount(DataTable<CardIndex> data) {
        Set<CardConst.CardColor> cacheColors = new HashSet<>();
        if (data != null && !data.isEmpty() && data.get() != null) {
            for (int i = 0; i < data.size(); i++) {
                CardDataColor dataColor = data.get(i).getIndexedInstance().getColor();
                if (dataColor.getPrimaryValue() != CardConst.CardColor.COLORLESS) cacheColors.addAll(dataColor.getValue());
            }
        }
        return cacheColors.size();
    }

    /**
     * Lists the SIGNI classes present in the specified {@link CardIndex} present in a {@link DataTable} collection.
     * Note that it lists all classes, including duplicates; for unique classes only, use {@link #getUniqueSIGNIClasses(DataTable)}.
     * @param data the multiple {@link CardIndex} to check
     * @return the list of classes
     */
    @Deprecated
    public static List<CardDataSIGNIClass.CardSIGNIClassValue> getSIGNIClasses(DataTable<CardIndex> data) {
        return internalGetSIGNIClasses(data, false);
    }

    /**
     * Lists the unique SIGNI classes present in the specified {@link CardIndex} present in a {@link DataTable} collection.
     * Note that it lists <b>only</b> the unique classes with no duplicates. For non unique, use {@link #getSIGNIClasses(DataTable)} instead.
     * @param data the multiple {@link CardIndex} to check
     * @return the list of classes
     */
    @Deprecated
    public static List<CardDataSIGNIClass.CardSIGNIClassValue> getUniqueSIGNIClasses(DataTable<CardIndex> data) {
        return internalGetSIGNIClasses(data, true);
    }

    @Deprecated
    private static List<CardDataSIGNIClass.CardSIGNIClassValue> internalGetSIGNIClasses(DataTable<CardIndex> data, boolean countUniqueOnly) {
        List<CardDataSIGNIClass.CardSIGNIClassValue> cacheClasses = new ArrayList<>();
        if (data != null && !data.isEmpty() && data.get() != null) {
            for (int i = 0; i < data.size(); i++) {
                for (CardDataSIGNIClass.CardSIGNIClassValue cardSIGNIClassValue : data.get(i).getIndexedInstance().getSIGNIClass().getValue()) {
                    if (countUniqueOnly && cacheClasses.contains(cardSIGNIClassValue)) continue;
                    cacheClasses.add(cardSIGNIClassValue);
                }
            }
        }
        return cacheClasses;
    }

    /**
     * Gets the LRIG of the specified player: the center LRIG, then the left and right assist LRIG.
     * @param rolePlayer the owner to look cards for
     * @return a {@link DataTable} holding the {@link CardIndex} references
     */
    public static DataTable<CardIndex> getLRIGs(Game.GamePlayerRole rolePlayer) {
        DataTable<CardIndex> data = new DataTable<>(getLRIG(rolePlayer));
        data.add(getLRIGAssistLeft(rolePlayer));
        data.add(getLRIGAssistRight(rolePlayer));
        return data;
    }

    /**
     * The LRIG on the center zone. Note that the LRIG must be specified by {@link Game.GamePlayerRole}.
     * @param rolePlayer the player team reference to check the LRIG from
     */
    public static CardIndex getLRIG(Game.GamePlayerRole rolePlayer) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getLRIGZone().getTopCard().getCardIndex();
    }

    /**
     * The LRIG on the LRIG left assist zone. Note that the LRIG must be specified by {@link Game.GamePlayerRole}.
     * @param rolePlayer the player team reference to check the LRIG from
     */
    public static CardIndex getLRIGAssistLeft(Game.GamePlayerRole rolePlayer) {
        ZoneLRIG zoneLRIG = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getLRIGAssistZoneLeft();
        return zoneLRIG.getTopCard() != null ? zoneLRIG.getTopCard().getCardIndex() : null; // LRIG might not exist
    }

    /**
     * The LRIG on the LRIG right assist zone. Note that the LRIG must be specified by {@link Game.GamePlayerRole}.
     * @param rolePlayer the player team reference to check the LRIG from
     */
    public static CardIndex getLRIGAssistRight(Game.GamePlayerRole rolePlayer) {
        ZoneLRIG zoneLRIG = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getLRIGAssistZoneRight();
        return zoneLRIG.getTopCard() != null ? zoneLRIG.getTopCard().getCardIndex() : null; // LRIG might not exist
    }

    public static DataTable<CardIndex> getKeys(Game.GamePlayerRole rolePlayer) {
        DataTable<CardIndex> data = new DataTable<>();
        UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getKeyZone().getZoneCardList().forEach(card3D -> {
            data.add(card3D.getCardIndex());
        });
        return data;
    }

    /**
     * Gets the amount of coins the specified player holds.
     * @param rolePlayer player team reference (self or opponent)
     */
    protected final int getCoins(Game.GamePlayerRole rolePlayer) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getData().getCoins();
    }

    /**
     * Number of cards on the "looked" state.
     * @return int
     */
    protected final int getLookedCount() {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner()).getLookZone().getTotalCards();
    }

    /**
     * Number of cards on the "revealed" state.
     * @return int
     */
    protected final int getRevealedCount() {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner()).getRevealZone().getTotalCards();
    }

    /**
     * Gets the cards in the specified player hand.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getHandCount(Game.GamePlayerRole rolePlayer) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getHand().getTotalCards();
    }

    /**
     * Gets the cards in the specified player Ener zone.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getEnerCount(Game.GamePlayerRole rolePlayer) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getEnerZone().getTotalCards();
    }

    /**
     * Gets the cards in the specified player main deck trash.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getTrashCount(Game.GamePlayerRole rolePlayer) {
        return getTrashCount(rolePlayer, Deck.DeckType.MAIN);
    }

    /**
     * Gets the cards in the specified player trash.
     * @param rolePlayer the team reference
     * @param deckType the type of deck
     * @return an <code>int</code> with the count
     */
    public static int getTrashCount(Game.GamePlayerRole rolePlayer, Deck.DeckType deckType) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getTrashZone(deckType).getTotalCards();
    }

    /**
     * Gets the cards in the specified player main deck.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getDeckCount(Game.GamePlayerRole rolePlayer) {
        return getDeckCount(rolePlayer, Deck.DeckType.MAIN);
    }

    /**
     * Gets the cards in the specified player deck.
     * @param rolePlayer the team reference
     * @param deckType the type of deck
     * @return an <code>int</code> with the count
     */
    public static int getDeckCount(Game.GamePlayerRole rolePlayer, Deck.DeckType deckType) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getDeckZone(deckType).getTotalCards();
    }

    /**
     * Gets the SIGNI count on the specified player field.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getSIGNICount(Game.GamePlayerRole rolePlayer) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getSIGNICount(true);
    }

    /**
     * Gets the Life Cloth count of the specified player.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getLifeClothCount(Game.GamePlayerRole rolePlayer) {
        return new TargetFilter(TargetFilter.TargetHint.GENERIC, rolePlayer)
                .own()
                .fromSafeLocation(GameConst.CardLocation.LIFE_CLOTH, GameConst.CardLocation.LOOKED, GameConst.CardLocation.REVEALED)
                .custom(cardIndex -> {
                    return cardIndex.isEffectivelyAtLocation(GameConst.CardLocation.LIFE_CLOTH);
                })
                .getValidTargetsCount(true);
    }

    /**
     * Gets the card count in the specified player check zone.
     * @param rolePlayer the team reference
     * @return an <code>int</code> with the count
     */
    public static int getCheckZoneCount(Game.GamePlayerRole rolePlayer) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getCheckZone().getTotalCards();
    }

    /**
     * Checks whether the center LRIG and both assist LRIG belong to the given team,
     * or, for {@link CardConst.CardLRIGTeam#ANY_TEAM}, all to the same team.
     * Returns <code>false</code> if either assist zone is empty.
     * @param cardLRIGTeam the team to be checked
     * @return boolean
     */
    public final boolean isLRIGTeam(CardConst.CardLRIGTeam cardLRIGTeam) {
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner());
        if (!FieldZone.isOccupied(field.getLRIGAssistZoneLeft()) || !FieldZone.isOccupied(field.getLRIGAssistZoneRight())) return false;
        CardConst.CardLRIGTeam teamCenter = field.getLRIGZone().getTopCard().getCardIndex().getCardReference().getLRIGTeam();
        if (cardLRIGTeam != CardConst.CardLRIGTeam.ANY_TEAM) {
            return teamCenter == cardLRIGTeam
                    && field.getLRIGAssistZoneLeft().getTopCard().getCardIndex().getCardReference().getLRIGTeam() == cardLRIGTeam
                    && field.getLRIGAssistZoneRight().getTopCard().getCardIndex().getCardReference().getLRIGTeam() == cardLRIGTeam;
        }
        return teamCenter != null && teamCenter == field.getLRIGAssistZoneLeft().getTopCard().getCardIndex().getCardReference().getLRIGTeam() && teamCenter == field.getLRIGAssistZoneRight().getTopCard().getCardIndex().getCardReference().getLRIGTeam();
    }

    /**
     * Checks whether any of the owner's LRIG has the specified name.
     * @param name the name checked on the zones
     */
    public final boolean isLRIGName(String name) {
        return new TargetFilter().own().anyLRIG().withName(name).getValidTargetsCount(true) > 0;
    }

    /**
     * Counts how many {@link CardIndex} are underneath this card with specific {@link GameConst.CardUnderType}.
     * This means the card under must match exactly the type flags, otherwise it won't count.
     * To match any of the flags instead, use {@link #getCardsUnderCount(GameConst.CardUnderCategory)}.
     * @param cardUnderType the types of cards to search and count for
     * @return the card under count
     */
    public final int getCardsUnderCount(GameConst.CardUnderType cardUnderType) {
        return internalGetCardsUnderCount(cardUnderType.flags, true);
    }

    /**
     * Counts how many {@link CardIndex} are underneath this card with specific {@link GameConst.CardUnderCategory}.
     * This means the card under must share at least one flag with the category, but it can have other flags as well.
     * To match the exact type, use {@link #getCardsUnderCount(GameConst.CardUnderType)}.
     * @param cardUnderCategory the category of cards to search and count for
     * @return the card under count
     */
    public final int getCardsUnderCount(GameConst.CardUnderCategory cardUnderCategory) {
        return internalGetCardsUnderCount(cardUnderCategory.flags, false);
    }

    /**
     * Counts the cards under this card sharing at least one flag with the given bitmask.
     * @param flagsUnderType the bitmask of under types to match
     * @return int
     */
    public final int getCardsUnderCount(int flagsUnderType) {
        return internalGetCardsUnderCount(flagsUnderType, false);
    }

    private int internalGetCardsUnderCount(int flagsUnderType, boolean exactMatch) {
        if (!GameConst.CardLocation.isSIGNI(getCardIndex().getLocation()) && !GameConst.CardLocation.isLRIG(getCardIndex().getLocation())) return 0;
        int count = 0;
        Zone zone = getCardIndex().getZoneByLocation();
        for (int i = zone.getTotalCards() - 2; i >= 0; i--) { // skips the top card of the zone
            int flagsUnder = ((Card3D) zone.getZoneCardList().get(i)).getCardIndex().getUnderType().flags;
            if (exactMatch ? flagsUnder == flagsUnderType : (flagsUnder & flagsUnderType) != 0) count++;
        }
        return count;
    }

    /**
     * Checks if the given {@link CardIndex} is owned by the owner of this effect.
     * @param cardIndex the target to check against the owner of this effect
     * @return <code>true</code> if the card is owned by the owner of this effect
     */
    public final boolean isOwnCard(CardIndex cardIndex) {
        return cardIndex != null && cardIndex.getCurrentOwnerSafe() == getOwner();
    }

    /**
     * Checks if the given {@link CardIndexSnapshot} is owned by the owner of this effect.
     * @param cardIndexSnapshot the target to check against the owner of this effect
     * @return <code>true</code> if the card is owned by the owner of this effect
     */
    public final boolean isOwnCard(CardIndexSnapshot cardIndexSnapshot) {
        return cardIndexSnapshot != null && cardIndexSnapshot.getOwner() == getOwner();
    }

    /**
     * On game, verifies if it's currently the player turn.
     * @return boolean
     */
    public final boolean isOwnTurn() {
        return Game.getCurrentGame().getGameRules().getTurnPlayer() == getOwner();
    }

    /**
     * On game, verifies if we are in guard step.
     * @return boolean
     */
    public static boolean isGuardStep() {
        return Game.getCurrentGame().getGameRules().isGuardStep();
    }

    /**
     * On game, gets the current turn count.
     * @return int
     */
    public static int getTurnCount() {
        return Game.getCurrentGame().getGameRules().getTurnCount();
    }

    /**
     * The game player who owns this ability.
     * @return {@link Game.GamePlayerRole} of the abilities owner player
     */
    protected final Game.GamePlayerRole getOwner() {
        if (getAbility() != null && getAbility().getSourceAttachAbility() instanceof CheckZoneAbility) {
            CheckZoneAbility checkZoneAbility = (CheckZoneAbility) getAbility().getSourceAttachAbility();
            CardIndex cardIndexSource = getAbility().getSourceCardIndex();
            if (cardIndexSource.getIndexedInstance() != null && checkZoneAbility.wasTargetedWhileStolen(cardIndexSource.getIndexedInstance().getInstanceId())) {
                return cardIndexSource.getIndexedInstance().getCurrentOwner();
            }
        }
        return this.getCardIndex().getCurrentOwnerSafe();
    }

    /**
     * The opponent game player of the {@link #getOwner()}.
     * @return the opponent game player
     */
    public final Game.GamePlayerRole getOpponent() {
        return Game.GamePlayerRole.getOpponentRole(this.getOwner());
    }

    /**
     * The current turn player.
     * This is <b>NOT</b> necessarily the {@link #getOwner()} of this effect.
     * @return the current turn player
     */
    public static Game.GamePlayerRole getTurnPlayer() {
        return Game.getCurrentGame().getGameRules().getTurnPlayer();
    }

    // SIGNI TOOLS
    /**
     * Checks whether these SIGNI are adjacent to each other.
     * Compares the column of SIGNI: L, C or R.
     * @param cardIndex1 first SIGNI
     * @param cardIndex2 second SIGNI
     * @return true if one is C and the other is L or R
     */
    public static boolean isSIGNINextToSIGNI(CardIndex cardIndex1, CardIndex cardIndex2) {
        return (cardIndex1.getLocation() == GameConst.CardLocation.SIGNI_LEFT && cardIndex2.getLocation() == GameConst.CardLocation.SIGNI_CENTER) ||
                (cardIndex1.getLocation() == GameConst.CardLocation.SIGNI_RIGHT && cardIndex2.getLocation() == GameConst.CardLocation.SIGNI_CENTER) ||
                (cardIndex1.getLocation() == GameConst.CardLocation.SIGNI_CENTER && (cardIndex2.getLocation() == GameConst.CardLocation.SIGNI_LEFT || cardIndex2.getLocation() == GameConst.CardLocation.SIGNI_RIGHT));
    }

    /**
     * Gets the opponent SIGNI opposite to <b>this</b> {@link #getCardIndex()}, if any.
     * To specify a position, use {@link #getOppositeSIGNI(GameConst.SIGNIZonePosition)}.
     * @return SIGNI CardIndex object
     */
    public final CardIndex getOppositeSIGNI() {
        return getOppositeSIGNI(GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(this.getCardIndex().getLocation()));
    }

    /**
     * Gets the opponent SIGNI opposite to the given position, if that zone is occupied.
     * @param zonePosition the SIGNI position on the owner's side
     * @return the CardIndex at the opposite position, or <code>null</code> if no SIGNI there
     * @see #getOppositeSIGNI()
     */
    public final CardIndex getOppositeSIGNI(GameConst.SIGNIZonePosition zonePosition) {
        if (zonePosition == null) return null;
        ZoneSIGNI zoneSIGNI = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOpponent()).getSIGNIZone(GameConst.SIGNIZonePosition.getOppositeSIGNIPosition(zonePosition));
        return zoneSIGNI != null && ZoneSIGNI.isOccupied(zoneSIGNI) ? zoneSIGNI.getTopCard().getCardIndex() : null;
    }

    /**
     * Gets the top card of the SIGNI zone the given card is in, if that zone is occupied.
     * @param cardIndex the {@link CardIndex} reference
     * @return CardIndex, or <code>null</code>
     */
    public static CardIndex getTopOverSIGNI(CardIndex cardIndex) {
        if (cardIndex == null) return null;
        return cardIndex.getZoneByLocation() instanceof ZoneSIGNI zoneSIGNI && FieldZone.isOccupied(zoneSIGNI) ? zoneSIGNI.getTopCard().getCardIndex() : null;
    }

    /**
     * Sets the padding for the specified window alias.
     * @param paddingKey the alias of the window, as a <code>String</code>
     * @see #removeWindowPadding(String)
     */
    public static void addWindowPadding(String paddingKey) {
        OverlayWindow.addPadding(paddingKey);
    }

    /**
     * Unsets the padding for the specified window alias.
     */
    public static void removeWindowPadding(String paddingKey) {
        OverlayWindow.removePadding(paddingKey);
    }

    /**
     * Pauses the callback thread for a 300 ms wait animation, then runs the given code.
     * Requires <code>callbackAction</code> to be set.
     * @param r the code to run after the wait
     */
    public void delay(Runnable r) {
        Platform.runLater(() -> {
            AnimationWait aniWait = new AnimationWait(300);
            aniWait.setOnAnimationFinished(() -> {
                callbackAction.getCallbackThread().resume("ani");
            });
            aniWait.play();
        });
        callbackAction.getCallbackThread().pause("ani");
        r.run();
    }

    public static GameConst.GamePhase getCurrentPhase() {
        return Game.getCurrentGame().getGameRules().getPhaseList().getCurrentPhase().getId();
    }

    /**
     * Retrieves the ability currently resolving, or the last ability if none is resolving.
     * @return the ability, or <code>null</code> if none can be found
     */
    public static Ability getAbility() {
        return EffectBucket.getCurrentResolvingAbility() != null ? EffectBucket.getCurrentResolvingAbility() : EffectBucket.getLastAbility();
    }

    /**
     * Retrieves the event currently resolving, or the last event if none is resolving.
     * @return the event, or <code>null</code> if none can be found
     */
    public static GameEvent getEvent() {
        return EffectBucket.getCurrentResolvingEvent() != null ? EffectBucket.getCurrentResolvingEvent() : EffectBucket.getLastEvent();
    }
}
