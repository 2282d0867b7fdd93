/*
 * Pays, on a callback thread, the costs of an ability before its effect is used, then resumes the
 * halted ActionPayCost that started it. Given a source event, run first offers the optional costs,
 * in a fixed order: reduction, bet and additional costs for check zone abilities, encore for ARTS
 * abilities, and the mode choice for modal abilities. The main cost list is paid next. After that,
 * a spell may be answered by the opponent, and an ActionEffectActivateResolve is queued. Each
 * choice is queued as a mid-effect action and its result is read once addAction returns, so the
 * steps happen strictly one after another.
 */
package open.batoru.core.gameplay.callback;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.actions.ActionManualChoice;
import open.batoru.core.gameplay.actions.ActionManualChoiceCost;
import open.batoru.core.gameplay.actions.ActionManualChoiceCutIn;
import open.batoru.core.gameplay.actions.ActionManualChoiceMode;
import open.batoru.core.gameplay.actions.ActionPayCost;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceMode;
import open.batoru.core.gameplay.actions.ActionPutInCheckZone;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ability.ARTSAbility;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.ModalAbility;
import open.batoru.data.ability.SpellAbility;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

public class CostCallbackThread extends CallbackThread {
    /**
     * Main costs of the ability, which may be null. It is also used by payAdditionalCost for the
     * combined check and passed to the manual mode choice.
     */
    private final AbilityCostList costList;
    /**
     * Event that used the ability. When it is null, only the main costs are paid, with no extra
     * cost choices and no effect resolution.
     */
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

        // The shared cost callback and the paying state are cleared whether or not any cost was
        // paid. resumeHaltedCallback comes last, so the waiting action continues only after the
        // effect resolution has been queued.
        AbilityCost.setCallbackAction(null);
        if (sourceEvent != null) {
            ability.setLastCostCallbackAction(null);
            // The cut-in response happens after the spell's costs are paid and before its
            // resolution is queued, so a response is used first.
            if (ability instanceof SpellAbility) {
                respondToSpell(ability);
            }
            Game.getCurrentGame().getActionQueue().addAction(new ActionEffectActivateResolve(ability, sourceEvent));
        }
        ActionPayCost.resetIsPayingCostsState();
        getSourceAction().resumeHaltedCallback();
    }

    /**
     * The opponent of the player using a spell may respond to it (its sidebar entry waits meanwhile): they play a card
     * of their LRIG deck usable at spell cut-in timing, which is used (its costs paid, its effect resolved) before the
     * spell resolves.
     */
    private void respondToSpell(Ability spell) {
        // The responder is the opponent of the spell card's current owner.
        Game.GamePlayerRole role = Game.GamePlayerRole.getOpponentRole(spell.getSourceCardIndex().getCurrentOwnerSafe());
        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar().setEffectAsWaitingCutInResponse(spell, true));
        try {
            GameAction<Integer> answer = PlayerControl.isChoosingPlayer(role) ? new ActionManualChoiceCutIn(spell) : new ActionPlayerChoiceInteger();
            answer.treatAsMidEffAction();
            Game.getCurrentGame().getActionQueue().addAction(answer);
            // Only an answer equal to 1 means the opponent responds. Any other value, including
            // null, ends the response.
            if (!Integer.valueOf(1).equals(answer.getDataTable().get())) {
                return;
            }
            // The opponent picks a move limited to spell cut-in timing. A null move, or any kind
            // other than PLAY, means no card is used.
            PlayerControl.MoveAction move = new PlayerControl.MoveAction(role, PlayerControl.MoveKind.NEXT, PlayerControl.MoveKind.PLAY).atSpellCutIn();
            Game.getCurrentGame().getActionQueue().addAction(move);
            PlayerControl.Move chosen = move.getDataTable().get();
            CardIndex cardIndex = chosen != null && chosen.kind() == PlayerControl.MoveKind.PLAY ? chosen.getCardIndex() : null;
            if (cardIndex == null) {
                return;
            }
            // The card must be put in the check zone first. If that fails, nothing is paid.
            ActionPutInCheckZone put = new ActionPutInCheckZone(cardIndex);
            Game.getCurrentGame().getActionQueue().addAction(put);
            if (!put.isSuccessful()) {
                return;
            }
            // Only the first check zone ability of the card is used. Its dynamic cost is
            // refreshed, and its first cost list, if any, is bound to that ability and to the
            // responding player. An ActionPayCost with a USE_ARTS event is then queued; with no
            // cost list it is queued with null.
            cardIndex.getIndexedInstance().getAbilityList().stream().filter(CheckZoneAbility.class::isInstance).findFirst().ifPresent(arts -> {
                ((CheckZoneAbility) arts).updateDynamicCost();
                AbilityCostList costListArts = arts.getCostLists().isEmpty() ? null : arts.getCostLists().getFirst();
                if (costListArts != null) {
                    costListArts.setSourceAbility(arts);
                    costListArts.setPayerRole(role);
                }
                ActionPayCost pay = new ActionPayCost(costListArts, new GameEvent(GameConst.GameEventId.USE_ARTS, cardIndex, cardIndex, null, null));
                pay.setSourceAbility(arts);
                Game.getCurrentGame().getActionQueue().addAction(pay);
            });
        } finally {
            Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar().setEffectAsWaitingCutInResponse(spell, false));
        }
    }

    /**
     * With a minimum forced payment count of 0 the player chooses whether to pay; any other count
     * forces payment. After paying, the paid count of the first reduction cost sets a cost
     * modifier. In REDUCE mode the reduction ener string is repeated once per payment; in any
     * other mode it is used once. Example: REDUCE mode, a one-symbol string and numPaid 3 give
     * that symbol three times. The modifier builds a new EnerCost from the string each time it is
     * asked.
     */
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
            // An answer of 1 means pay; any other number declines.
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

            // A paid count of 0 leaves the ability's reduction cost modifier unchanged.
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

    /**
     * Offers at most one additional cost list. A list qualifies only if its first cost can be paid
     * together with the main costs. That cost is added to the main list just for the canBePaid
     * check and removed right after. The player first says whether to pay, then picks among the
     * qualifying lists when there is more than one. A failed pick pays nothing.
     */
    private void payAdditionalCost(CheckZoneAbility ability) {
        if (ability.getAdditionalCostLists().isEmpty()) {
            return;
        }

        List<AbilityCostList> dataCostListsPayable = new ArrayList<>();
        // An ability without a main cost list checks each additional cost alone
        AbilityCostList costListMain = costList != null ? costList : new AbilityCostList();

        for (AbilityCostList costListAdditional : ability.getAdditionalCostLists()) {
            // Only the first cost of each additional cost list is checked together with the main costs
            AbilityCost costAdditional = costListAdditional.getDataArray().getFirst();
            costListMain.getDataArray().add(costAdditional);
            boolean canBePaidCombined = costListMain.canBePaid();
            costListMain.getDataArray().remove(costAdditional);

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

                // The picked value indexes dataCostListsPayable, not the ability's full list of
                // additional cost lists.
                costListChosen = dataCostListsPayable.get(action.getDataTable().get());
            }

            Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                    .setEffectChosenOption(ability, LanguageParser.getString(
                            "UI_GAME_SIDEBAR_CHOICE_COST_ADDITIONAL")));

            costListChosen.payAll();
            // The ability is marked as having paid an additional cost only after payAll, and only
            // on this path.
            ability.setHasPaidAdditionalCost();
        }
    }

    /**
     * Skipped when the bet is the reduction cost, since payReductionCost already offered it, or
     * when there are no bet lists. Only the first bet list is offered, and only if it can be paid.
     * Paying it marks the bet used and refreshes the dynamic cost, so the main costs paid later
     * reflect the bet.
     */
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

    /**
     * Offers only the first encore cost list, and only when it can be paid. An answer of 1 pays it
     * and marks encore used.
     */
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

    /**
     * Abilities without a minimum pick count have no mode choice. Default target sources are set
     * and the pre-choice hook runs before the choice is queued, so both are in place while modes
     * are picked. The result is stored as a bit mask of chosen modes, and the sidebar shows it
     * together with the repeat tracker.
     */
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

        // For automatic choices, or when a fake receiver is set, the mode cost is updated from the
        // number of set bits. For example, mask 5 (binary 101) counts as 2 modes.
        if (!isChoosingPlayer || Game.getCurrentGame().getFakeReceiver() != null) {
            ability.updateModeChoiceCost(Integer.bitCount(modes));
        }

        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenModes(ability, ability.getChosenModes(), ability.getModalChoiceRepeatTracker()));
    }
}
