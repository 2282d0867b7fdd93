package open.batoru.data.ability;
import static java.lang.Math.min;
import static open.batoru.core.gameplay.GameConst.CardLocation.DECK_LRIG;
import static open.batoru.core.gameplay.GameConst.CardLocation.TRASH;
import static open.batoru.core.gameplay.GameConst.CardLocation.TRASH_LRIG;
import static open.batoru.core.gameplay.pickers.TargetFilter.TargetHint.DISCARD;
import static open.batoru.core.gameplay.pickers.TargetFilter.TargetHint.GENERIC;
import static open.batoru.core.gameplay.pickers.TargetFilter.TargetHint.ZONE;
import static open.batoru.data.ability.AbilityConst.ChoiceLogic.DEFAULT;
import static open.batoru.game.FieldData.getZoneByLocation;

import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.GameConst.CardUnderType;
import open.batoru.core.gameplay.actions.ActionAttach;
import open.batoru.core.gameplay.actions.ActionBanish;
import open.batoru.core.gameplay.actions.ActionDiscard;
import open.batoru.core.gameplay.actions.ActionDraw;
import open.batoru.core.gameplay.actions.ActionExclude;
import open.batoru.core.gameplay.actions.ActionManualChoiceCost;
import open.batoru.core.gameplay.actions.ActionManualDiscard;
import open.batoru.core.gameplay.actions.ActionManualSearchDeck;
import open.batoru.core.gameplay.actions.ActionManualTargetCard;
import open.batoru.core.gameplay.actions.ActionManualTargetZone;
import open.batoru.core.gameplay.actions.ActionPayCost;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceZone;
import open.batoru.core.gameplay.actions.ActionPutOnZone;
import open.batoru.core.gameplay.actions.ActionTrash;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.DataTable;
import open.batoru.data.ability.AbilityConst.ChoiceLogic;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.game.FieldZone;
import open.batoru.game.GameField;

public abstract class CardAbilities implements Disposable {

	private CardIndex cardIndex;


	/**
	 * Adds the action to select target cards to the ability. The card owner will choose.
	 * |==> Skippable.
	 * @param minPicks Min amount of target.
	 * @param maxPicks Max amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of CardIndex contains the picked card.
	 */
	public final DataTable<CardIndex> playerTargetCard(int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<CardIndex> condition) {
		return playerTargetCard(getOwner(), minPicks, maxPicks, DEFAULT, filter, condition);
	}

	/**
	 * Adds the action to select 1 target card to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the picked card.
	 */
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, TargetFilter filter) {
		return playerTargetCard(rolePlayer, 1, 1, DEFAULT, filter, null);
	}

	/**
	 * Adds the action to select <b>minPicks</b> target cards to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks Amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the picked cards.
	 */
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, int minPicks, TargetFilter filter) {
		return playerTargetCard(rolePlayer, minPicks, minPicks, DEFAULT, filter, null);
	}

	/**
	 * Adds the action to select target cards to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks Min amount of target.
	 * @param maxPicks Max amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the picked cards.
	 */
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, TargetFilter filter) {
		return playerTargetCard(rolePlayer, minPicks, maxPicks, DEFAULT, filter, null);
	}

	/**
	 * Adds the action to select target cards to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks How many targets must be chosen.
	 * @param maxPicks How many targets can be chosen.
	 * @param choiceLogic The type of order selection logic.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the picked cards.
	 */
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter) {
		return playerTargetCard(rolePlayer, minPicks, maxPicks, choiceLogic, filter, null);
	}

	/**
	 * Adds the action to select target cards to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks How many targets must be chosen.
	 * @param maxPicks How many targets can be chosen.
	 * @param choiceLogic The type of order selection logic.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of CardIndex contains the picked cards.
	 */
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter, ConditionHandler<CardIndex> condition) {
		return playerTargetCard(rolePlayer, minPicks, maxPicks, choiceLogic, filter, condition, true);
	}

	/**
	 * Adds the action to select target cards to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks How many targets must be chosen.
	 * @param maxPicks How many targets can be chosen.
	 * @param choiceLogic The type of order selection logic.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @param isTargeted If the choice must be determined as targeting or not.
	 * @return DataTable of CardIndex contains the picked cards.
	 */
	@SuppressWarnings("unchecked")
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter, ConditionHandler<CardIndex> condition, boolean isTargeted) {
		filter.setAsTargeted(isTargeted);
		filter.setSourceAbility(getAbility());
		filter.setTargetRole(rolePlayer);
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		GameAction<CardIndex> action;
		if (PlayerControl.isChoosingPlayer(rolePlayer)) {
			if ((filter.getHintLocationsData().contains(TRASH) || filter.getHintLocationsData().contains(TRASH_LRIG) || filter.getHintLocationsData().contains(DECK_LRIG))) {
				// Trash and Lrig deck targets are picked through the deck search
				CardLocation location;
				if (filter.getHintLocationsData().contains(TRASH))
					location = TRASH;
				else if (filter.getHintLocationsData().contains(TRASH_LRIG))
					location = TRASH_LRIG;
				else if (filter.getHintLocationsData().contains(DECK_LRIG))
					location = DECK_LRIG;
				else
					throw new IllegalArgumentException(); // Should NEVER happen
				action = new ActionManualSearchDeck(minPicks, maxPicks, filter, condition, rolePlayer, location);
			}
			else action = new ActionManualTargetCard(minPicks, maxPicks, filter, condition, choiceLogic);
		} else
			action = new ActionPlayerChoiceCard(filter);
		addAction(action);

		return (DataTable<CardIndex>) action.getDataTable();
	}


	/**
	 * Adds the action to select 1 target zone to the ability. The card owner will choose.
	 * |==> Skippable.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of FieldZone contains the picked zone.
	 */
	public final DataTable<FieldZone> playerTargetZone(TargetFilter filter) {
		return playerTargetZone(1, 1, filter, null);
	}

	/**
	 * Adds the action to select <b>minPicks</b> target zones to the ability. The card owner will choose.
	 * |==> Skippable.
	 * @param minPicks Amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(int minPicks, TargetFilter filter) {
		return playerTargetZone(minPicks, minPicks, filter, null);
	}

	/**
	 * Adds the action to select <b>minPicks</b> target zones to the ability. The card owner will choose.
	 * |==> Skippable.
	 * @param minPicks Amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(int minPicks, TargetFilter filter, ConditionHandler<FieldZone> condition) {
		return playerTargetZone(minPicks, minPicks, filter, condition);
	}

	/**
	 * Adds the action to select target zones to the ability. The card owner will choose.
	 * |==> Skippable.
	 * @param minPicks Min amount of target.
	 * @param maxPicks Max amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(int minPicks, int maxPicks, TargetFilter filter) {
		return playerTargetZone(minPicks, maxPicks, filter, null);
	}

	/**
	 * Adds the action to select target zones to the ability. The card owner will choose.
	 * |==> Skippable.
	 * @param minPicks Min amount of target.
	 * @param maxPicks Max amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<FieldZone> condition) {
		return playerTargetZone(getOwner(), minPicks, maxPicks, filter, condition);
	}

	/**
	 * Adds the action to select 1 target zone to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of FieldZone contains the picked zone.
	 */
	public final DataTable<FieldZone> playerTargetZone(Game.GamePlayerRole rolePlayer, TargetFilter filter) {
		return playerTargetZone(rolePlayer, 1, 1, filter, null);
	}

	/**
	 * Adds the action to select <b>minPicks</b> target zones to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks Amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(Game.GamePlayerRole rolePlayer, int minPicks, TargetFilter filter) {
		return playerTargetZone(rolePlayer, minPicks, minPicks, filter, null);
	}

	/**
	 * Adds the action to select target zones to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks Min amount of target.
	 * @param maxPicks Max amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, TargetFilter filter) {
		return playerTargetZone(rolePlayer, minPicks, maxPicks, filter, null);
	}

	/**
	 * Adds the action to select target zones to the ability. The <b>rolePlayer</b> will choose.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will make the choice.
	 * @param minPicks Min amount of target.
	 * @param maxPicks Max amount of target.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of FieldZone contains the picked zones.
	 */
	public final DataTable<FieldZone> playerTargetZone(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<FieldZone> condition) {
		if (filter.getHintTargetType() == GENERIC)
			filter.setTargetHint(ZONE);
		filter.setSourceAbility(getAbility());
		filter.setTargetRole(rolePlayer);
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		final GameAction<FieldZone> action;
		if (PlayerControl.isChoosingPlayer(rolePlayer))
			action = new ActionManualTargetZone(minPicks, maxPicks, filter, condition);
		else
			action = new ActionPlayerChoiceZone(filter);
		addAction(action);

		return action.getDataTable();
	}


	/**
	 * Adds the action to pay a cost to the ability. The owner of the ability as the payer.
	 * |==> Skippable.
	 * @param costList Costs to pay. CANNOT be empty.<br>
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if the cost was paid successfully.
	 */
	public final boolean pay(AbilityCost... costList) {
		return pay(getOwner(), costList);
	}

	/**
	 * Adds the action to pay a cost to the ability. The <b>rolePlayer</b> as the payer.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param costList Costs to pay. CANNOT be empty.<br>
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if the cost was paid successfully.
	 */
	public final boolean pay(Game.GamePlayerRole rolePlayer, AbilityCost... costList) {
		return pay(rolePlayer, false, costList);
	}

	/**
	 * Adds the action to pay a mandatory cost to the ability. The <b>rolePlayer</b> as the payer.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param costList Costs to pay. CANNOT be empty.<br>
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if the cost was paid successfully.
	 */
	public final boolean payMandatory(Game.GamePlayerRole rolePlayer, AbilityCost... costList) {
		return pay(rolePlayer, true, costList);
	}

	/**
	 * Adds the action to pay a (optional or not) cost to the ability. The <b>rolePlayer</b> as the payer.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param isMandatory True if the cost is mandatory.
	 * @param costList Costs to pay. CANNOT be empty.<br>
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if the cost was paid successfully.
	 */
	private boolean pay(Game.GamePlayerRole rolePlayer, boolean isMandatory, AbilityCost... costList) {
		AbilityCostList[] costArray = new AbilityCostList[costList.length];
		for (int i = 0; i < costList.length; i++)
			costArray[i] = new AbilityCostList(costList[i]);

		return pay(rolePlayer, isMandatory, costArray);
	}


	/**
	 * Adds the action to pay one of the costs to the ability. The owner of the ability as the payer.
	 * |==> Skippable.
	 * @param costList Costs to pay. CANNOT be empty.
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if a cost was paid successfully. False if no cost was paid or none available.
	 */
	public final boolean pay(AbilityCostList... costList) {
		return pay(getOwner(), costList);
	}

	/**
	 * Adds the action to pay one of the costs to the ability. The <b>rolePlayer</b> as the payer.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param costList Costs to pay. CANNOT be empty.<br>
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if a cost was paid successfully. False if no cost was paid or none available.
	 */
	public final boolean pay(Game.GamePlayerRole rolePlayer, AbilityCostList... costList) {
		return pay(rolePlayer, false, costList);
	}

	/**
	 * Adds the action to pay one of the costs to the ability as mandatory. The <b>rolePlayer</b> as the payer.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param costList Costs to pay. CANNOT be empty.
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if a cost was paid successfully. False if no cost was paid or none available.
	 */
	public final boolean payMandatory(Game.GamePlayerRole rolePlayer, AbilityCostList... costList) {
		return pay(rolePlayer, true, costList);
	}

	/**
	 * Adds the action to pay one of the costs to the ability. The <b>rolePlayer</b> as the payer.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param isMandatory True if the cost is mandatory.
	 * @param costList Costs to pay. CANNOT be empty.
	 * Only one of the costs will be paid (if more than 1 costs).
	 * @return True if a cost was paid successfully. False if no cost was paid or none available.
	 */
	private boolean pay(Game.GamePlayerRole rolePlayer, boolean isMandatory, AbilityCostList... costList) {
		if (costList.length == 0)
			return false;
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		for (AbilityCostList costs : costList) {
			costs.treatAsEffect();
			costs.setSourceAbility(getAbility());
			costs.setPayerRole(rolePlayer);
		}

		final GameAction<Integer> action;
		if (PlayerControl.isChoosingPlayer(rolePlayer))
			action = new ActionManualChoiceCost(Arrays.asList(costList), isMandatory).forceDisableSkip(isMandatory);
		else
			action = new ActionPlayerChoiceInteger();
		addAction(action);

		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
		if (ActionPayCost.isCostActionSuccessful(action)) {
			final AbilityCostList costList2 = costList[action.getDataTable().get()];
			addAction(new ActionPayCost(costList2));
			return costList2.isPaid();
		} else
			return false;
	}


	/**
	 * Adds a mandatory cost to pay to the ability. The owner of the ability as the payer.
	 * @param cost Cost to pay. CANNOT be empty.
	 * @return True if the cost was paid successfully.
	 */
	public final boolean payAll(AbilityCost... cost) {
		return payAll(getOwner(), cost);
	}

	/**
	 * Adds a mandatory cost to pay to the ability. The <b>rolePlayer</b> as the payer.
	 * @param rolePlayer Role of the player who is paying the cost.
	 * @param cost Cost to pay. CANNOT be empty.
	 * @return True if the cost was paid successfully.
	 */
	public final boolean payAll(Game.GamePlayerRole rolePlayer, AbilityCost... cost) {
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		final AbilityCostList costList = new AbilityCostList(cost);
		costList.treatAsEffect();
		costList.setForcedMandatoryState(true);
		costList.setSourceAbility(getAbility());
		costList.setPayerRole(rolePlayer);

		final GameAction<Integer> action;
		if (PlayerControl.isChoosingPlayer(rolePlayer))
			action = new ActionManualChoiceCost(List.of(costList), true);
		else
			action = new ActionPlayerChoiceInteger();
		addAction(action);

		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
		if (ActionPayCost.isCostActionSuccessful(action)) {
			addAction(new ActionPayCost(costList));
			return costList.isPaid();
		} else
			return false;
	}


	/**
	 * Adds the action to pay an Ener cost to the ability. The owner of the ability as the payer.
	 * @param costString The Ener cost as a String.
	 * @return True if any part of the cost was paid.
	 */
	public final boolean payEner(String costString) {
		return payEner(getOwner(), costString);
	}

	/**
	 * Adds the action to pay an Ener cost to the ability. The <b>rolePlayer</b> as the payer.
	 * The action is only added if the cost can be paid.
	 * @param rolePlayer Role of the player who will pay the cost.
	 * @param costString The Ener cost as a String.
	 * @return True if any part of the cost was paid.
	 */
	public final boolean payEner(Game.GamePlayerRole rolePlayer, String costString) {
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		final AbilityCostList costList = new AbilityCostList(new EnerCost(costString));
		costList.treatAsEffect();
		costList.setSourceAbility(getAbility());
		costList.setPayerRole(rolePlayer);

		if (costList.canBePaid())
			addAction(new ActionPayCost(costList));

		return !costList.getPaidCostData().isEmpty();
	}


	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param picksNumber How many cards to discard.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int picksNumber) {
		return discard(getOwner(), picksNumber, picksNumber, DEFAULT, null, null);
	}

	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int minPicks, int maxPicks) {
		return discard(getOwner(), minPicks, maxPicks, DEFAULT, null, null);
	}

	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param choiceLogic The type of order selection logic.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int minPicks, int maxPicks, ChoiceLogic choiceLogic) {
		return discard(getOwner(), minPicks, maxPicks, choiceLogic, null, null);
	}

	/**
	 * Adds the action to discard cards. The <b>rolePlayer</b> will discard.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will discard the cards.
	 * @param picksNumber How many cards to discard.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(Game.GamePlayerRole rolePlayer, int picksNumber) {
		return discard(rolePlayer, picksNumber, picksNumber, DEFAULT, null, null);
	}

	/**
	 * Adds the action to discard cards. The <b>rolePlayer</b> will discard.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will discard the cards.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks) {
		return discard(rolePlayer, minPicks, maxPicks, DEFAULT, null, null);
	}

	/**
	 * Adds the action to discard cards. The <b>rolePlayer</b> will discard.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will discard the cards.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param choiceLogic The type of order selection logic.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic) {
		return discard(rolePlayer, minPicks, maxPicks, choiceLogic, null, null);
	}

	/**
	 * Adds the action to discard cards. The <b>rolePlayer</b> will discard.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will discard the cards.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, TargetFilter filter) {
		return discard(rolePlayer, minPicks, maxPicks, DEFAULT, filter, null);
	}


	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param picksNumber How many cards to discard.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int picksNumber, TargetFilter filter) {
		return discard(getOwner(), picksNumber, picksNumber, DEFAULT, filter, null);
	}

	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int minPicks, int maxPicks, TargetFilter filter) {
		return discard(getOwner(), minPicks, maxPicks, DEFAULT, filter, null);
	}

	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param choiceLogic The type of order selection logic.
	 * @param filter Filter to filter the possible targets.
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter) {
		return discard(getOwner(), minPicks, maxPicks, choiceLogic, filter, null);
	}

	/**
	 * Adds the action to discard cards. The owner of the ability will discard.
	 * |==> Skippable.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	public final DataTable<CardIndex> discard(int minPicks, int maxPicks, TargetFilter filter, ConditionHandler<CardIndex> condition) {
		return discard(getOwner(), minPicks, maxPicks, DEFAULT, filter, condition);
	}


	/**
	 * Adds the action to discard cards. The <b>rolePlayer</b> will discard.
	 * |==> Skippable.
	 * @param rolePlayer Role of the player who will discard the cards.
	 * @param minPicks Min amount of cards to discard.
	 * @param maxPicks Max amount of cards to discard.
	 * @param choiceLogic The type of order selection logic.
	 * @param filter Filter to filter the possible targets.
	 * @param condition Determines if the target can be chosen when the ability is about to be resolved. <br>
	 * (not necessarily at the moment of activation).
	 * @return DataTable of CardIndex contains the discarded cards.
	 */
	@SuppressWarnings("unchecked")
	public final DataTable<CardIndex> discard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter, ConditionHandler<CardIndex> condition) {
		if (filter != null) {
			filter.setSourceAbility(getAbility());
			filter = filter.fromHand();
			filter.setTargetHint(DISCARD);
		}
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		final GameAction<CardIndex> action;
		if (PlayerControl.isChoosingPlayer(rolePlayer))
			action = new ActionManualDiscard(minPicks, maxPicks, choiceLogic, filter, condition);
		else
			action = new ActionDiscard();
		addAction(action);

		return (DataTable<CardIndex>) action.getDataTable();
	}


	/**
	 * Adds the action to discard 1 card.
	 * @param sourceCard Card that will be discarded.
	 * @return DataTable of CardIndex.
	 */
	public final DataTable<CardIndex> discard(CardIndex sourceCard) {
		if (sourceCard == null)
			return new DataTable<>(null);

		ActionDiscard action = new ActionDiscard(sourceCard);
		addAction(action);
		return action.getDataTable();
	}

	/**
	 * Adds the action to discard cards.
	 * @param data Cards that will be discarded.
	 * @return DataTable of CardIndex list with discarded cards.
	 */
	public final DataTable<CardIndex> discard(DataTable<CardIndex> data) {
		if (data == null || data.isEmpty() || data.get() == null)
			return new DataTable<>(null);

		ActionDiscard action = new ActionDiscard(data);
		addAction(action);
		return action.getDataTable();
	}


	/**
	 * Adds the action to draw cards.
	 * @param cardsCount How many cards to draw.
	 * @return DataTable of CardIndex contains the drawn cards.
	 */
	public final DataTable<CardIndex> draw(int cardsCount) {
		return draw(getOwner(), cardsCount);
	}

	/**
	 * Adds the action to draw cards.
	 * @param rolePlayer Role of the player who will draw.
	 * @param cardsCount How many cards to draw.
	 * @return DataTable of CardIndex contains the drawn cards.
	 */
	public final DataTable<CardIndex> draw(Game.GamePlayerRole rolePlayer, int cardsCount) {
		if (cardsCount <= 0)
			return new DataTable<>(null);

		ActionDraw action = new ActionDraw();
		addAction(action);

		return action.getDataTable();
	}


	/**
	 * Adds the action to banish a source card.
	 * @param sourceCard CardIndex of a source card.
	 * @return True if the banish was successful.
	 */
	public final boolean banish(CardIndex sourceCard) {
		return addSingleCardAction(sourceCard, ActionBanish::new);
	}

	/**
	 * Adds the action to banish source cards.
	 * @param data DataTable with cards to banish.
	 * @return Total numbers of cards banished successfully.
	 */
	public final int banish(DataTable<CardIndex> data) {
		return addMultiCardAction(data, ActionBanish::new);
	}


	/**
	 * Adds the action to trash a source card.
	 * @param sourceCard CardIndex of a source card.
	 * @return True if the trash was successful.
	 */
	public final boolean trash(CardIndex sourceCard) {
		return addSingleCardAction(sourceCard, ActionTrash::new);
	}

	/**
	 * Adds the action to trash cards from a Zone.
	 * @param targetLocation Location of the Zone.
	 * @return DataTable of CardIndex with trashed cards.
	 */
	public final DataTable<CardIndex> trash(CardLocation targetLocation) {
		return trash(getOwner(), targetLocation);
	}

	/**
	 * Adds the action to trash cards from a Zone.
	 * @param rolePlayer Role of the player to apply the event to.
	 * @param targetLocation Location of the Zone.
	 * @return DataTable of CardIndex with trashed cards.
	 */
	public final DataTable<CardIndex> trash(Game.GamePlayerRole rolePlayer, CardLocation targetLocation) {
		final ActionTrash action = new ActionTrash();
		addAction(action);

		return action.getDataTable();
	}

	/**
	 * Adds the action to trash source cards.
	 * @param data Cards to trash.
	 * @return Total numbers of cards trashed successfully.
	 */
	public final int trash(DataTable<CardIndex> data) {
		return addMultiCardAction(data, ActionTrash::new);
	}

	/**
	 * Adds the action to trash cards from source zone.
	 * @param targetLocation Location of the Zone.
	 * @param numCards Number of cards to trash, limited to the cards in the zone.
	 * @return DataTable of CardIndex with all cards trashed.
	 */
	public final DataTable<CardIndex> trash(CardLocation targetLocation, int numCards) {
		if (numCards <= 0 || targetLocation == null)
			return new DataTable<>(null);

		final int numTopCards = getZoneByLocation(getOwner(), targetLocation).getTotalCards();
		if (numCards > numTopCards)
			numCards = numTopCards;

		ActionTrash action = null;
		DataTable<CardIndex> dataTable = new DataTable<>();
		for (int i = 0; i < numCards; ++i) {
			final ActionTrash prevAction = action;
			action = new ActionTrash();
			action.setAtOnce(prevAction, i, numCards);
			addAction(action);

			if (action.isSuccessful())
				dataTable.add(action.getDataTable().get());
		}

		if (dataTable.isEmpty())
			dataTable.add(null);
		return dataTable;
	}


	public final boolean exclude(CardIndex sourceCard) {
		return addSingleCardAction(sourceCard, ActionExclude::new);
	}

	public final int exclude(DataTable<CardIndex> data) {
		return addMultiCardAction(data, ActionExclude::new);
	}


	/**
	 * Adds the action to attach a source card to a target.
	 * @param targetCard Target to be attached to.
	 * @param sourceCard CardIndex to attach.
	 * @param underType How the card will be attached.
	 * @return True if the attach was successful.
	 */
	public final boolean attach(CardIndex targetCard, CardIndex sourceCard, CardUnderType underType) {
		return sourceCard != null && underType != null
				&& addSingleCardAction(targetCard, (dataTarget) -> new ActionAttach(targetCard, sourceCard, underType));
	}


	/**
	 * Adds the action to attach a source card (on the top of the zone) to a target.
	 * @param targetCard Target to be attached to.
	 * @param sourceLocation Location of zone.
	 * @param underType How the card will be attached.
	 * @return True if the attach was successful.
	 */
	public final boolean attach(CardIndex targetCard, CardLocation sourceLocation, CardUnderType underType) {
		return attach(targetCard, sourceLocation, underType, 1) != 0;
	}

	/**
	 * Adds the action to attach source cards (on the top of the zone) to a target.
	 * @param targetCard Target cards to be attached to.
	 * @param sourceLocation Location of zone.
	 * @param underType How the cards will be attached.
	 * @param numCards Number of cards to attach, limited to the cards in the zone.
	 * @return Total numbers of cards attached successfully.
	 */
	public final int attach(CardIndex targetCard, CardLocation sourceLocation, CardUnderType underType, int numCards) {
		if (targetCard == null || sourceLocation == null || numCards <= 0)
			return 0;

		final int numTopCards = getZoneByLocation(getOwner(), sourceLocation).getTotalCards();
		if (numCards > numTopCards)
			numCards = numTopCards;

		ActionAttach action = null;
		for (int i = 0; i < numCards; ++i) {
			final ActionAttach prevAction = action;
			action = new ActionAttach(targetCard, sourceLocation, underType);
			action.setAtOnce(prevAction, i, numCards);
			addAction(action);
		}

		// The zone may hold no cards, so no action was added
		return action == null ? 0 : action.getNumAtOnce();
	}


	/**
	 * Adds the action to attach the source cards to a target.
	 * @param targetCard Target to be attached to.
	 * @param data DataTable with cards that will be attached.
	 * @param underType How the cards will be attached.
	 * @return Total numbers of cards attached successfully.
	 */
	public final int attach(CardIndex targetCard, DataTable<CardIndex> data, CardUnderType underType) {
		if (targetCard == null || data == null || data.isEmpty() || data.get() == null)
			return 0;

		ActionAttach action = null;
		for (int i = 0; i < data.size(); ++i) {
			final ActionAttach prevAction = action;
			action = new ActionAttach(targetCard, data.get(i), underType);
			action.setAtOnce(prevAction, i, data.size());
			addAction(action);
		}

		return action.getNumAtOnce();
	}

	/**
	 * Adds the action to attach the source cards to the targets. Extra sources go to the last target.
	 * @param dataTargets DataTable with cards that will be attached to
	 * @param dataSources DataTable with cards that will be attached.
	 * @param underType How the cards will be attached.
	 * @return Total numbers of cards attached successfully.
	 */
	public final int attach(DataTable<CardIndex> dataTargets, DataTable<CardIndex> dataSources, CardUnderType underType) {
		if (dataTargets == null || dataSources == null || dataTargets.isEmpty() || dataSources.isEmpty() || dataTargets.get() == null || dataSources.get() == null)
			return 0;

		ActionAttach action = null;
		for (int i = 0; i < dataSources.size(); ++i) {
			final ActionAttach prevAction = action;
			action = new ActionAttach(dataTargets.get(min(i, dataTargets.size() - 1)), dataSources.get(i), underType);
			action.setAtOnce(prevAction, i, dataSources.size());
			addAction(action);
		}

		return action.getNumAtOnce();
	}


	/**
	 * Adds the action to put a source card on a Zone.
	 * @param sourceCard The source card.
	 * @param targetLocation Location of player zone.
	 * @param underType Position where the card will be put.
	 * @return True if the put was successful.
	 */
	public final boolean putOnZone(CardIndex sourceCard, CardLocation targetLocation, CardUnderType underType) {
		return targetLocation != null && underType != null && addSingleCardAction(sourceCard, (dataTarget) -> new ActionPutOnZone(sourceCard, targetLocation, underType));
	}

	/**
	 * Adds the action to put source cards on a Zone.
	 * @param data DataTable with cards that will be put.
	 * @param targetLocation Location of player zone.
	 * @param underType Position where the cards will be put.
	 * @return Total numbers of cards successfully put.
	 */
	public final int putOnZone(DataTable<CardIndex> data, CardLocation targetLocation, CardUnderType underType) {
		return addMultiCardAction(data, (sourceCard) -> new ActionPutOnZone(sourceCard, targetLocation, underType));
	}
}
