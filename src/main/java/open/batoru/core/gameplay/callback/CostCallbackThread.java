package open.batoru.core.gameplay.callback;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.actions.ActionManualChoice;
import open.batoru.core.gameplay.actions.ActionManualChoiceCost;
import open.batoru.core.gameplay.actions.ActionManualChoiceMode;
import open.batoru.core.gameplay.actions.ActionPayCost;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceMode;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.ARTSAbility;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.ModalAbility;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

public class CostCallbackThread extends CallbackThread {
    private final AbilityCostList costList;
    private final GameEvent sourceEvent;

    public CostCallbackThread(ActionPayCost sourceAction, AbilityCostList costList, GameEvent sourceEvent) {
        super(sourceAction);
        this.costList = costList;
        this.sourceEvent = sourceEvent;
    }

    @Override
    public void run() {
        Ability ability = getSourceAction().getSourceAbility();

        // Extra costs and the ability activation only apply when a source event is given
        if (sourceEvent != null) {
            if (ability instanceof CheckZoneAbility checkZoneAbility) {
                // Pay and apply reduction cost, before paying Ability Cost
                payReductionCost(checkZoneAbility);
                // Pay and apply bet
                payBetCost(checkZoneAbility);
                // We need to have reduction cost set, only after this, we pay any additional alternative costs
                payAdditionalCost(checkZoneAbility);
            }
            if (ability instanceof ARTSAbility artsAbility) {
                payEncoreCost(artsAbility);
            }
            if (ability instanceof ModalAbility modalAbility) {
                chooseEffectModes(modalAbility);
            }
        }
        // Pay the main cost list only when it has some cost in it
        if (costList != null && !costList.getDataArray().isEmpty()) {
            costList.payAll();
        }

        AbilityCost.setCallbackAction(null);
        if (sourceEvent != null) {
            ability.setLastCostCallbackAction(null);
            Game.getCurrentGame().getActionQueue().addAction(new ActionEffectActivateResolve(ability, sourceEvent));
        }
        ActionPayCost.resetIsPayingCostsState();
        getSourceAction().resumeHaltedCallback();
    }

    private void payReductionCost(CheckZoneAbility ability) {
        AbilityCostList reductionPayCostList = ability.getReductionPayCostList();

        if (reductionPayCostList == null) {
            return;
        }

        boolean mustPayReductionCost;

        if (ability.getReductionForcedPaymentMinCount() == 0) {
            GameAction<Integer> action;

            // Always ask the user, even if the cost cannot be paid; the options are locked in that case
            if (PlayerControl.isChoosingPlayer(ability.getSourceCardIndex().getCurrentOwnerSafe())) {
                ActionManualChoice manualAction = new ActionManualChoice(ability, LanguageParser.getString(
                        !ability.isBetReductionCost() ? "UI_GAME_WINDOW_PAY_TITLE_REDUCTION" :
                                "UI_GAME_WINDOW_PAY_TITLE_BET"));
                if (!reductionPayCostList.canBePaid()) {
                    manualAction.lockOptions();
                }
                action = manualAction;
            } else {
                action = new ActionPlayerChoiceInteger();
            }

            action.treatAsMidEffAction();
            action.setCallbackAction(getSourceAction());
            Game.getCurrentGame().getActionQueue().addAction(action);
            mustPayReductionCost = action.getDataTable().get() == 1;
        } else {
            mustPayReductionCost = true;
        }

        if (mustPayReductionCost) {
            Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                    .setEffectChosenOption(ability, LanguageParser.getString(
                            !ability.isBetReductionCost() ? "UI_GAME_SIDEBAR_CHOICE_COST_REDUCTION" :
                                    "UI_GAME_SIDEBAR_CHOICE_COST_BET")));

            reductionPayCostList.payAll();

            if (ability.isBetReductionCost()) {
                ability.setHasUsedBet();
            }
            // The first reduction cost tells how many times it was paid
            int numPaid = reductionPayCostList.getDataArray().getFirst().getPaidNumWithResult();

            if (numPaid > 0) {
                String reducedEnerCostString = ability.getReductionEnerCostString()
                        .repeat(ability.getReductionCostModifierMode() == CostModifier.ModifierMode.REDUCE
                                ? numPaid : 1);
                CostModifier costModifier = new CostModifier(() ->
                        new EnerCost(reducedEnerCostString), ability.getReductionCostModifierMode());
                ability.setReductionCostModifier(costModifier);
            }
        }
    }

    private void payAdditionalCost(CheckZoneAbility ability) {
        if (ability.getAdditionalCostLists().isEmpty()) {
            return;
        }

        List<AbilityCostList> dataCostListsPayable = new ArrayList<>();

        for (AbilityCostList costListAdditional : ability.getAdditionalCostLists()) {
            // Only the first cost of each additional cost list is checked together with the main costs
            AbilityCost costAdditional = costListAdditional.getDataArray().getFirst();
            costList.getDataArray().add(costAdditional);
            boolean canBePaidCombined = costList.canBePaid();
            costList.getDataArray().remove(costAdditional);

            if (canBePaidCombined) {
                dataCostListsPayable.add(costListAdditional);
            }
        }

        if (dataCostListsPayable.isEmpty()) {
            return;
        }

        GameAction<Integer> action;

        if (PlayerControl.isChoosingPlayer(ability.getSourceCardIndex().getCurrentOwnerSafe())) {
            action = new ActionManualChoice(ability, LanguageParser.getString("UI_GAME_WINDOW_PAY_TITLE_ADDITIONAL"));
        } else {
            action = new ActionPlayerChoiceInteger();
        }

        action.treatAsMidEffAction();
        action.setCallbackAction(getSourceAction());
        Game.getCurrentGame().getActionQueue().addAction(action);

        if (action.getDataTable().get() == 1) {
            AbilityCostList costListChosen;

            if (dataCostListsPayable.size() == 1) {
                costListChosen = dataCostListsPayable.getFirst();
            } else {
                if (PlayerControl.isChoosingPlayer(ability.getSourceCardIndex().getCurrentOwnerSafe())) {
                    action = new ActionManualChoiceCost(dataCostListsPayable, true);
                } else {
                    action = new ActionPlayerChoiceInteger();
                }

                action.treatAsMidEffAction();
                action.setCallbackAction(getSourceAction());
                Game.getCurrentGame().getActionQueue().addAction(action);

                if (!ActionPayCost.isCostActionSuccessful(action)) {
                    return;
                }

                costListChosen = dataCostListsPayable.get(action.getDataTable().get());
            }

            Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                    .setEffectChosenOption(ability, LanguageParser.getString(
                            "UI_GAME_SIDEBAR_CHOICE_COST_ADDITIONAL")));

            costListChosen.payAll();
            ability.setHasPaidAdditionalCost();
        }
    }

    private void payBetCost(CheckZoneAbility ability) {
        if (ability.isBetReductionCost() || ability.getBetCostLists().isEmpty()) {
            return;
        }

        AbilityCostList costListBet = ability.getBetCostLists().getFirst();

        if (!costListBet.canBePaid()) {
            return;
        }

        GameAction<Integer> action;

        if (PlayerControl.isChoosingPlayer(ability.getSourceCardIndex().getCurrentOwnerSafe())) {
            action = new ActionManualChoice(ability, LanguageParser.getString("UI_GAME_WINDOW_PAY_TITLE_BET"));
        } else {
            action = new ActionPlayerChoiceInteger();
        }

        action.treatAsMidEffAction();
        action.setCallbackAction(getSourceAction());
        Game.getCurrentGame().getActionQueue().addAction(action);

        if (action.getDataTable().get() == 1) {
            Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                    .setEffectChosenOption(ability, LanguageParser.getString("UI_GAME_SIDEBAR_CHOICE_COST_BET")));
            costListBet.payAll();
            ability.setHasUsedBet();
            ability.updateDynamicCost();
        }
    }

    private void payEncoreCost(ARTSAbility ability) {
        if (ability.getEncoreCostLists().isEmpty()) {
            return;
        }

        AbilityCostList costListEncore = ability.getEncoreCostLists().getFirst();

        if (!costListEncore.canBePaid()) {
            return;
        }

        GameAction<Integer> action;

        if (PlayerControl.isChoosingPlayer(ability.getSourceCardIndex().getCurrentOwnerSafe())) {
            action = new ActionManualChoice(ability, LanguageParser.getString("UI_GAME_WINDOW_PAY_TITLE_ENCORE"));
        } else {
            action = new ActionPlayerChoiceInteger();
        }

        action.treatAsMidEffAction();
        action.setCallbackAction(getSourceAction());
        Game.getCurrentGame().getActionQueue().addAction(action);

        if (action.getDataTable().get() == 1) {
            Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                    .setEffectChosenOption(ability, LanguageParser.getString("UI_GAME_SIDEBAR_CHOICE_COST_ENCORE")));
            costListEncore.payAll();
            ability.setHasUsedEncore();
        }
    }

    private void chooseEffectModes(ModalAbility ability) {
        if (ability.getModeChoiceMinPicks() == null) {
            return;
        }

        TargetFilter.setDefaultSources(ability.getSourceCardIndex(), ability);
        ability.callOnModesChosenPre();

        final GameAction<Integer> action;
        boolean isChoosingPlayer = PlayerControl.isChoosingPlayer(ability.getSourceCardIndex().getCurrentOwnerSafe());

        if (isChoosingPlayer) {
            action = new ActionManualChoiceMode(ability, costList);
        } else {
            action = new ActionPlayerChoiceMode(ability);
        }

        action.treatAsMidEffAction();
        action.setCallbackAction(getSourceAction());
        Game.getCurrentGame().getActionQueue().addAction(action);

        int modes = action.getDataTable().get();
        ability.setChosenModes(modes);

        if (!isChoosingPlayer || Game.getCurrentGame().getFakeReceiver() != null) {
            ability.updateModeChoiceCost(Integer.bitCount(modes));
        }

        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenModes(ability, ability.getChosenModes(), ability.getModalChoiceRepeatTracker()));
    }
}
