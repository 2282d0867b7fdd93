/*
 * Lets the local player pick cards or zones on the field as targets, sends the choice to the
 * server and records it as the action's CardIndex output. dispatch either passes at once with "0",
 * or builds an OverlayWindowCard and a CardPicker that it registers as the current picker,
 * highlights valid targets with animation borders, and takes over the confirm button. Forced
 * targets are collected before any borders are drawn, and the shared fields cacheForcedTargets and
 * pickedForcedTargets make isTargetValid accept only forced cards until enough of them are picked.
 * When the server reply reaches the redirected callback, picked cards are written out, targeting
 * events fire, the picker is released, the window closes and the action completes.
 */
package open.batoru.core.gameplay.actions;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javafx.scene.paint.Color;

import open.batoru.Log;
import open.batoru.Settings;
import open.batoru.core.Game;
import open.batoru.core.Game.GamePlayerRole;
import open.batoru.core.Player;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck.RuleCheckState;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry.CardRuleCheckType;
import open.batoru.data.ability.AbilityConst;
import open.batoru.data.ability.events.EventTarget;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game.ZoneKeyLRIG;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.CardViewUnderCardsButton;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.gfx.GFXTrackedCardDecorator;
import open.batoru.game.overlay.OverlayAlertMessage;
import open.batoru.game.overlay.log.events.LogEventTarget;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.networking.RedirectedReceiver;
import open.batoru.networking.connection.GameSendActionAttempt;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

// Selecting any card from current player's or opponent's field.
// If action is undisputed and no other choice is available, automatically selects card that was clicked through.
public class ActionManualTargetCard extends GameAction<CardIndex>
{
    /**
     * Borders currently playing on valid targets; its size also serves as the count of highlighted
     * targets in the auto-confirm checks, and the same list is handed to the CardPicker.
     */
    private final List<AnimationBorderIcon> listAniBorder = new ArrayList<>();
    private OverlayWindowCard window;
    private CardPicker picker;
    /**
     * Top cards of SIGNI or LRIG zones that pass the filter and whose CAN_BE_TARGETED and
     * MUST_BE_TARGETED checks both do not return BLOCK; pickedForcedTargets counts how many of
     * them are currently picked.
     */
    private final List<CardIndex> cacheForcedTargets = new ArrayList<>();
    private int pickedForcedTargets;

    private final int minPicks;
    private final int maxPicks;
    private final TargetFilter filter;
    private final ConditionHandler<CardIndex> condition;

    /**
     * With BOOLEAN logic, dispatch also passes automatically when there are fewer valid targets
     * than maxPicks.
     */
    private final AbilityConst.ChoiceLogic choiceLogic;
    private final boolean isPrivateLocation;


    /**
     * When no condition is passed, the filter's required filters take precedence over its required
     * condition, so a filter that has both is checked only with matchRequiredFilters.
     */
    public ActionManualTargetCard(int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<CardIndex> condition,
                                  AbilityConst.ChoiceLogic choiceLogic) {
        super();
        this.filter = filter;
        if (condition == null && filter.hasRequiredFilters()) condition = filter::matchRequiredFilters;
        else if (condition == null && filter.hasRequiredCondition()) condition = filter::matchesRequiredCondition;
        this.condition = condition;
        this.choiceLogic = choiceLogic;
        // True only for exactly one hinted location that is HAND or LOOKED, with a hint other than
        // TOP or BOTTOM; for example {HAND} with GENERIC gives true, while {HAND, TRASH} gives
        // false.
        isPrivateLocation = filter.getHintLocationsData().size() == 1 &&
                (filter.getHintLocationsData().contains(CardLocation.HAND) ||
                filter.getHintLocationsData().contains(CardLocation.LOOKED)) &&
                filter.getHintTargetType() != TargetFilter.TargetHint.TOP &&
                filter.getHintTargetType() != TargetFilter.TargetHint.BOTTOM;
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
    }


    @Override
    protected void dispatch() {
        // Pass automatically if no cards should be picked.
        if (minPicks == 0 && maxPicks == 0) {
            // The reply callback adds null so that getDataTable().get() reads null for an empty
            // choice, then completes the action.
            ActionPlayerChoice.sendChoice(this, "SELC", pp -> { getDataTable().add(null); setAsCompleted(); }, "0");
            return;
        }

        // Pass automatically if supply zone is empty or actual count of valid targets is too low.
        // If supply zone belongs to player (confidential locations) we leave empty selection to player's discretion.
        int countValid = filter.getValidTargetsCount();
        // Example: minPicks 2 with one valid target passes; BOOLEAN logic with maxPicks 3 and two
        // valid targets also passes, even when minPicks is 0.
        if ((!isPrivateLocation && (countValid == 0 || countValid < minPicks ||
             (choiceLogic == AbilityConst.ChoiceLogic.BOOLEAN && countValid < maxPicks))) ||
                (isPrivateLocation && filter.getTotalTargetsCount() == 0)) {
            // The alert is shown only for targeted filters, but the empty choice is sent either
            // way.
            if (filter.isTargeted())
                OverlayAlertMessage.show(LanguageParser.getString("UI_GAME_ALERT_TARGETS"), Color.RED, 600);
            ActionPlayerChoice.sendChoice(this, "SELC", pp -> { getDataTable().add(null); setAsCompleted(); }, "0");
            return;
        }

        // Set target hint from the source cost if it's not specific.
        if (getSourceCost() != null && filter.getHintTargetType() == TargetFilter.TargetHint.GENERIC)
            filter.setTargetHint(getSourceCost().getDefaultTargetHintType());

        // Prepare window
        window = new OverlayWindowCard(filter.getHintTargetType().getActionDescription(),
                LanguageParser.getString("UI_GAME_WINDOW_TARGET_DESC"), minPicks, maxPicks != AbilityConst.MAX_UNLIMITED ? maxPicks :
                countValid, choiceLogic);

        // Enable auto-confirm if exactly one card is to be picked.
        if (minPicks == 1 && maxPicks == 1 && filter.getTargetScope() == TargetFilter.TargetScope.CARD)
            window.setAutoConfirm(true);

        // Create field picker and override behavior.
        picker = new CardPicker(minPicks, maxPicks != AbilityConst.MAX_UNLIMITED ? maxPicks : countValid, listAniBorder);
        // Every pick is checked against both the condition and isTargetValid, so the forced-target
        // restriction applies to each click.
        picker.setValidateCondition(condition);
        picker.setOnPickValidate(this::isTargetValid);
        // wasAdded tells whether the card was picked or unpicked, so the forced counter goes up or
        // down accordingly.
        picker.setOnPickHandled((card3D, wasAdded) -> {

            // Borders are redrawn only while forced targets are still short; example: with two
            // forced targets and one picked the counter is 1, so the borders are refreshed, and at
            // 2 they are left as they are.
            if (!cacheForcedTargets.isEmpty()) {
                if (cacheForcedTargets.contains(card3D.getCardIndex()))
                    pickedForcedTargets += wasAdded ? 1 : -1;
                if (pickedForcedTargets < cacheForcedTargets.size())
                    refreshAniBorders();
            }
            // Keeps the window's pick counter in step with the picker after every change.
            window.updatePickedCount(picker.getPickedCount(), picker);
            GFXTrackedCardDecorator.forceUpdate();
        });
        // Stays set until the reply callback clears it, so field clicks keep going to this picker
        // while the action is open.
        Game.getCurrentGame().getPlayerControl().setCurrentPicker(picker);

        // Obtain player roles (owner flag 1, opponent flag 2), collect forced targets and show animation borders.
        GamePlayerRole rolePlayer = filter.getSourceTargetRole();
        // Owner flag bit 1 selects the source target role's side and bit 2 the opponent's side.
        // Forced targets are collected from both sides before any borders are drawn because
        // isTargetValid, which showAniBorders uses, reads the forced cache.
        if ((filter.getHintOwnerFlags() & 1) != 0) {
            collectForcedTargetsData(rolePlayer);
        }
        if ((filter.getHintOwnerFlags() & 2) != 0)
            collectForcedTargetsData(Game.GamePlayerRole.getOpponentRole(rolePlayer));

        // Drawn only after every forced target is known, otherwise non-forced cards would be
        // highlighted too.
        if ((filter.getHintOwnerFlags() & 1) != 0) {
            showAniBorders(rolePlayer);
        }
        if ((filter.getHintOwnerFlags() & 2) != 0)
            showAniBorders(Game.GamePlayerRole.getOpponentRole(rolePlayer));

        // Hijack default onAction action for confirm button, we need to complete action before closing window.
        window.getConfirmButton().setOnAction(e -> {
            // Refuse confirmation if there are forced targets but only other cards were picked.
            if (Game.getCurrentGame().getFakeReceiver() == null &&
                    !cacheForcedTargets.isEmpty() && pickedForcedTargets == 0 && !picker.getPickedCardIndexList().isEmpty()) {
                // Confirmation is refused only when forced targets exist, none of them is picked
                // and other cards are picked; an empty selection still goes through.
                OverlayAlertMessage.show(LanguageParser.getString("UI_GAME_ALERT_TARGETS_FORCED"), Color.RED);
                return;
            }
            // Locking the window and the picker keeps the selection fixed while the reply is
            // awaited.
            window.setLocked(true);
            Game.getCurrentGame().getPlayerControl().getCurrentPicker().setLocked(true);
            StringJoiner packetData = new StringJoiner("|");

            // Ids are joined with "|", for example "12|7"; an empty pick sends "0" and stores null
            // right away, since the reply callback then adds nothing.
            if (picker.getPickedCount() > 0)
                for (Card3D card3D : picker.getPickedList()) {

                    // Mark cards from private locations as chosen and swap them with a known alternative if available.
                    if (Game.getCurrentGame().getFakeReceiver() == null &&
                            GameConst.CardLocation.isPlayerPrivate(card3D.getCardIndex().getLocation())) {
                        // Private-location cards are marked and may be swapped before their id is
                        // read on the next step.
                        card3D.getOwnerZone().markCardAsChosen(card3D);
                        card3D.getOwnerZone().swapWithKnownAlternativeIfAvailable(card3D);
                    }
                    packetData.add(String.valueOf(card3D.getCardIndex().getId()));
                }
            else {
                packetData.setEmptyValue(String.valueOf(0)); // 0 stands for no picked card.
                getDataTable().add(null);
            }

            try {
                // The redirect for replies matching this action's order id is registered before
                // send, so the reply is handled by the callback below.
                GameSendActionAttempt attempt = new GameSendActionAttempt("SELC", this, packetData.toString());
                Player.getNetworkFrame().getGameReceiver().setPacketRedirect(
                        attempt, RedirectedReceiver.RedirectValidator.ofGameAction(getOrderId()),
                        (pp) -> {

                    // Clears the highlight borders and the under-card target list before the
                    // result is recorded.
                    AnimationBorderIcon.stopAll(listAniBorder);
                    CardViewUnderCardsButton.clearAllowedUnderTargetsList();

                    // Write picked cards to CardIndex output and UNSELECT all cards.
                    for (Card3D card3D : picker.getPickedList()) {
                        // Each picked card loses its SELECTED texture layer, is written to the
                        // output and is marked as chosen in its zone.
                        card3D.getVisibleMesh().removeTextureLayer(UtilTextureLayer.TextureType.SELECTED.alias);
                        getDataTable().add(card3D.getCardIndex());
                        card3D.getOwnerZone().markCardAsChosen(card3D);
                    }

                    // Activate targeting-triggers - everything is done at once.
                    if (getDataTable().get() != null && filter.isTargeted()) {

                        // Each target fires its own EventTarget that carries its index and the
                        // total through setAtOnce; waiting effects are resolved once, after the
                        // last target.
                        for (int i = 0; i < getDataTable().size(); i++) {
                            UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar().setEffectChosenTarget(
                                    getSourceAbility(), filter.getSourceTargetRole(), getDataTable().get(i));
                            EventTarget event = new EventTarget(getDataTable().get(i), getSourceCardIndex(),
                                    getSourceAbility(), getSourceCost(), filter.getSourceTargetRole());
                            event.setAtOnce(i, getDataTable().size());

                            // Log the target event only if the action isn't part of a cost.
                            if (getSourceCost() == null)
                                setLogEvent(new LogEventTarget(event));
                            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(event);
                        }
                        Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
                    }

                    // Release the picker.
                    Game.getCurrentGame().getPlayerControl().setCurrentPicker(null);
                    // The window is closed before setAsCompleted is called.
                    OverlayWindow.close(window);
                    setAsCompleted();
                });
                attempt.send();
            } catch (UnknownHostException ex) { Log.printMessage(ex); }
        });

        // Display the window unless exactly one card is to be picked with auto-confirm enabled in a real game.
        if (minPicks > 1 || maxPicks > minPicks || filter.getTargetScope() == TargetFilter.TargetScope.ZONE ||
                Game.getCurrentGame().getFakeReceiver() != null || !Settings.INSTANCE.shouldAutoConfirmChosenCards()) {
            // Example: one pick out of one with CARD scope, a real game and the auto-confirm
            // setting on keeps the window hidden; minPicks 0 with maxPicks 1 shows it, because
            // maxPicks exceeds minPicks.
            OverlayWindow.display(window);
        }

        // Auto-confirm SELC action in these scenarios...
        //  - one card to confirm that is a LRIG, a cancel target or has filter flag 0x20
        //  - dynamic cost with amount of highlighted targets equal to cost minCount
        //  - one highlighted target with a single under-card button, which gets opened
        if (Game.getCurrentGame().getFakeReceiver() == null && Settings.INSTANCE.shouldAutoConfirmChosenCards()) {

            // Needs exactly one border that has a source card; example: a single highlighted card
            // in the LRIG location is picked and confirmed without any input.
            if (minPicks == 1 && maxPicks == 1 && filter.getTargetScope() == TargetFilter.TargetScope.CARD &&
                    listAniBorder.size() == 1 && listAniBorder.getFirst().getSourceCard3D() != null &&
                    (listAniBorder.getFirst().getSourceCard3D().getCardIndex().getLocation() == CardLocation.LRIG ||
                        filter.getHintTargetType() == TargetFilter.TargetHint.CANCEL ||
                            (filter.getHintFilterFlags() & 0x20) != 0)) {
                // Firing the confirm button runs the overridden handler above, so the same send
                // path is used.
                picker.pick(listAniBorder.getFirst().getSourceCard3D());
                window.getConfirmButton().fire();

            }
            else if (getSourceCost() != null && getSourceCost().hasDynamicCost() &&
                    getSourceCost().getCostMinCount() == listAniBorder.size()) {
                // Picks every highlighted card when their number equals the dynamic cost's minimum
                // count.
                for (AnimationBorderIcon icon : listAniBorder) {
                    picker.pick(icon.getSourceCard3D());
                }
                window.getConfirmButton().fire();

            }
            else if (listAniBorder.size() == 1 && CardViewUnderCardsButton.getAllowedUnderTargetsList().size() == 1) {
                // Opens the under-card view of the only allowed zone so the player can pick from
                // its cards.
                CardViewUnderCardsButton.getAllowedUnderTargetsList().getFirst().getViewUnderCardsButton().fire();
            }
        }
    }


    /**
     * Only CARD-scope filters collect forced targets, and only from non-empty SIGNI or LRIG
     * locations of the given role; the rule checks are evaluated for the current game's player
     * role.
     */
    private void collectForcedTargetsData(GamePlayerRole rolePlayer) {
        if (filter.getTargetScope() != TargetFilter.TargetScope.CARD)
            return;

        for (CardLocation location : filter.getHintLocationsData()) {
            Zone zone = FieldData.getZoneByLocation(rolePlayer, location);

            if (zone == null || zone.getZoneCardList().isEmpty() || !(CardLocation.isSIGNI(location) ||
                    CardLocation.isLRIG(location))) continue;
            // The cast relies on zones at SIGNI and LRIG locations being FieldZone instances.
            FieldZone zoneField = (FieldZone)zone;

            if (FieldZone.isOccupied(zoneField) && filter.isPickValid(zoneField.getTopCard()) &&
                    zoneField.getTopCard().getCardIndex().getIndexedInstance().
                            getRCRegistry().getRuleCheck(CardRuleCheckType.CAN_BE_TARGETED).check(
                                    zoneField.getTopCard().getCardIndex(), this, Game.getCurrentGame().
                                            getPlayerRole()) != RuleCheckState.BLOCK &&
                            zoneField.getTopCard().getCardIndex().getIndexedInstance().
                            getRCRegistry().getRuleCheck(CardRuleCheckType.MUST_BE_TARGETED).check(
                            zoneField.getTopCard().getCardIndex(), this, Game.getCurrentGame().
                                    getPlayerRole()) != RuleCheckState.BLOCK) {
                // Only the top card of each such zone can become a forced target.
                cacheForcedTargets.add(zoneField.getTopCard().getCardIndex());
            }
        }
    }

    /**
     * Field zones (SIGNI, LRIG, CHECK_ZONE and key LRIG zones) get one border on the zone itself,
     * while each other zone gets a border on every valid card.
     */
    private void showAniBorders(GamePlayerRole rolePlayer) {
        for (CardLocation location : filter.getHintLocationsData()) {
            Zone zone = FieldData.getZoneByLocation(rolePlayer, location);

            if (zone == null || zone.getZoneCardList().isEmpty()) continue;

            if (CardLocation.isSIGNI(location) || CardLocation.isLRIG(location) ||
                    location == CardLocation.CHECK_ZONE || zone instanceof ZoneKeyLRIG) {
                FieldZone zoneField = (FieldZone)zone;

                // In CARD scope a field zone is highlighted only when its top card is a valid
                // target.
                if (filter.getTargetScope() == TargetFilter.TargetScope.CARD) {
                    if (!FieldZone.isOccupied(zoneField) || !isTargetValid(zoneField.getTopCard()))
                        continue;
                }
                else {
                    // In other scopes the zone is kept if any of its cards is valid; the check
                    // zone is kept even when none is.
                    List<Card3D> listZoneUnderCards = new ArrayList<>(zone.getZoneCardList().stream().filter(
                            this::isTargetValid).toList());

                    if (location != CardLocation.CHECK_ZONE && listZoneUnderCards.isEmpty())
                        continue;

                    // The under-card button is bound to this window and picker when the zone is
                    // occupied outside the check zone, or when it holds more than one valid card.
                    if ((FieldZone.isOccupied(zoneField) && location != CardLocation.CHECK_ZONE) ||
                            listZoneUnderCards.size() > 1) {
                        zone.getTopCard().getViewUnderCardsButton().setSourcePicker(window, picker);
                        CardViewUnderCardsButton.addToAllowedUnderTargetsList(zoneField.getTopCard());
                    }
                }
            }
            else {
                // Other zones get a border on each valid card instead of the zone itself.
                for (Card3D card3D : zone.getZoneCardList()) {
                    if (!isTargetValid(card3D)) continue;
                    // Uses the filter's target hint so the border shows the kind of action being
                    // taken.
                    AnimationBorderIcon aniBorder = new AnimationBorderIcon(card3D, filter.getHintTargetType());
                    aniBorder.play();
                    listAniBorder.add(aniBorder);
                }
                continue;
            }

            // Reached only for field zones that passed the checks above.
            AnimationBorderIcon aniBorder = new AnimationBorderIcon(zone, filter.getHintTargetType());
            aniBorder.play();
            listAniBorder.add(aniBorder);
        }
    }

    /**
     * Redraws borders after a forced pick; the sides are taken from the source card's current
     * owner here rather than from getSourceTargetRole as in dispatch.
     */
    private void refreshAniBorders() {
        AnimationBorderIcon.stopAll(listAniBorder);

        if ((filter.getHintOwnerFlags() & 1) != 0)
            showAniBorders(filter.getSourceCardIndex().getIndexedInstance().getCurrentOwner());
        if ((filter.getHintOwnerFlags() & 2) != 0)
            showAniBorders(Game.GamePlayerRole.getOpponentRole(filter.getSourceCardIndex().getIndexedInstance().
                    getCurrentOwner()));
    }


    /**
     * With forced targets pending, only forced or already-picked cards pass; example: two forced
     * targets with one picked accept the other forced card or unpicking the picked one, but no
     * third card.
     */
    private boolean isTargetValid(Card3D card3D) {
        return filter.getHintLocationsData().contains(card3D.getCardIndex().getLocation()) &&
                filter.isPickValid(card3D) && (cacheForcedTargets.isEmpty() || pickedForcedTargets >= cacheForcedTargets.size() ||
                cacheForcedTargets.contains(card3D.getCardIndex()) || picker.
                        getPickedCardIndexList().contains(card3D.getCardIndex()));
    }
}
