/*
 * Collects the override actions that can replace one game action of a player, lets that player or
 * the automatic chooser pick one when there are several, queues the picked override's action list,
 * and decides from the outcome whether the original action still runs. addOverrideAction fills the
 * list. execThreadedActionOverride then sets currentOverrideAction, builds that override's list
 * with prepareOverrideActionList and runs it through execThreadedOverrideActionList. If an action
 * is blocked and the blocking result has a fallback, control passes to that fallback, found
 * through previousBlockedOverrideResult. When the override takes effect, the original action's log
 * entry is disabled and its overridden callback waits until rule processing finishes.
 */
package open.batoru.core.gameplay.actions.override;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.paint.Color;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionManualChoiceAbility;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.callback.CallbackGameAction;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.DataTable;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.game.FieldData;
import open.batoru.game.GameField;
import open.batoru.game.Zone;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

public class OverrideResult {
    /**
     * Outcome of running one override action list. SUCCESS replaces the original action.
     * DONT_BLOCK means the list ran, but flag bit 2 lets the original action run too. INTERRUPTED
     * means a mandatory action in the list failed. INTERRUPTED_BLOCKED means an action was blocked
     * and its blocking result supplied a fallback action.
     */
    public enum OverrideExecResult {
        SUCCESS,
        INTERRUPTED,
        INTERRUPTED_BLOCKED,
        DONT_BLOCK
    }

    private final List<OverrideAction> overrideActions = new ArrayList<>();
    /**
     * The override chosen for execution. The list runner and the fallback search both read it, so
     * execThreadedActionOverride sets it before either of them runs.
     */
    private OverrideAction currentOverrideAction;
    /**
     * Filled when a queued action reports that it was blocked. Holds the OverrideResult that
     * blocked it, so that result's fallback action can be queued in place of this override.
     */
    private OverrideResult previousBlockedOverrideResult;
    /**
     * Action queued in place of an action this result blocks. While it is null, a block does not
     * stop the other result's list.
     */
    public GameAction<?> blockedOverrideFallbackAction;
    private final Game.GamePlayerRole roleOwner;
    private final GameAction<?> sourceAction;

    public OverrideResult(Game.GamePlayerRole roleOwner, GameAction<?> sourceAction) {
        this.roleOwner = roleOwner;
        this.sourceAction = sourceAction;
    }

    /**
     * The triggering event is stored on the action before it is kept, because later steps read the
     * caller location and the event's sources and cost from it.
     */
    public void addOverrideAction(OverrideAction action, GameEvent sourceEvent) {
        action.setSourceEvent(sourceEvent);
        overrideActions.add(action);
    }

    public List<OverrideAction> getOverrideActions() {
        return Collections.unmodifiableList(overrideActions);
    }

    @Deprecated
    public void setCurrentOverrideAction(OverrideAction overrideAction) {
        this.currentOverrideAction = overrideAction;
    }

    public OverrideAction getCurrentOverrideAction() {
        return currentOverrideAction;
    }

    public GameAction<?> getSourceOriginalAction() {
        return sourceAction;
    }

    /**
     * Builds, but does not queue, the choice of which override to apply. With several overrides
     * the player may skip only when all of them are optional, and the zones of their sources get
     * border animations while the choice is open. With one override, nothing is marked and no skip
     * is allowed. The choosing player gets a manual ability choice; otherwise an integer choice is
     * made.
     */
    private GameAction<Integer> prepareOverrideActionChoice() {
        GameAction<Integer> action;
        boolean allowSkip = false;
        Set<GameConst.CardLocation> sourceLocations;
        List<AnimationBorderIcon> aniBorders;

        if (overrideActions.size() > 1) {
            if (overrideActions.stream().anyMatch(overrideAction -> (overrideAction.getOverrideFlags() & 1) == 0)) {
                // If any override is mandatory, clear the optional flag (bit 1) on all of them
                overrideActions.forEach(overrideAction -> overrideAction.setOverrideFlags(
                        overrideAction.getOverrideFlags() & ~1));
            } else {
                allowSkip = true;
            }

            sourceLocations = new HashSet<>();
            aniBorders = new ArrayList<>();

            // An override from the owner's own ability marks the zone of its source card. Any
            // other override marks the event caller's zone only when its scope is CALLER, and
            // otherwise marks nothing.
            overrideActions.forEach(override -> {
                if (override.getSourceAbilityRC().getAbilityOwner() == roleOwner) {
                    sourceLocations.add(override.getSourceAbilityRC().getSourceCardIndex().getLocation());
                } else if (override.getOverrideScope() == OverrideAction.OverrideScope.CALLER) {
                    sourceLocations.add(override.getSourceEvent().getCaller().getLocation());
                }
            });
        } else {
            sourceLocations = null;
            aniBorders = null;
        }

        if (PlayerControl.isChoosingPlayer(roleOwner)) {
            action = new ActionManualChoiceAbility(overrideActions.stream()
                    .map(OverrideAction::getSourceAbilityRC).toList(), allowSkip);
        } else {
            action = new ActionPlayerChoiceInteger();
        }

        // Highlighting and borders start only when the choice is dispatched and are undone when it
        // completes. aniBorders collects the started animations so that stopAll can end each of
        // them.
        action.setOnActionDispatched(() -> {
            GameField.highlightPlayerField(roleOwner);

            if (sourceLocations != null) {
                for (GameConst.CardLocation location : sourceLocations) {
                    Zone zone = FieldData.getZoneByLocation(roleOwner, location);
                    if (zone == null) {
                        continue;
                    }
                    AnimationBorderIcon aniBorder = new AnimationBorderIcon(zone, TargetFilter.TargetHint.ACTIVATE);
                    aniBorder.play();
                    aniBorders.add(aniBorder);
                }
            }
        });

        action.setOnActionCompleted(() -> {
            GameField.highlightPlayerField(null);

            if (aniBorders != null) {
                AnimationBorderIcon.stopAll(aniBorders);
            }
        });

        action.treatAsMidEffAction();
        return action;
    }

    @Deprecated
    private OverrideAction switchToFallbackAction() {
        List<OverrideAction> overrideFallbacks = overrideActions.stream().filter(override ->
                override != currentOverrideAction && (override.getOverrideFlags() & 1) == 0).toList();
        return overrideFallbacks.isEmpty() ? null : overrideFallbacks.getFirst();
    }

    public boolean isEmpty() {
        return overrideActions.isEmpty();
    }

    /**
     * Runs the override on the calling thread and returns true when the original action was
     * replaced. A single override is taken without asking. Otherwise the chosen index is read as
     * soon as the queued choice action returns.
     */
    public boolean execThreadedActionOverride(CallbackGameAction callbackAction) {
        final GameAction<Integer> actionChoice;

        if (overrideActions.size() == 1) {
            currentOverrideAction = overrideActions.getFirst();
        } else {
            actionChoice = prepareOverrideActionChoice();
            actionChoice.setCallbackAction(callbackAction);
            Game.getCurrentGame().getActionQueue().addAction(actionChoice);

            int chosenIndex = actionChoice.getDataTable().get();

            // -1 means the player skipped. The original action is reset and queued again, unless
            // the first override is tied to an ABILITY event, and false is returned.
            if (chosenIndex == -1) {
                if (overrideActions.getFirst().getActionEvent() != GameConst.GameEventId.ABILITY) {
                    sourceAction.reset();
                    Game.getCurrentGame().getActionQueue().addAction(sourceAction);
                }
                return false;
            } else {
                currentOverrideAction = overrideActions.get(chosenIndex);
            }
        }

        OverrideActionList list = currentOverrideAction.prepareOverrideActionList(this);
        OverrideExecResult execResult = execThreadedOverrideActionList(list, callbackAction);

        if (execResult != OverrideExecResult.SUCCESS) {
            // With DONT_BLOCK the original action is queued again, and the check below returns
            // false, so both the override and the original take effect.
            if (execResult == OverrideExecResult.DONT_BLOCK) {
                if (currentOverrideAction.getActionEvent() != GameConst.GameEventId.ABILITY) {
                    sourceAction.reset();
                    Game.getCurrentGame().getActionQueue().addAction(sourceAction);
                }
            } else if (execResult == OverrideExecResult.INTERRUPTED_BLOCKED) {
                // The blocking result's fallback is queued as non-overridable with the shared
                // callback. The card index it yields is added to the original action's data table,
                // as though the original action had produced it.
                OverrideResult blockedResult = previousBlockedOverrideResult;
                GameAction<?> action = blockedResult.blockedOverrideFallbackAction;
                action.setAsNonOverridableAction();
                action.setCallbackAction(callbackAction);
                Game.getCurrentGame().getActionQueue().addAction(action);

                if (sourceAction.getLogEvent() != null) {
                    FX.run(() -> sourceAction.getLogEvent().disable(currentOverrideAction.getSourceAbilityRC()));
                }

                ((DataTable) sourceAction.getDataTable()).add((CardIndex) action.getDataTable().get());
                return true;
            } else {
                // A plain interruption retries once with another mandatory override. If that also
                // fails, or no such override exists, the original action is reset and queued
                // again.
                OverrideAction overrideFallback = switchToFallbackAction();

                if (overrideFallback != null) {
                    currentOverrideAction = overrideFallback;
                    list = currentOverrideAction.prepareOverrideActionList(this);
                    execResult = execThreadedOverrideActionList(list, callbackAction);
                }
                if (execResult != OverrideExecResult.SUCCESS) {
                    if (currentOverrideAction.getActionEvent() != GameConst.GameEventId.ABILITY) {
                        sourceAction.reset();
                        Game.getCurrentGame().getActionQueue().addAction(sourceAction);
                    }
                }
            }
            if (execResult != OverrideExecResult.SUCCESS) {
                return false;
            }
        }

        if (sourceAction.getLogEvent() != null) {
            FX.run(() -> sourceAction.getLogEvent().disable(currentOverrideAction.getSourceAbilityRC()));
        }

        // When the replaced event is DAMAGE or CRUSH, the owner's life cloth zone flashes green on
        // the JavaFX thread.
        if (currentOverrideAction.getSourceEvent().getId() == GameConst.GameEventId.DAMAGE
                || currentOverrideAction.getSourceEvent().getId() == GameConst.GameEventId.CRUSH) {
            Platform.runLater(() -> UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(roleOwner)
                    .getLifeClothZone().flashZoneMesh(Color.GREEN));
        }

        // The overridden callback and the resolution of waiting effects are deferred until the
        // rule processor reports that processing has finished.
        Game.getCurrentGame().getGameRules().getRuleProcessor().setOnRuleProcessingFinished(()-> {
            sourceAction.callOnActionOverridden();
            Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
        });

        return true;
    }

    @SuppressWarnings("RedundantIfStatement")
    private OverrideExecResult execThreadedOverrideActionList(OverrideActionList list, CallbackGameAction callbackAction) {
        for (int i = 0; i < list.getTotalActions(); i++) {
            GameAction<?> action = list.getAction(i, 0);
            action.setSourceAbility(list.shouldPreserveSources() ? list.getSourceEvent().getSourceAbility() :
                    currentOverrideAction.getSourceAbilityRC());
            action.setSourceCardIndex(list.shouldPreserveSources() ? list.getSourceEvent().getSourceCardIndex() :
                    currentOverrideAction.getSourceAbilityRC().getSourceCardIndex());
            action.setSourceCost(list.getSourceEvent().getSourceCost());
            action.setCallbackAction(callbackAction);
            Game.getCurrentGame().getActionQueue().addAction(action);

            // A blocked action stops the list only when its blocking result has a fallback action.
            // Otherwise the loop goes on to the success check.
            if (action.isBlocked()) {
                previousBlockedOverrideResult = action.getSourceOverrideResult();

                if (previousBlockedOverrideResult.blockedOverrideFallbackAction != null) {
                    return OverrideExecResult.INTERRUPTED_BLOCKED;
                }
            }
            if (!action.isNonMandatoryAction()) {
                if (!action.isSuccessful()) {
                    return OverrideExecResult.INTERRUPTED;
                }
            }
        }

        // When sources are preserved, a card index produced by the first action is passed on to
        // the original action's data table.
        if (list.shouldPreserveSources() && list.getAction(0) != null &&
                list.getAction(0).getDataTable().get() instanceof CardIndex cardIndex) {
            ((DataTable) sourceAction.getDataTable()).add(cardIndex);
        }

        // Flag bit 2 lets the original action run after the override
        return (currentOverrideAction.getOverrideFlags() & 2) == 0 ?
                OverrideExecResult.SUCCESS : OverrideExecResult.DONT_BLOCK;
    }
}
