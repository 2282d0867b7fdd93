package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.DataTable;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.events.EventAbilityGain;
import open.batoru.data.ability.modifiers.AbilityGainModifier;
import open.batoru.data.ability.modifiers.ConstantModifier;
import open.batoru.data.ability.stock.StockAbility;
import open.batoru.data.ability.stock.StockPlayerAbilityToken;
import open.batoru.game.FieldZoneAttachedAbilitiesIndicator;
import open.batoru.game.overlay.log.events.LogEventAbility;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

public abstract class CardAbilities implements Disposable
{
	private final int cardId;
	private CardIndex cardIndex;

	private final List<Ability> abilities = new ArrayList<>();
	private final List<Ability> removedAbilities = new ArrayList<>();
	private List<Ability> abilitiesToRemove;
	private String extraDescription;
	private final List<String> abilityDescriptions = new ArrayList<>();
	private int totalBaseAbilities;

	private final CardRuleCheckRegistry ruleCheckRegistry = new CardRuleCheckRegistry();

	private UseCondition useCondition;
	private UseCondition.UseConditionActionHandler handlerUseConditionAction;
	private EnerCost.ColorPayFilter costColorPayFilter;

	private static ActionEffectActivateResolve callbackAction;


	public CardAbilities(int cardId)
	{
		this.cardId = cardId;
	}


	public final int getCardId()
	{
		return cardId;
	}


	public final CardIndex getCardIndex()
	{
		if (cardIndex == null)
			updateCardIndex();
		return cardIndex;
	}


	public final void updateCardIndex()
	{
		cardIndex = Game.getCurrentGame().getIndexRegistry().getIndex(cardId);
	}


	public final CardRuleCheckRegistry getRCRegistry()
	{
		return ruleCheckRegistry;
	}


	public final void setUseCondition(UseCondition.UseRequirement... requirements)
	{
		useCondition = new UseCondition(requirements);
	}


	public final UseCondition getUseCondition()
	{
		return useCondition;
	}


	public final void setUseConditionAction(UseCondition.UseConditionActionHandler handlerUseConditionAction)
	{
		this.handlerUseConditionAction = handlerUseConditionAction;
	}


	public final UseCondition.UseConditionActionHandler getUseConditionActionHandler()
	{
		return handlerUseConditionAction;
	}


	public final void setCostColorPayFilter(EnerCost.ColorPayFilter colorPayFilter)
	{
		this.costColorPayFilter = colorPayFilter;
	}


	public final EnerCost.ColorPayFilter getCostColorPayFilter()
	{
		return costColorPayFilter;
	}


	public final ConstantAbility registerConstantAbility(ConstantModifier... modifiers)
	{
		ConstantAbility ability = new ConstantAbility(modifiers);
		addAbility(ability);
		return ability;
	}


	public final ConstantAbility registerConstantAbility(AbilityConditionWithSource condition, ConstantModifier... modifiers)
	{
		ConstantAbility ability = new ConstantAbility(modifiers);
		ability.setCondition(condition);
		addAbility(ability);
		return ability;
	}


	public final ConstantAbility registerConstantAbility(AbilityConditionNoSource condition, ConstantModifier... modifiers)
	{
		ConstantAbility ability = new ConstantAbility(modifiers);
		ability.setCondition(condition);
		addAbility(ability);
		return ability;
	}


	public final ConstantAbility registerConstantAbility(TargetFilter filter, ConstantModifier... listModifiers)
	{
		ConstantAbility ability = new ConstantAbilityShared(filter, listModifiers);
		filter.setSourceAbility(ability);
		addAbility(ability);
		return ability;
	}


	public final ConstantAbility registerConstantAbility(AbilityConditionWithSource condition, TargetFilter filter, ConstantModifier... listModifiers)
	{
		ConstantAbility ability = new ConstantAbilityShared(filter, listModifiers);
		ability.setCondition(condition);
		filter.setSourceAbility(ability);
		addAbility(ability);
		return ability;
	}


	public final ConstantAbility registerConstantAbility(AbilityConditionNoSource condition, TargetFilter filter, ConstantModifier... listModifiers)
	{
		ConstantAbility ability = new ConstantAbilityShared(filter, listModifiers);
		ability.setCondition(condition);
		filter.setSourceAbility(ability);
		addAbility(ability);
		return ability;
	}


	public final EnterAbility registerEnterAbility(AbilityEffectNoSource effect)
	{
		EnterAbility ability = new EnterAbility(effect);
		addAbility(ability);
		return ability;
	}


	public final EnterAbility registerEnterAbility(AbilityCost cost, AbilityEffectNoSource effect)
	{
		EnterAbility ability = new EnterAbility(cost, effect);
		addAbility(ability);
		return ability;
	}


	public final EnterAbility registerEnterAbility(AbilityCostList costList, AbilityEffectNoSource effect)
	{
		EnterAbility ability = new EnterAbility(costList, effect);
		addAbility(ability);
		return ability;
	}


	public final AutoAbility registerAutoAbility(GameConst.GameEventId event, AbilityEffectWithSource effect)
	{
		AutoAbility ability = new AutoAbility(event, effect);
		addAbility(ability);
		return ability;
	}


	public final AutoAbility registerAutoAbility(GameConst.GameEventId event, AbilityEffectNoSource effect)
	{
		AutoAbility ability = new AutoAbility(event, effect);
		addAbility(ability);
		return ability;
	}


	public final ActionAbility registerActionAbility(AbilityCost cost, AbilityEffectNoSource effect)
	{
		ActionAbility ability = new ActionAbility(cost, effect);
		addAbility(ability);
		return ability;
	}


	public final ActionAbility registerActionAbility(AbilityCostList costList, AbilityEffectNoSource effect)
	{
		ActionAbility ability = new ActionAbility(costList, effect);
		addAbility(ability);
		return ability;
	}


	protected final SpellAbility registerSpellAbility(AbilityEffectNoSource effect)
	{
		return registerSpellAbility(null, effect);
	}


	protected final SpellAbility registerSpellAbility(CheckZoneAbility.CheckZoneFunctionalHandler handlerPreTarget, AbilityEffectNoSource effect)
	{
		SpellAbility ability = new SpellAbility(handlerPreTarget, effect);
		addAbility(ability);
		return ability;
	}


	protected final ARTSAbility registerARTSAbility(AbilityEffectNoSource effect)
	{
		ARTSAbility ability = new ARTSAbility(effect);
		addAbility(ability);
		return ability;
	}


	protected final PieceAbility registerPieceAbility(AbilityEffectNoSource effect)
	{
		return registerPieceAbility(null, effect);
	}


	protected final PieceAbility registerPieceAbility(CheckZoneAbility.CheckZoneFunctionalHandler handlerPreTarget, AbilityEffectNoSource effect)
	{
		PieceAbility ability = new PieceAbility(handlerPreTarget, effect);
		addAbility(ability);
		return ability;
	}


	public final LifeBurstAbility registerLifeBurstAbility(AbilityEffectNoSource effect)
	{
		LifeBurstAbility ability = new LifeBurstAbility(effect);
		addAbility(ability);
		return ability;
	}


	public final SongFragmentAbility registerSongFragmentAbility(AbilityEffectWithSource effect)
	{
		SongFragmentAbility ability = new SongFragmentAbility(effect);
		addAbility(ability);
		return ability;
	}


	public final Ability registerStockAbility(StockAbility stockAbility)
	{
		Ability ability = stockAbility.getAbility();
		addAbility(ability);
		return ability;
	}


	public final boolean attachAbility(CardIndex target, Ability ability, ChronoDuration chronoDuration)
	{
		return attachAbility(target, getAbility(), ability, new ChronoRecordScheduler.ChronoRecord(target, chronoDuration));
	}


	public final boolean attachAbility(CardIndex target, Ability sourceAttachAbility, Ability ability, ChronoDuration chronoDuration)
	{
		return attachAbility(target, sourceAttachAbility, ability, new ChronoRecordScheduler.ChronoRecord(target, chronoDuration));
	}


	public final boolean attachAbility(CardIndex target, Ability ability, ChronoRecordScheduler.ChronoRecord record)
	{
		return attachAbility(target, getAbility(), ability, record);
	}


	public final boolean attachAbility(CardIndex target, Ability sourceAttachAbility, Ability ability, ChronoRecordScheduler.ChronoRecord record)
	{
		if (target == null || sourceAttachAbility == null || ability == null)
			return false;

		if (target.getIndexedInstance().getAbilityList().contains(ability))
			return false;

		ability.setSourceCardId(target.getId());
		ability.setSourceAttachAbility(sourceAttachAbility);
		ability.onAbilityInit();

		if (target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_ABILITY_BE_ATTACHED).check(target, ability) == RuleCheck.RuleCheckState.BLOCK)
			return false;

		if (target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(target, sourceAttachAbility) == RuleCheck.RuleCheckState.BLOCK)
			return false;

		target.getIndexedInstance().addAbility(ability);

		if (ability instanceof ConstantAbility)
			Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilitiesUnsafe();
		else
			ability.callOnAbilityEnabledHandler(target);

		EventAbilityGain event = new EventAbilityGain(target, ability, sourceAttachAbility);
		record.assignOwner(target.getIndexedInstance().getCurrentOwner());
		record.setOnChronoRecordExpired(() ->
		{
			target.getIndexedInstance().removeAbility(ability);
			FX.run(() ->
			{
				LogEventAbility logEventAbilityLost = new LogEventAbility(event, false);
				UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEventAbilityLost);
			});
		});
		Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
		record.setOnChronoRecordAdded(ability::enable);
		record.setOnChronoRecordDisabled(ability::disable);

		Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(event);
		Platform.runLater(() ->
		{
			LogEventAbility logEventAbilityGained = new LogEventAbility(event, true);
			UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(target);
			UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEventAbilityGained);
		});

		return true;
	}


	public final boolean attachAbility(CardIndex target, StockAbility stockAbility, ChronoDuration chronoDuration)
	{
		return attachAbility(target, getAbility(), stockAbility, chronoDuration);
	}


	public final boolean attachAbility(CardIndex target, Ability sourceAttachAbility, StockAbility stockAbility, ChronoDuration chronoDuration)
	{
		if (target == null || sourceAttachAbility == null || stockAbility == null)
			return false;

		if (target.getIndexedInstance().getAbilityList().contains(stockAbility.getAbility()))
			return false;

		Ability ability = stockAbility.getAbility();
		ability.setSourceCardId(target.getId());
		ability.setSourceAttachAbility(sourceAttachAbility);
		ability.onAbilityInit();

		if (target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_ABILITY_BE_ATTACHED).check(target, ability) == RuleCheck.RuleCheckState.BLOCK)
			return false;

		if (target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(target, sourceAttachAbility) == RuleCheck.RuleCheckState.BLOCK)
			return false;

		target.getIndexedInstance().registerStockAbility(stockAbility);

		if (ability instanceof ConstantAbility)
			Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilitiesUnsafe();
		else
			ability.callOnAbilityEnabledHandler(target);

		EventAbilityGain event = new EventAbilityGain(target, ability, ability.getSourceAttachAbility());
		ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(target, chronoDuration);
		record.assignOwner(target.getIndexedInstance().getCurrentOwner());
		record.setOnChronoRecordExpired(() ->
		{
			target.getIndexedInstance().removeAbility(ability);
			FX.run(() ->
			{
				LogEventAbility logEventAbilityLost = new LogEventAbility(event, false);
				UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEventAbilityLost);
			});
		});
		Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
		record.setOnChronoRecordAdded(ability::enable);
		record.setOnChronoRecordDisabled(ability::disable);

		Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(event);
		Platform.runLater(() ->
		{
			LogEventAbility logEventAbilityGained = new LogEventAbility(event, true);
			UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(target);
			UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEventAbilityGained);
		});

		return true;
	}


	@Deprecated
	public final boolean copyAbility(CardIndex target, DataTable<Integer> dataAbility, ChronoDuration chronoDuration)
	{
		if (dataAbility.size() != 2)
			return false;

		return copyAbility(target, dataAbility.get(0), dataAbility.get(1), chronoDuration);
	}


	@Deprecated
	public final boolean copyAbility(CardIndex target, int sourceCardId, int sourceAbilityId, ChronoDuration chronoDuration)
	{
		if (target == null)
			return false;

		CardIndex cardIndexCopy = Game.getCurrentGame().getIndexRegistry().getIndex(sourceCardId);
		Ability abilityCopy = cardIndexCopy.getIndexedInstance().getAbilityList().get(sourceAbilityId);

		if (attachAbility(target, abilityCopy, chronoDuration))
		{
			abilityCopy.setSourceCardId(cardIndexCopy.getId());
			abilityCopy.setSourceAttachAbility(abilityCopy);
			abilityCopy.setAbilityId(sourceAbilityId);
			return true;
		}

		return false;
	}


	/**
	 * Creates a copy of an ability (expected to belong to a {@code CardIndex}) and attaches the copy to the
	 * card of this {@code CardAbilities}.
	 */
	public final Ability copyAbility(Ability ability)
	{
		if (ability == null || ability.getSourceAttachAbility() != null || ability.getSourceStockAbility() != null)
			return null;

		CardIndex cardIndexCopy = Game.getCurrentGame().getIndexRegistry().createFreeIndex(getOwner(), GameConst.CardLocation.REVEALED);
		cardIndexCopy.setImageSet(cardIndexCopy.getId(), ability.getSourceCardIndex().getImageSet());
		cardIndexCopy.setSourceCard3D(getCardIndex().getSourceCard3D());
		Ability abilityCopy = cardIndexCopy.getIndexedInstance().getAbilityList().get(ability.getAbilityId());
		abilityCopy.setSourceAttachAbility(ability);
		abilityCopy.getFlags().addValue(131072);

		return attachAbility(getCardIndex(), ability, abilityCopy, ChronoDuration.permanent()) ? abilityCopy : null;
	}


	public final void attachPlayerAbility(Game.GamePlayerRole rolePlayer, StockAbility ability, ChronoDuration chronoDuration)
	{
		attachPlayerAbility(rolePlayer, ability.getAbility(), new ChronoRecordScheduler.ChronoRecord(chronoDuration));
	}


	public final void attachPlayerAbility(Game.GamePlayerRole rolePlayer, Ability ability, ChronoDuration chronoDuration)
	{
		attachPlayerAbility(rolePlayer, ability, new ChronoRecordScheduler.ChronoRecord(chronoDuration));
	}


	public final void attachPlayerAbility(Game.GamePlayerRole rolePlayer, StockAbility ability, ChronoRecordScheduler.ChronoRecord record)
	{
		attachPlayerAbility(rolePlayer, ability.getAbility(), record);
	}


	public final void attachPlayerAbility(Game.GamePlayerRole rolePlayer, Ability ability, ChronoRecordScheduler.ChronoRecord chronoRecord)
	{
		attachPlayerAbility(rolePlayer, getAbility(), ability, chronoRecord);
	}


	@Deprecated
	public final void attachPlayerAbility(Game.GamePlayerRole rolePlayer, Ability sourceAttachAbility, Ability ability, ChronoDuration chronoDuration)
	{
		attachPlayerAbility(rolePlayer, sourceAttachAbility, ability, new ChronoRecordScheduler.ChronoRecord(chronoDuration));
	}


	/**
	 * Attaches an ability to a player.
	 * <p>If the ability comes from a {@link StockPlayerAbilityToken}, a token card is created and its card ID
	 * becomes the ability's source card ID; otherwise the source card ID of {@code sourceAttachAbility} is used.</p>
	 */
	public final void attachPlayerAbility(Game.GamePlayerRole rolePlayer, Ability sourceAttachAbility, Ability ability, ChronoRecordScheduler.ChronoRecord record)
	{
		if (ability.getSourceStockAbility() instanceof StockPlayerAbilityToken stockPlayerAbilityToken)
		{
			CardIndex cardIndexToken = Game.getCurrentGame().getIndexRegistry().createFreeIndex(stockPlayerAbilityToken.getHintFlagsOwner() == 1 ? getOwner() : getOpponent(), GameConst.CardLocation.EXCLUDED);
			cardIndexToken.setTokenImageSet(cardIndexToken.getId(), stockPlayerAbilityToken.getTokenImageSet());
			ability.setSourceCardId(cardIndexToken.getId());
		}
		else
			ability.setSourceCardId(sourceAttachAbility.getSourceCardId());

		ability.setSourceAttachAbility(sourceAttachAbility);
		ability.setSourceAttachPlayerRole(rolePlayer);
		ability.getFlags().addValue(12);
		if (ability instanceof ActionAbility)
			ability.getFlags().removeValue(1);

		ability.onAbilityInit();
		if (ability.isDisabled())
			return;

		Game.getCurrentGame().getPlayerGameData(rolePlayer).addPlayerAbility(ability);

		if (ability.getSourceAttachAbility().getTotalNestedAbilityDescriptions() > 0
				&&
					(
						ability.getSourceAttachPlayerRole() == null
						||
						(
							//The ability is action, auto, or constant.
							ability instanceof ActionAbility || ability instanceof AutoAbility
							||
							(
								ability instanceof ConstantAbilityShared
								&&
								//The first modifier is not an AbilityGainModifier.
								!(((ConstantAbilityShared) ability).getListModifiers()[0] instanceof AbilityGainModifier)
							)
							||
							(
								ability instanceof ConstantAbility
								&&
								!(ability instanceof ConstantAbilityShared)
							)
						)
					)
				&&
						//The source attach ability's first description does not contain ~#.
						!ability.getSourceAttachAbility().getNestedAbilityDescription(0).contains("~#")
				||
					(
						//A stock ability describes the ability, unless its description is empty.
						ability.getSourceStockAbility() != null
						&&
						!ability.getSourceStockAbility().getAbilityDescription().isEmpty()
					)
		) {
			FieldZoneAttachedAbilitiesIndicator attachedAbilitiesIndicator = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getLRIGZone().getZoneAttachedAbilitiesIndicator();
			attachedAbilitiesIndicator.addAbility(ability);

			if (record.getChronoDuration() != ChronoDuration.permanent())
				record.setOnChronoRecordExpired(() -> FX.run(() -> attachedAbilitiesIndicator.removeAbility(ability)));
			else
			{
				if (!(ability instanceof ConstantAbilityShared))
				{
					ability.setOnAbilityEnabled((card) -> attachedAbilitiesIndicator.addAbility(ability));
					ability.setOnAbilityDisabled((card) -> attachedAbilitiesIndicator.removeAbility(ability));
				}
			}
		}

		if (ability instanceof ConstantAbility)
			Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilitiesUnsafe();
		else
			ability.callOnAbilityEnabledHandler(UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getLRIGZone().getTopCard().getCardIndex());

		record.setOnChronoRecordExpired(() -> removePlayerAbility(ability));
		Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);

		if (!(ability.getSourceStockAbility() instanceof StockPlayerAbilityToken))
		{
			record.assignOwner(getOwner());
			record.setOnChronoRecordAdded(ability::enable);
			record.setOnChronoRecordDisabled(ability::disable);
		}
	}


	public static void removePlayerAbility(Ability ability)
	{
		if (ability.getSourceAttachPlayerRole() == null)
			return;

		Game.getCurrentGame().getPlayerGameData(ability.getSourceAttachPlayerRole()).removePlayerAbility(ability);
	}


	/**
	 * Returns the abilities attached to the given player.
	 */
	public static List<Ability> getPlayerAbilities(Game.GamePlayerRole rolePlayer)
	{
		return Game.getCurrentGame().getPlayerGameData(rolePlayer).getPlayerAbilities();
	}


	protected void addAbility(Ability ability)
	{
		if (ability == null)
			return;
		ability.setSourceCardId(cardId);
		ability.setAbilityId(abilities.size());
		abilities.add(ability);
	}


	public void removeAbility(Ability ability)
	{
		if (isAbilityNotRemovable(ability))
			return;

		ability.disable();
		abilities.remove(ability);
		removedAbilities.add(ability);
	}


	/**
	 * Disables the ability and queues it for later removal instead of removing it right away.
	 */
	public void removeAbilitySafe(Ability ability)
	{
		if (isAbilityNotRemovable(ability))
			return;

		ability.disable();

		if (abilitiesToRemove == null)
			abilitiesToRemove = new ArrayList<>();
		abilitiesToRemove.add(ability);
	}
}
