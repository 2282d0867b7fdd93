package open.batoru.core.gameplay.actions;

import java.util.Arrays;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.TransientCardGameAction;
import open.batoru.core.gameplay.control.ControlTemporaryCardRules;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.FieldData;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Vector3D;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventMove;
import open.batoru.networking.PacketParser;
import open.batoru.ui.UI;

/**
 * Base of the actions moving one card to another place: it takes the card from the server when it
 * is still hidden, runs the rule checks, fires the events with their override actions, logs the move
 * and plays the animation whose tracker completes the action.
 */
abstract class ActionMoveCard extends TransientCardGameAction {
    // Where the card is taken from when the action has none: whose, which place and which end
    Game.GamePlayerRole rolePlayer;
    GameConst.CardLocation location = GameConst.CardLocation.DECK_MAIN;
    Zone.ZonePosition zonePosition = Zone.ZonePosition.TOP;
    // A silent move fires no events
    boolean isSilent;
    // Rotation added to the card at the end of its move (face down, downed), or null
    Vector3D rotationOffset;

    ActionMoveCard() {
    }

    ActionMoveCard(CardIndex cardIndex) {
        super(cardIndex);
    }

    /**
     * @return The player whose card is moved: the card's owner, else the given player, else the
     * owner of the source ability, else the turn player.
     */
    Game.GamePlayerRole getRolePlayer() {
        if (getCardIndex() != null) return getCardIndex().getCurrentOwnerSafe();
        if (rolePlayer != null) return rolePlayer;
        return getSourceAbility() != null ? getSourceAbility().getAbilityOwner() :
                Game.getCurrentGame().getGameRules().getTurnPlayer();
    }

    PlayerField getField(Game.GamePlayerRole role) {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(role);
    }

    /**
     * Finds the card to move: the given one, else the card at the chosen end of the chosen place. A card of a
     * hidden place that must be shown is requested from the server; the action is dispatched again once it came.
     * Completes the action with no result when there is no card.
     *
     * @param mustReveal True when the card goes to a place both players see
     * @return True when the card is ready to move
     */
    boolean prepareCard(boolean mustReveal) {
        if (getCardIndex() == null) {
            Zone zone = FieldData.getZoneByLocation(getRolePlayer(), location);
            if (zone != null && zone.getTotalCards() > 0)
                setCardIndex((zonePosition == Zone.ZonePosition.TOP ? zone.getTopCard() :
                        zone.getZoneCardList().getFirst()).getCardIndex());
        }
        if (getCardIndex() == null) {
            completeEmpty();
            return false;
        }
        // Both clients request a hidden card that both must see (its owner's request tells the server which)
        if (mustReveal && !GameConst.CardLocation.isPublic(getCardIndex().getLocation()) && !isDataReceived()) {
            requestData();
            return false;
        }
        return true;
    }

    @Override
    protected boolean isRequestedFromBottom() {
        return zonePosition == Zone.ZonePosition.BOTTOM;
    }

    /**
     * @return True when a rule check keeps the card of the action from going to the place.
     */
    boolean isMoveBlocked(GameConst.CardLocation to) {
        return isMovementBlocked(this, getCardIndex(), to);
    }

    static boolean isMovementBlocked(GameAction<?> action, CardIndex cardIndex, GameConst.CardLocation to) {
        if (cardIndex.getIndexedInstance() == null) return false;
        Game.GamePlayerRole role = cardIndex.getCurrentOwnerSafe();
        return Game.getCurrentGame().getGameRules().getPlayerRuleChecks(role)
                .getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_CARD_BE_MOVED)
                .check(role, action, cardIndex.getLocation(), to) == RuleCheck.RuleCheckState.BLOCK ||
                action.getSourceAbility() != null && (isCardBlocked(action, cardIndex,
                        CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED) ||
                        cardIndex.getIndexedInstance().getRCRegistry()
                                .getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_MOVED)
                                .check(cardIndex, action, to) == RuleCheck.RuleCheckState.BLOCK);
    }

    /**
     * @return True when the card can't be affected by the action's source ability.
     */
    static boolean isAffectBlocked(GameAction<?> action, CardIndex cardIndex) {
        return action.getSourceAbility() != null &&
                isCardBlocked(action, cardIndex, CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED);
    }

    /**
     * @return True when the card rule check of the given type blocks the action on the card.
     */
    static boolean isCardBlocked(GameAction<?> action, CardIndex cardIndex, CardRuleCheckRegistry.CardRuleCheckType type) {
        return cardIndex.getIndexedInstance() != null && cardIndex.getIndexedInstance().getRCRegistry()
                .getRuleCheck(type).check(cardIndex, action) == RuleCheck.RuleCheckState.BLOCK;
    }

    /**
     * Logs the move and fires its events at once with the action (the move event last), unless an
     * override action replaces the move.
     *
     * @param to Where the card goes
     * @param hint What the log shows the move as: an {@link AbilityConst.ActionHint} or a {@link TargetFilter.TargetHint}
     * @param isOverridable Whether override actions may replace the move
     * @param events The other events of the move
     * @return True when the move was overridden (the override then completes the action)
     */
    boolean fireMoveEvents(GameConst.CardLocation to, AbilityConst.ActionDescription hint, boolean isOverridable,
                           GameEvent... events) {
        EventMove eventMove = new EventMove(getCardIndex(), getSourceCardIndex(), getSourceAbility(), getSourceCost(), to);
        GameEvent[] listEvents = Arrays.copyOf(events, events.length + 1);
        listEvents[events.length] = eventMove;
        for (GameEvent event : listEvents) event.setAtOnce(this);
        setLogEvent(hint instanceof TargetFilter.TargetHint targetHint ? new LogEventMove(eventMove, targetHint) :
                new LogEventMove(eventMove, (AbilityConst.ActionHint) hint), getSourceCardIndex() == null);
        if (!isSilent && isOverridable && getCardIndex().getIndexedInstance() != null &&
                (applyActiveOverrideActions(getCardIndex().getCurrentOwnerSafe(), listEvents) ||
                        ControlTemporaryCardRules.applyLocationOverrideOnLeaveField(getCardIndex(), this)))
            return true;
        if (getCardIndex().getLocation() == GameConst.CardLocation.LIFE_CLOTH)
            UI.getTabGame().getFieldSceneOverlay().getGameLog().getLifeClothTracker(getCardIndex().getCurrentOwnerSafe())
                    .moveNext(getCardIndex().getImageSet(), false, getLogEvent());
        if (isSilent) return false;
        Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(listEvents);
        if (isLastAtOnce()) resolveEffectsAfterRules();
        return false;
    }

    /**
     * Moves the card to the zone (through the reveal zone when a known card leaves a hidden place for a
     * public one) and completes the action when the card arrived.
     *
     * @param onMoved Run when the card arrived, before the action completes (may be null)
     */
    void playMove(Zone zoneEnd, Zone.ZonePosition position, Runnable onMoved) {
        Card3D card3D = getCardIndex().getSourceCard3D();
        boolean viaReveal = getCardIndex().getIndexedInstance() != null &&
                !GameConst.CardLocation.isPublic(getCardIndex().getLocation()) &&
                zoneEnd.getZoneLocation() != GameConst.CardLocation.REVEALED && GameConst.CardLocation.isPublic(zoneEnd.getZoneLocation());
        AnimationTracker tracker = new AnimationTracker(viaReveal ? 2 : 1);
        tracker.setOnTrackerAllFinished(() -> {
            if (onMoved != null) onMoved.run();
            setAsCompleted();
        });
        TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
        if (viaReveal) {
            AnimationCardMove aniReveal = new AnimationCardMove(card3D, getField(getCardIndex().getCurrentOwnerSafe()).getRevealZone());
            aniReveal.setAnimationTracker(tracker);
            seqAni.getAnimationList().add(aniReveal);
        }
        AnimationCardMove aniMove = new AnimationCardMove(card3D, zoneEnd, position);
        if (viaReveal) aniMove.setDelay(300);
        if (rotationOffset != null) aniMove.setRotationOffset(rotationOffset);
        aniMove.setAnimationTracker(tracker);
        seqAni.getAnimationList().add(aniMove);
        seqAni.play();
    }

    @Override
    protected void onDataReceived(PacketParser packet) {
        CardIndex.assignCardFromShortPacketData(packet.getDataArgument(1), getCardIndex().getSourceCard3D());
    }
}
