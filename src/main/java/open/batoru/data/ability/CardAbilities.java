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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.IntStream;

import javafx.application.Platform;
import javafx.scene.paint.Color;
import open.batoru.ImageCache;
import open.batoru.Log;
import open.batoru.UtilRandom;
import open.batoru.catalog.SearchFilter;
import open.batoru.catalog.UtilCardDataFormatter;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.PlayerGameData;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.GameConst.CardLocation;
import open.batoru.core.gameplay.GameConst.CardUnderType;
import open.batoru.core.gameplay.GameLog;
import open.batoru.core.gameplay.actions.ActionAddToHand;
import open.batoru.core.gameplay.actions.ActionAddToLifeCloth;
import open.batoru.core.gameplay.actions.ActionAttach;
import open.batoru.core.gameplay.actions.ActionBanish;
import open.batoru.core.gameplay.actions.ActionCallDelayedEffect;
import open.batoru.core.gameplay.actions.ActionCancel;
import open.batoru.core.gameplay.actions.ActionCraft;
import open.batoru.core.gameplay.actions.ActionCrush;
import open.batoru.core.gameplay.actions.ActionDamage;
import open.batoru.core.gameplay.actions.ActionDisableAllAbilities;
import open.batoru.core.gameplay.actions.ActionDiscard;
import open.batoru.core.gameplay.actions.ActionDown;
import open.batoru.core.gameplay.actions.ActionDraw;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.actions.ActionEmpty;
import open.batoru.core.gameplay.actions.ActionEnerCharge;
import open.batoru.core.gameplay.actions.ActionExchange;
import open.batoru.core.gameplay.actions.ActionExclude;
import open.batoru.core.gameplay.actions.ActionFlip;
import open.batoru.core.gameplay.actions.ActionForceTurnEnd;
import open.batoru.core.gameplay.actions.ActionFreeze;
import open.batoru.core.gameplay.actions.ActionGainBond;
import open.batoru.core.gameplay.actions.ActionGainCoins;
import open.batoru.core.gameplay.actions.ActionGainPower;
import open.batoru.core.gameplay.actions.ActionGainValue;
import open.batoru.core.gameplay.actions.ActionGameEnd;
import open.batoru.core.gameplay.actions.ActionGrow;
import open.batoru.core.gameplay.actions.ActionInviteCollaboLivers;
import open.batoru.core.gameplay.actions.ActionLook;
import open.batoru.core.gameplay.actions.ActionManualChoice;
import open.batoru.core.gameplay.actions.ActionManualChoiceAbility;
import open.batoru.core.gameplay.actions.ActionManualChoiceByRef;
import open.batoru.core.gameplay.actions.ActionManualChoiceCatalog;
import open.batoru.core.gameplay.actions.ActionManualChoiceCatalogBond;
import open.batoru.core.gameplay.actions.ActionManualChoiceCost;
import open.batoru.core.gameplay.actions.ActionManualChoiceDistribute;
import open.batoru.core.gameplay.actions.ActionManualChoiceHand;
import open.batoru.core.gameplay.actions.ActionManualChoiceMode;
import open.batoru.core.gameplay.actions.ActionManualDiscard;
import open.batoru.core.gameplay.actions.ActionManualFreeChoiceNumber;
import open.batoru.core.gameplay.actions.ActionManualGrow;
import open.batoru.core.gameplay.actions.ActionManualSearchDeck;
import open.batoru.core.gameplay.actions.ActionManualTargetCard;
import open.batoru.core.gameplay.actions.ActionManualTargetZone;
import open.batoru.core.gameplay.actions.ActionMillDeck;
import open.batoru.core.gameplay.actions.ActionMoveToSIGNIZone;
import open.batoru.core.gameplay.actions.ActionPayCost;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceString;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceZone;
import open.batoru.core.gameplay.actions.ActionPutInCheckZone;
import open.batoru.core.gameplay.actions.ActionPutInEner;
import open.batoru.core.gameplay.actions.ActionPutOnFieldKey;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSIGNI;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSpell;
import open.batoru.core.gameplay.actions.ActionPutOnZone;
import open.batoru.core.gameplay.actions.ActionQuickReveal;
import open.batoru.core.gameplay.actions.ActionRequestInfoDeck;
import open.batoru.core.gameplay.actions.ActionRequestInfoPrivateCard;
import open.batoru.core.gameplay.actions.ActionReturnToDeck;
import open.batoru.core.gameplay.actions.ActionReveal;
import open.batoru.core.gameplay.actions.ActionRide;
import open.batoru.core.gameplay.actions.ActionSetBasePower;
import open.batoru.core.gameplay.actions.ActionSetBaseValue;
import open.batoru.core.gameplay.actions.ActionShuffleDeck;
import open.batoru.core.gameplay.actions.ActionTransform;
import open.batoru.core.gameplay.actions.ActionTrash;
import open.batoru.core.gameplay.actions.ActionUp;
import open.batoru.core.gameplay.actions.ActionZoneAttachObject;
import open.batoru.core.gameplay.actions.ActionZoneDelete;
import open.batoru.core.gameplay.actions.ActionZoneRemoveObject;
import open.batoru.core.gameplay.actions.override.OverrideAction;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.control.UtilCardPlayableControl;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.CardRuleCheckData;
import open.batoru.core.gameplay.rulechecks.PlayerRuleCheckData;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.RuleCheckCanPlaceSIGNIOnZone;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataColor;
import open.batoru.data.CardDataSIGNIClass;
import open.batoru.data.CardDataType;
import open.batoru.data.CardLoader;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ValueByReference;
import open.batoru.data.ValueByReferenceOptions;
import open.batoru.data.ability.AbilityConst.ChoiceLogic;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.events.EventAbilityGain;
import open.batoru.data.ability.events.EventActivateAbility;
import open.batoru.data.ability.events.EventBloom;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.EventPlace;
import open.batoru.data.ability.events.EventReveal;
import open.batoru.data.ability.events.GameEvent;
import open.batoru.data.ability.events.GameEventTrigger;
import open.batoru.data.ability.modifiers.AbilityGainModifier;
import open.batoru.data.ability.modifiers.ConstantModifier;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.data.ability.modifiers.PlayerAbilityGainModifier;
import open.batoru.data.ability.stock.StockAbility;
import open.batoru.data.ability.stock.StockPlayerAbilityHastalyk;
import open.batoru.data.ability.stock.StockPlayerAbilityToken;
import open.batoru.game.FieldData;
import open.batoru.game.FieldStackZone;
import open.batoru.game.FieldZone;
import open.batoru.game.FieldZoneAttachedAbilitiesIndicator;
import open.batoru.game.FieldZoneStackOrderIndicator;
import open.batoru.game.GameField;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game.ZoneDeck;
import open.batoru.game.ZoneLRIG;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.textures.UtilTextureLayer;
import open.batoru.game.animations.AnimationCardMove;
import open.batoru.game.animations.AnimationCardSpriteSpray;
import open.batoru.game.animations.AnimationFlashEffectNegate;
import open.batoru.game.animations.AnimationFlashSongFragment;
import open.batoru.game.animations.AnimationMagicBox;
import open.batoru.game.animations.AnimationWait;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableAnimation;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.gfx.GFX;
import open.batoru.game.gfx.GFXCardTextureLayer;
import open.batoru.game.overlay.log.events.LogEventAbility;
import open.batoru.game.overlay.log.events.LogEventEffectResolve;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * All default implementations of {@link CardAbilities} methods.
 *
 * The class that controls all card abilities during the duration of the game.
 *
 * Abstract class for card-specific implementations.
 * Extend from it to write your card-specific abilities.
 */
public abstract class CardAbilities implements Disposable
{
	private final int cardId;
	/**
	 * Card index of the source card.
	 * The reference {@link CardIndex} instance to the card that owns the ability.
	 */
	private CardIndex cardIndex;

	/**
	 * Abilities are appended in order. An ability's id is its index here at the time it was added.
	 */
	private final List<Ability> abilities = new ArrayList<>();
	/**
	 * Removed abilities are kept until dispose, so they can still be disposed.
	 */
	private final List<Ability> removedAbilities = new ArrayList<>();
	/**
	 * Created lazily by removeAbilitySafe, and null until then.
	 */
	private List<Ability> abilitiesToRemove;
	private String extraDescription;
	private final List<String> abilityDescriptions = new ArrayList<>();
	/**
	 * The number of abilities the card had when initCardAbilities ran.
	 */
	private int totalBaseAbilities;

	private final CardRuleCheckRegistry ruleCheckRegistry = new CardRuleCheckRegistry();

	/**
	 * The reference {@link UseCondition} instance that stores the use condition and the target restrictions for this card.
	 */
	private UseCondition useCondition;
	private UseCondition.UseConditionActionHandler handlerUseConditionAction;
	private EnerCost.ColorPayFilter costColorPayFilter;

	/**
	 * The current {@link ActionEffectActivateResolve} instance whose <i>Callback Thread</i> is paused while the UI plays
	 * its animations and resumed once they have finished.
	 */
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
		// The card index is looked up lazily from the current game, so it is only valid while that
		// game runs.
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
		// The shared filter is bound to its ability before the ability is added.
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
		// A null handler means the spell has no pre-target step.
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
		// The ability is marked with the target as its source before the rule checks, because the
		// checks inspect the ability itself.
		if (target == null || sourceAttachAbility == null || ability == null)
			return false;

		// The same ability instance is never attached twice to one card.
		if (target.getIndexedInstance().getAbilityList().contains(ability))
			return false;

		ability.setSourceCardId(target.getId());
		ability.setSourceAttachAbility(sourceAttachAbility);
		ability.onAbilityInit();

		// The target can refuse this ability. It can also refuse being affected by the attaching
		// ability at all.
		if (target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_ABILITY_BE_ATTACHED).check(target, ability) == RuleCheck.RuleCheckState.BLOCK)
			return false;

		if (target.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_AFFECTED).check(target, sourceAttachAbility) == RuleCheck.RuleCheckState.BLOCK)
			return false;

		target.getIndexedInstance().addAbility(ability);

		// A constant ability takes effect through a recompute of all constant abilities. Other
		// kinds get their enabled handler called on the target.
		if (ability instanceof ConstantAbility)
			Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilitiesUnsafe();
		else
			ability.callOnAbilityEnabledHandler(target);

		EventAbilityGain event = new EventAbilityGain(target, ability, sourceAttachAbility);
		record.assignOwner(target.getIndexedInstance().getCurrentOwner());
		// When the duration runs out, the ability is removed from the target and the loss is
		// logged on the FX thread.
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
		// While the record is active the ability stays enabled, and disabling the record disables
		// the ability without removing it.
		record.setOnChronoRecordAdded(ability::enable);
		record.setOnChronoRecordDisabled(ability::disable);

		// The gain event is processed only after the record is scheduled, so handlers of the event
		// see the ability in its timed state.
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

		// This duplicate check is made against the stock ability's shared ability instance.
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

		// The ability goes in through registerStockAbility, not addAbility, so it is registered
		// from its stock source.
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
		// The table must hold exactly the source card id and then the ability index, in that
		// order.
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
		// Only a card's own base abilities can be copied. Abilities that are already attached or
		// come from a stock source return null.
		if (ability == null || ability.getSourceAttachAbility() != null || ability.getSourceStockAbility() != null)
			return null;

		// A fresh card index with the source card's image set carries its own set of that card's
		// abilities. The copy is taken from there, so the original instance is never shared.
		CardIndex cardIndexCopy = Game.getCurrentGame().getIndexRegistry().createFreeIndex(getOwner(), GameConst.CardLocation.REVEALED);
		cardIndexCopy.setImageSet(cardIndexCopy.getId(), ability.getSourceCardIndex().getImageSet());
		cardIndexCopy.setSourceCard3D(getCardIndex().getSourceCard3D());
		// The copy is looked up by the original's ability id, which matches its position in the
		// fresh card's list.
		Ability abilityCopy = cardIndexCopy.getIndexedInstance().getAbilityList().get(ability.getAbilityId());
		abilityCopy.setSourceAttachAbility(ability);
		abilityCopy.getFlags().addValue(Ability.FLAG_COPIED);

		// The copy is attached to this card permanently, with the original ability recorded as its
		// source.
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
		// A token ability gets its own token card in EXCLUDED, which becomes its source card. A
		// hint owner flag of 1 gives the token to this card's owner, and any other value gives it
		// to the opponent.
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
		// Player abilities must work from any location and survive state changes. Action abilities
		// also stop being tied to their source card.
		ability.getFlags().addValue(Ability.FLAG_ANY_LOCATION | Ability.FLAG_PERSISTENT);
		if (ability instanceof ActionAbility)
			ability.getFlags().removeValue(Ability.FLAG_SOURCE_BOUND);

		ability.onAbilityInit();
		// An ability that comes out of init disabled is never added to the player.
		if (ability.isDisabled())
			return;

		Game.getCurrentGame().getPlayerGameData(rolePlayer).addPlayerAbility(ability);

		// The LRIG zone indicator lists the ability in two cases. One is when the source has a
		// nested description that does not contain "~#" and the ability is an action, auto or
		// plain constant ability, or a shared constant ability that does not start with an ability
		// gain modifier. The other is when a stock ability gives a non-empty description.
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

			// A timed ability leaves the indicator when its time is up. A permanent one, unless
			// shared, follows its own enable and disable state instead.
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

		// Constant abilities apply through a recompute. Other abilities get their enabled handler
		// called with the player's current center LRIG.
		if (ability instanceof ConstantAbility)
			Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilitiesUnsafe();
		else
			ability.callOnAbilityEnabledHandler(UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer).getLRIGZone().getTopCard().getCardIndex());

		record.setOnChronoRecordExpired(() -> removePlayerAbility(ability));
		Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);

		// Token abilities get no record owner and no enable or disable hooks, so the record's own
		// enabled state never toggles them.
		if (!(ability.getSourceStockAbility() instanceof StockPlayerAbilityToken))
		{
			record.assignOwner(getOwner());
			record.setOnChronoRecordAdded(ability::enable);
			record.setOnChronoRecordDisabled(ability::disable);
		}
	}


	public static void removePlayerAbility(Ability ability)
	{
		// Abilities that were never attached to a player are ignored.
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
		// The ability id is its position at insertion time. Ids are never renumbered, so after a
		// removal they stop matching list positions.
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

		// The ability is disabled right away, but it stays in the list until clearAbilitySafe or
		// clearAllAbilitiesSafe runs. Lists that are being walked over are therefore left
		// unchanged.
		ability.disable();

		// The pending list is created on first use. Until then, both clear methods do nothing.
		if (abilitiesToRemove == null)
			abilitiesToRemove = new ArrayList<>();
		abilitiesToRemove.add(ability);
	}

    private boolean isAbilityNotRemovable(Ability ability) {
        // Base abilities, which have no attaching source, are never removable. The same holds for
        // abilities that this card's list no longer holds.
        if (ability == null || ability.getSourceAttachAbility() == null) {
            return true;
        }
        // A stock-sourced ability can only be removed while the stock ability's own instance is
        // still in the list.
        if (ability.getSourceStockAbility() != null) {
            if (!abilities.contains(ability.getSourceStockAbility().getAbility())) {
                return true;
            }
        }
        return !abilities.contains(ability);
    }

    public void clearAbilitySafe(Ability ability) {
        // Only an ability queued through removeAbilitySafe is cleared. Any other ability is left
        // alone.
        if (abilitiesToRemove != null && abilitiesToRemove.contains(ability)) {
            ability.disable();

            abilities.remove(ability);
            removedAbilities.add(ability);

            abilitiesToRemove.remove(ability);
        }
    }

    public void clearAllAbilitiesSafe() {
        if (abilitiesToRemove != null && !abilitiesToRemove.isEmpty()) {
            // Pending abilities were already disabled when queued, so they are only moved here,
            // not disabled again.
            abilities.removeAll(abilitiesToRemove);
            removedAbilities.addAll(abilitiesToRemove);
            abilitiesToRemove.clear();
        }
    }

    public final List<Ability> getAbilityList() {
        return abilities;
    }

    public final int getTotalBaseAbilities() {
        return totalBaseAbilities;
    }

    @Deprecated
    public final List<String> getAbilityDescriptionsList() {
        return abilityDescriptions;
    }

    public final void setStartingExtraDescription(String description) {
        extraDescription = description;
    }

    public final String getStartingExtraDescription() {
        return extraDescription;
    }

    public final void initCardAbilities() {
        if (useCondition != null) {
            for (int i = 0; i < useCondition.getTotalRequirements(); i++) {
                useCondition.getRequirement(i).filter().setSourceCardIndex(getCardIndex());
            }
        }

        // Each cost list learns its source card before any ability is initialized.
        for (AbilityCostList costList : getCardIndex().getIndexedInstance().getCost()) {
            costList.setSourceCardIndex(getCardIndex());
        }

        // Descriptions are parsed only once, while the card has none yet.
        if (getCardIndex().getIndexedInstance().getAbilityDescriptionsList().isEmpty()) {
            DescriptionParser.assignCardAbilityDescriptions(getCardIndex());
        }

        // The base count is taken before any ability can be attached, so abilities attached later
        // sit at positions at or after this count.
        totalBaseAbilities = abilities.size();

        for (Ability ability : abilities) {
            ability.onAbilityInit();
        }
    }

    @Override
    public void dispose() {
        // The card index is dropped first, and abilities in all three lists are disposed. Using
        // this object after dispose fetches a fresh index through getCardIndex.
        cardIndex = null;
        abilities.forEach(Ability::dispose);
        abilities.clear();
        if (abilitiesToRemove != null) {
            abilitiesToRemove.forEach(Ability::dispose);
            abilitiesToRemove = null;
        }
        removedAbilities.forEach(Ability::dispose);
        removedAbilities.clear();
        abilityDescriptions.clear();
        ruleCheckRegistry.dispose();
        useCondition = null;
    }

    // Card ability action restoration method area start

    public static void setEffectCallbackAction(ActionEffectActivateResolve action) {
        // The callback action is static and shared by every card. Setting it here changes which
        // callback thread all later actions and pauses use.
        callbackAction = action;
        Log.printMessage(">>>CB: SET!!! " + callbackAction);
    }

    public static ActionEffectActivateResolve getEffectCallbackAction() {
        return callbackAction;
    }

    // Card ability action restoration method area end

    // Player actions method area start

    private <T> void addAction(GameAction<T> action) {
        // Every queued action gets the resolving ability as its source and the shared callback
        // action, so the action can pause and resume the effect's callback thread.
        action.setSourceAbility(getAbility());
        action.setCallbackAction(callbackAction);

        Game.getCurrentGame().getActionQueue().addAction(action);
        // A blocked action that carries an override result runs that override on the same callback
        // action in place of the blocked one.
        if (action.isBlocked() && action.getSourceOverrideResult() != null) {
            action.getSourceOverrideResult().execThreadedActionOverride(callbackAction);
        }

        // Each queued action clears the field highlight. Callers that want the highlight kept must
        // set it again after calling this.
        Platform.runLater(() -> GameField.highlightPlayerField(null));
    }

    private boolean addSingleCardAction(CardIndex cardIndex, Function<CardIndex, GameAction<?>> handlerAction) {
        if (cardIndex != null && handlerAction != null) {
            GameAction<?> action = handlerAction.apply(cardIndex);
            addAction(action);
            return action.isSuccessful();
        } else {
            return false;
        }
    }

    private <T> int addMultiCardAction(DataTable<T> data, Function<T, GameAction<T>> handlerAction) {
        // A table whose first entry is null is the empty marker that many methods here return, so
        // it is treated as no input.
        if (data != null && !data.isEmpty() && data.get() != null && handlerAction != null) {
            GameAction<T> prevAction = null;
            for (int i = 0; i < data.size(); i++) {
                GameAction<T> action = handlerAction.apply(data.get(i));
                // Each action is chained to the one before it with its position and the group
                // size, so the group counts as happening at once. For example, 3 cards give
                // positions 0, 1 and 2 of 3.
                action.setAtOnce(prevAction, i, data.size());
                prevAction = action;
                addAction(action);
            }
            // The last action in the chain holds the group's success count. Empty input, or input
            // whose first entry is null, gives 0 with nothing queued.
            return prevAction != null ? prevAction.getNumAtOnce() : 0;
        } else {
            return 0;
        }
    }

    public final boolean playerChoiceActivate() {
        return playerChoiceActivate(getOwner());
    }

    public final boolean playerChoiceActivate(Game.GamePlayerRole rolePlayer) {
        return playerChoiceActivate(rolePlayer, getAbility());
    }

    public final boolean playerChoiceActivate(Game.GamePlayerRole rolePlayer, Ability ability) {
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        GameAction<Integer> action;
        // The choosing player gets a manual prompt. Otherwise the choice comes through the generic
        // integer action.
        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            action = new ActionManualChoice(ability);
        } else {
            action = new ActionPlayerChoiceInteger();
        }
        addAction(action);
        // A choice value of 1 means the player chose to activate. Any other value means no.
        return action.getDataTable().get() == 1;
    }

    public final int playerChoiceAction(AbilityConst.ActionHint... hintActions) {
        return playerChoiceAction(getOwner(), hintActions);
    }

    public final int playerChoiceAction(Game.GamePlayerRole rolePlayer, AbilityConst.ActionHint... hintActions) {
        return playerChoiceOption(rolePlayer, Arrays.stream(hintActions).map(AbilityConst.ActionHint::getActionDescription).toArray(String[]::new));
    }

    public final CardConst.CardColor playerChoiceColor(CardConst.CardColor... colors) {
        return playerChoiceColor(getOwner(), colors);
    }

    public final CardConst.CardColor playerChoiceColor() {
        return playerChoiceColor(getOwner(), CardConst.CardColor.UTIL_COLORS);
    }

    public final CardConst.CardColor playerChoiceColor(Game.GamePlayerRole rolePlayer, CardConst.CardColor... colors) {
        // Options are shown 1-based, so the chosen option minus one indexes the colors array. For
        // example, option 2 of (RED, BLUE) gives BLUE.
        return colors[playerChoiceOption(rolePlayer, Arrays.stream(colors).map(color -> color.label).toArray(String[]::new)) - 1];
    }

    public final CardConst.CardSIGNIClass playerChoiceSIGNIClass() {
        return playerChoiceSIGNIClass(CardConst.CardSIGNIClass.values());
    }

    public final CardConst.CardSIGNIClass playerChoiceSIGNIClass(CardConst.CardSIGNIClass... cardSIGNIClasses) {
        return cardSIGNIClasses[playerChoiceOption(getOwner(), Arrays.stream(cardSIGNIClasses)
                .map(UtilCardDataFormatter::formatSIGNIClassMaskedSingle).toArray(String[]::new)) - 1];
    }

    public final int playerChoiceNumber(int... numbers) {
        return playerChoiceNumber(getOwner(), numbers);
    }

    public final int playerChoiceNumber(Game.GamePlayerRole rolePlayer, int... numbers) {
        return playerChoiceOption(rolePlayer, Arrays.stream(numbers).mapToObj(String::valueOf).toArray(String[]::new));
    }

    private int playerChoiceOption(Game.GamePlayerRole rolePlayer, String... options) {
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        GameAction<Integer> action;
        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            action = new ActionManualChoice(getAbility(), options);
        } else {
            action = new ActionPlayerChoiceInteger();
        }
        addAction(action);
        // The sidebar reads the chosen 1-based option back into the options array. The choice data
        // must therefore lie between 1 and options.length.
        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenOption(getAbility(), options[action.getDataTable().get() - 1]));
        return action.getDataTable().get();
    }

    private <T, V, M extends ModifiableVariable<T, V, M>> int playerChoiceOptionByRef(String titleRefType, ModifiableVariable<T, V, M> sourceMod, Ability[] listSourceAbilityRef, String... options) {
        Platform.runLater(() -> GameField.highlightPlayerField(getOwner()));
        GameAction<Integer> action;
        if (PlayerControl.isChoosingPlayer(getOwner())) {
            // The by-reference prompt falls back to this card when the value has no source card.
            action = new ActionManualChoiceByRef(titleRefType,
                    (sourceMod.getSourceCardIndex() == null ? getCardIndex() : sourceMod.getSourceCardIndex()), getAbility(), listSourceAbilityRef, options);
        } else {
            action = new ActionPlayerChoiceInteger();
        }
        addAction(action);
        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenOption(getAbility(), options[action.getDataTable().get() - 1]));
        return action.getDataTable().get();
    }

    public int playerFreeChoiceNumber(int buttonStep, boolean allowNegativeValues) {
        return playerFreeChoiceNumber(getOwner(), buttonStep, allowNegativeValues);
    }

    public int playerFreeChoiceNumber(Game.GamePlayerRole rolePlayer, int buttonStep, boolean allowNegativeValues) {
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        GameAction<Integer> action;
        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            action = new ActionManualFreeChoiceNumber(buttonStep, allowNegativeValues);
        } else {
            action = new ActionPlayerChoiceInteger();
        }
        addAction(action);
        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenOption(getAbility(), String.valueOf(action.getDataTable().get())));
        return action.getDataTable().get();
    }

    public void playerChoiceFessoneMagic() {
        // Two cards are chosen from the given set filter. Each is crafted and put on top of the
        // deck, in picking order.
        DataTable<String> data = playerChoiceCatalog(2, filter -> filter.filterSets("WXDi-P14-TK"));
        for (int i = 0; i < data.size(); i++) {
            returnToDeck(craft(data.get(i)), Deck.DeckPosition.TOP);
        }
    }

    public void playerChoiceBond() {
        GameAction<String> action;
        if (PlayerControl.isChoosingPlayer(getOwner())) {
            action = new ActionManualChoiceCatalogBond();
        } else {
            action = new ActionPlayerChoiceString();
        }
        addAction(action);
        // The chosen bond is gained right away. An image set with no matching card is ignored by
        // gainBond.
        gainBond(action.getDataTable().get());
    }

    public Card playerChoiceCatalog(SearchFilter.LockedFiltersAction handlerFilters) {
        // One catalog pick is required, and the first picked image set is resolved to a card.
        String imageSet = playerChoiceCatalog(1, handlerFilters).get();
        return CardLoader.getCardByImageSet(imageSet);
    }

    public DataTable<String> playerChoiceCatalog(int minPicks, SearchFilter.LockedFiltersAction handlerFilters) {
        GameAction<String> action;
        if (PlayerControl.isChoosingPlayer(getOwner())) {
            action = new ActionManualChoiceCatalog(minPicks, handlerFilters);
        } else {
            action = new ActionPlayerChoiceString();
        }
        addAction(action);
        // The sidebar shows one entry per picked card that resolves to a known card.
        if (action.isSuccessful()) {
            Platform.runLater(() -> {
                for (int i = 0; i < action.getDataTable().size(); i++) {
                    Card cardObject = CardLoader.getCardByImageSet(action.getDataTable().get(i));
                    if (cardObject != null) {
                        UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                                .setEffectChosenOption(getAbility(), cardObject.getName());
                    }
                }
            });
        }
        return action.getDataTable();
    }

    public final int playerChoiceRemoveTokens(Class<? extends StockPlayerAbilityToken> classToken, Game.GamePlayerRole roleOwner) {
        PlayerGameData playerData = Game.getCurrentGame().getPlayerGameData(roleOwner);
        List<Ability> listTokenAbilities = playerData.getPlayerAbilities().stream()
                .filter(ability -> {
                    StockAbility stockAbility = ability.getSourceStockAbility();
                    // Only token abilities of exactly the given class are counted. Subclasses do
                    // not match.
                    return stockAbility instanceof StockPlayerAbilityToken && stockAbility.getClass().equals(classToken);
                }).toList();
        // With no matching token, no choice is offered and 0 is returned.
        if (listTokenAbilities.isEmpty()) {
            return 0;
        }
        // Options are "0".."size", so the chosen 1-based option minus one is the amount
        int count = playerChoiceOption(getOwner(), IntStream.rangeClosed(0, listTokenAbilities.size()).mapToObj(String::valueOf).toArray(String[]::new)) - 1;
        for (int i = 0; i < count; i++) {
            playerData.removePlayerAbility(listTokenAbilities.get(i));
        }
        return count;
    }

    public final int playerChoiceMode() {
        return playerChoiceMode(1, 1, getAbility());
    }

    public final int playerChoiceMode(Game.GamePlayerRole rolePlayer) {
        return playerChoiceMode(rolePlayer, 1, 1, getAbility());
    }

    public final int playerChoiceMode(Game.GamePlayerRole rolePlayer, int bitsDisabled) {
        return playerChoiceMode(rolePlayer, 1, 1, getAbility(), bitsDisabled, null);
    }

    public final int playerChoiceMode(int maxPicks) {
        return playerChoiceMode(1, maxPicks, getAbility());
    }

    public final int playerChoiceMode(int minPicks, int maxPicks) {
        return playerChoiceMode(minPicks, maxPicks, getAbility());
    }

    public final int playerChoiceMode(Ability sourceAbility) {
        return playerChoiceMode(1, 1, sourceAbility);
    }

    public final int playerChoiceMode(int minPicks, int maxPicks, Ability sourceAbility) {
        return playerChoiceMode(getOwner(), minPicks, maxPicks, sourceAbility);
    }

    public final int playerChoiceMode(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, Ability sourceAbility) {
        return playerChoiceMode(rolePlayer, minPicks, maxPicks, sourceAbility, 0, null);
    }

    public final int playerChoiceMode(int minPicks, int maxPicks, ModalChoiceRepeatTracker repeatChoiceTracker) {
        return playerChoiceMode(getOwner(), minPicks, maxPicks, getAbility(), 0, repeatChoiceTracker);
    }

    public final int playerChoiceMode(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, Ability sourceAbility,
                                      int bitsDisabled, ModalChoiceRepeatTracker repeatChoiceTracker) {
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        GameAction<Integer> action;
        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            action = new ActionManualChoiceMode(minPicks, maxPicks, sourceAbility, bitsDisabled, repeatChoiceTracker);
        } else {
            action = new ActionPlayerChoiceInteger();
            if (repeatChoiceTracker != null) {
                action.setOnActionCompleted(() -> {
                    DataTable<Integer> data = action.getDataTable();
                    // Past the first entry, the automatic choice data is read in pairs, each pair
                    // fed to the repeat tracker. For example, data [m, a, b, c, d] records (a, b)
                    // and then (c, d).
                    for (int i = 1; i < data.size(); i += 2) {
                        repeatChoiceTracker.incrementChoiceRepeats(data.get(i), data.get(i + 1));
                    }
                });
            }
        }
        addAction(action);
        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenModes(sourceAbility, action.getDataTable().get(), repeatChoiceTracker));
        return action.getDataTable().get();
    }

    @Deprecated
    public final DataTable<Integer> playerChoiceAbility(ArrayList<Ability> listAbilities) {
        Platform.runLater(() -> GameField.highlightPlayerField(getOwner()));
        // Attached abilities are taken out of the caller's own list before the choice is offered.
        listAbilities.removeIf(ability -> ability.getSourceAttachAbility() != null);
        GameAction<Integer> action;
        if (PlayerControl.isChoosingPlayer(getOwner())) {
            action = new ActionManualChoiceAbility(listAbilities,false);
        } else {
            action = new ActionPlayerChoiceInteger();
        }
        addAction(action);
        return action.getDataTable();
    }

    public final DataTable<CardIndex> playerChoiceHand() {
        return playerChoiceHand(1);
    }

    public final DataTable<CardIndex> playerChoiceHand(int minPicks) {
        // A single count means exactly that many cards.
        return playerChoiceHand(minPicks, minPicks);
    }

    public final DataTable<CardIndex> playerChoiceHand(int minPicks, int maxPicks) {
        return playerChoiceHand(getOwner(), minPicks, maxPicks);
    }

    public final DataTable<CardIndex> playerChoiceHand(Game.GamePlayerRole rolePlayer, int minPicks) {
        return playerChoiceHand(rolePlayer, minPicks, minPicks);
    }

    public final DataTable<CardIndex> playerChoiceHand(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks) {
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        GameAction<CardIndex> action;
        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            action = new ActionManualChoiceHand(minPicks, maxPicks);
        } else {
            action = new ActionPlayerChoiceCard();
        }
        addAction(action);
        return action.getDataTable();
    }

    public final void distributePower(DataTable<CardIndex> data, int total) {
        if (data != null && !data.isEmpty() && data.get() != null && total != 0) {
            DataTable<Integer> chosenValues;
            // A single card gets the whole total with no prompt. Several cards let the owner split
            // the total among them. A total of 0 or an empty table does nothing.
            if (data.size() != 1) {
                GameAction<Integer> action;
                if (PlayerControl.isChoosingPlayer(getOwner())) {
                    action = new ActionManualChoiceDistribute(data, total);
                } else {
                    action = new ActionPlayerChoiceInteger();
                }
                addAction(action);
                chosenValues = action.getDataTable();
            } else {
                chosenValues = new DataTable<>(total);
            }
            for (int i = 0; i < data.size(); i++) {
                CardIndex cardIndex = data.get(i);
                int power = chosenValues.get(i);
                Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                        .setEffectChosenOption(getAbility(), String.valueOf(power)));
                // Each distributed amount lasts until the end of the turn.
                gainPower(cardIndex, power, ChronoDuration.turnEnd());
            }
        }
    }

    public final DataTable<CardIndex> playerTargetCard(TargetFilter filter) {
        return playerTargetCard(1, 1, AbilityConst.ChoiceLogic.DEFAULT, filter);
    }

    public final DataTable<CardIndex> playerTargetCard(TargetFilter filter, boolean isTargeted) {
        return playerTargetCard(getOwner(), 1, 1, AbilityConst.ChoiceLogic.DEFAULT, filter, null, isTargeted);
    }

    public final DataTable<CardIndex> playerTargetCard(int minPicks, TargetFilter filter) {
        return playerTargetCard(getOwner(), minPicks, minPicks, AbilityConst.ChoiceLogic.DEFAULT, filter, null);
    }

    public final DataTable<CardIndex> playerTargetCard(int minPicks, TargetFilter filter, ConditionHandler<CardIndex> condition) {
        return playerTargetCard(minPicks, minPicks, filter, condition);
    }

    public final DataTable<CardIndex> playerTargetCard(int minPicks, int maxPicks, TargetFilter filter) {
        return playerTargetCard(getOwner(), minPicks, maxPicks, AbilityConst.ChoiceLogic.DEFAULT, filter, null);
    }

    public final DataTable<CardIndex> playerTargetCard(int minPicks, int maxPicks, AbilityConst.ChoiceLogic choiceLogic, TargetFilter filter) {
        return playerTargetCard(getOwner(), minPicks, maxPicks, choiceLogic, filter, null);
    }

    public final DataTable<CardIndex> playerTargetCard(int minPicks, int maxPicks, AbilityConst.ChoiceLogic choiceLogic, TargetFilter filter, ConditionHandler<CardIndex> condition) {
        return playerTargetCard(getOwner(), minPicks, maxPicks, choiceLogic, filter, condition);
    }

    // Player actions method area end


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
	public final DataTable<CardIndex> playerTargetCard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter, ConditionHandler<CardIndex> condition, boolean isTargeted) {
		// The caller's filter is changed in place: it gets the targeted flag, the resolving
		// ability and the choosing player.
		filter.setAsTargeted(isTargeted);
		filter.setSourceAbility(getAbility());
		filter.setTargetRole(rolePlayer);
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));

		GameAction<CardIndex> action;
		if (PlayerControl.isChoosingPlayer(rolePlayer)) {
			// Targets in the trash, LRIG trash or LRIG deck are picked through a deck search. When
			// several apply, the trash wins, then the LRIG trash, then the LRIG deck.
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

		return action.getDataTable();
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
		// A generic hint is turned into a zone hint, so the filter matches zones.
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
		// Each cost is wrapped in its own list, so the player pays exactly one of the given costs,
		// not all of them.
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
		// With no cost to offer, nothing is queued and the pay counts as failed.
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

		// The highlight is set again because queuing the choice action cleared it. The later cost
		// payment is then still shown on the payer's field.
		Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
		if (ActionPayCost.isCostActionSuccessful(action)) {
			// Unlike the option pickers, the cost choice data is a 0-based index straight into
			// costList.
			final AbilityCostList chosenCostList = costList[action.getDataTable().get()];
			addAction(new ActionPayCost(chosenCostList));
			return chosenCostList.isPaid();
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
		// payAll always forces the cost to be mandatory, so the choice cannot be skipped.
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

		// The payment is queued only when the whole cost can be paid. The result reports whether
		// any payment data was recorded.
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
	public final DataTable<CardIndex> discard(Game.GamePlayerRole rolePlayer, int minPicks, int maxPicks, ChoiceLogic choiceLogic, TargetFilter filter, ConditionHandler<CardIndex> condition) {
		// The filter is given the ability, limited to the hand and marked as a discard. The filter
		// returned by fromHand is used from here on.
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

		return action.getDataTable();
	}


	/**
	 * Adds the action to discard 1 card.
	 * @param sourceCard Card that will be discarded.
	 * @return DataTable of CardIndex.
	 */
	public final DataTable<CardIndex> discard(CardIndex sourceCard) {
		// A null card returns the null marker without queuing anything.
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
		// Empty input returns a table holding only null.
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
		// A non-positive count draws nothing and returns the null marker.
		if (cardsCount <= 0)
			return new DataTable<>(null);

		ActionDraw action = new ActionDraw(rolePlayer, cardsCount);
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

		// The request is capped at the zone's card count. For example, asking for 5 from a zone of
		// 3 queues 3 trash actions.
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

		// A single null entry marks "nothing trashed", matching the empty results of the other
		// methods here.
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
		// A missing source or under-type returns false without queuing.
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

		// The checks above guarantee at least one source, so the last action is never null here.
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
			// Sources past the last target all go to the last target. For example, with 2 targets
			// and 4 sources, source 0 goes to target 0 and sources 1, 2 and 3 go to target 1.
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

    // <editor-fold defaultstate="collapsed" desc="ZONE OBJECTS">
    /**
     * Attach a zone object to a {@linkplain FieldStackZone}
     *
     * @param fieldZone a field stack zone
     * @param underType the type of zone object to be attached
     * @return true if the action was completed
     */
    public final boolean attachZoneObject(FieldZone fieldZone, GameConst.CardUnderType underType) {
        // Only stack zones accept zone objects, and only under-types of the ZONE category.
        if (fieldZone instanceof FieldStackZone fieldStackZone
                && underType != null
                && underType.underCategory == GameConst.CardUnderCategory.ZONE) {

            ActionZoneAttachObject action = new ActionZoneAttachObject(fieldStackZone, underType);
            addAction(action);
            if (action.isSuccessful()) {
                if (underType == GameConst.CardUnderType.ZONE_HASTALYK) {
                    // this ability will be added to the other player of the hastalyk
                    Game.GamePlayerRole rolePlayerZone = getOpponent();
                    // register a temporary player ability
                    PlayerAbilityGainModifier modifier = new PlayerAbilityGainModifier(
                            getOwner(), // hastalyk remains under current player
                            fieldStackZone,// this ability will be active as long as hastalyk remains attached
                            () -> new StockPlayerAbilityHastalyk(rolePlayerZone, fieldZone).getAbility()
                    );
                    ConstantAbility attachedConst = new ConstantAbility(modifier);
                    // The condition is checked while constant abilities are processed. Once the
                    // hastalyk is gone, it takes the ability off the opponent and reports BAD.
                    attachedConst.setCondition(() -> {
                        if (!fieldStackZone.hasZoneObject(GameConst.CardUnderType.ZONE_HASTALYK)) {
                            // the hastalyk is gone, drop the ability from the player
                            Game.getCurrentGame().getPlayerGameData(rolePlayerZone).removePlayerAbility(attachedConst);
                            return (AbilityCondition.ConditionState.BAD);
                        }
                        return (AbilityCondition.ConditionState.OK);
                    });
                    modifier.setSourceAbility(attachedConst);
                    attachPlayerAbility(rolePlayerZone, attachedConst, ChronoDuration.permanent());
                }
                return (true);
            }

            else {
                return (false);
            }
        }

        return (false);
    }

    /**
     * Remove a zone object from the given zone
     *
     * @param fieldZone a field stack zone
     * @param underType the type of zone object to be removed <em>provided that
     * the zone contains this type of objects otherwise, nothing will
     * happen</em>
     * @return true if the action is completed
     */
    public final boolean removeZoneObject(FieldZone fieldZone, GameConst.CardUnderType underType) {
        if (fieldZone instanceof FieldStackZone
                && underType != null
                && underType.underCategory == GameConst.CardUnderCategory.ZONE) {

            ActionZoneRemoveObject action = new ActionZoneRemoveObject((FieldStackZone) fieldZone, underType);
            addAction(action);
            return (action.isSuccessful());
        }
        return (false);
    }

    /**
     * Determine if the zone where the parent card of the ability is currently
     * located, if any, contains a zone object of the given type
     *
     * @param underType
     * @return true if there is a zone object in current location
     * {@linkplain CardIndex#getZoneByLocation()}
     */
    public final boolean hasZoneObject(GameConst.CardUnderType underType) {
        return (getCardIndex().getZoneByLocation() instanceof FieldStackZone fieldStackZone
                && fieldStackZone.hasZoneObject(underType));
    }
    // </editor-fold>

    /**
     * Put the given card as {@linkplain GameConst.CardUnderType#ZONE_MAGIC_BOX}
     * under one of your {@linkplain CardConst.CardType#SIGNI} zones, trashing
     * any magic box already there
     *
     * @param cardIndex
     */
    public final void putAsMagicBox(CardIndex cardIndex) {
        if (cardIndex == null) {
            return;
        }

        FieldZone fieldZone = playerTargetZone(new TargetFilter().own().SIGNI()).get();
        if (fieldZone == null) {
            return;
        }
        // trash any existing magic box
        for (int i = 0; i < fieldZone.getTotalCards(); i++) {
            // Only the first existing magic box found is trashed.
            CardIndex cardIndexZone = fieldZone.getZoneCardList().get(i).getCardIndex();
            if (cardIndexZone.getUnderType() == GameConst.CardUnderType.ZONE_MAGIC_BOX) {
                // This trash goes straight onto the queue with only the callback set, not through
                // addAction.
                ActionTrash action = new ActionTrash(cardIndexZone);
                action.setCallbackAction(callbackAction);
                Game.getCurrentGame().getActionQueue().addAction(action);
                break;
            }
        }

        // put new magic box under the target zone
        ActionPutOnZone action = new ActionPutOnZone(cardIndex, fieldZone.getZoneLocation(), GameConst.CardUnderType.ZONE_MAGIC_BOX);
        // The magic box animation plays when the put is dispatched.
        action.setOnActionDispatched(() -> {
            AnimationMagicBox.playAnimations(cardIndex, fieldZone, true);
        });
        addAction(action);
    }

    /**
     * Put the given card as {@linkplain GameConst.CardUnderType#ZONE_SEED}
     * under one of your {@linkplain CardConst.CardType#SIGNI} zones, trashing
     * any seed already there
     *
     * @param cardIndex the card to be put under your zone
     */
    public final void putAsSeed(CardIndex cardIndex) {

        if (cardIndex == null) {
            return;
        }

        FieldZone fieldZone = playerTargetZone(new TargetFilter().own().SIGNI()).get();
        if (fieldZone == null) {
            return;
        }
        // trash any existing seed
        for (int i = 0; i < fieldZone.getTotalCards(); i++) {
            CardIndex cardIndexZone = fieldZone.getZoneCardList().get(i).getCardIndex();
            if (cardIndexZone.getUnderType() == GameConst.CardUnderType.ZONE_SEED) {
                ActionTrash action = new ActionTrash(cardIndexZone);
                action.setCallbackAction(callbackAction);
                Game.getCurrentGame().getActionQueue().addAction(action);
                break;
            }
        }

        // put new seed under the target zone
        ActionPutOnZone action = new ActionPutOnZone(cardIndex, fieldZone.getZoneLocation(), GameConst.CardUnderType.ZONE_SEED);
        addAction(action);
    }

    /**
     * Flip the given SIGNI face up, if its zone is not occupied, then dispatch
     * a bloom event and play the bloom animation
     *
     * @param cardIndex the card to be bloomed
     */
    public final void bloom(CardIndex cardIndex) {

        if (cardIndex == null) {
            return;
        }

        // Only a card in a SIGNI location can bloom, and only while its zone is not occupied.
        if (!GameConst.CardLocation.isSIGNI(cardIndex.getLocation())) {
            return;
        }

        FieldZone fieldZone = (FieldZone) FieldData.getZoneByLocation(cardIndex.getCurrentOwnerSafe(), cardIndex.getLocation());
        if (fieldZone == null || FieldZone.isOccupied(fieldZone)) {
            return;
        }

        ActionFlip actionFlip = new ActionFlip(cardIndex, CardConst.CardFace.FRONT);
        actionFlip.setCallbackAction(callbackAction);

        // The bloom event is sent only for a successful flip of a card whose type is SIGNI.
        actionFlip.setOnActionCompleted(() -> {
            if (actionFlip.isSuccessful()) {
                if (CardConst.CardType.isSIGNI(cardIndex.getCardReference().getType())) {
                    Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilities(new EventBloom(cardIndex));
                }
            }
        });

        // The spray animations start when the flip is dispatched, not when it completes.
        actionFlip.setOnActionDispatched(() -> {
            AnimationCardSpriteSpray aniSpray = new AnimationCardSpriteSpray(cardIndex.getSourceCard3D(),
                    8 * 7, // number of sprites
                    12 * 6, // paint this number of sprites while sweeping
                    8, // sprite-width
                    12, // sprite-height
                    180, // azimuth min value
                    220, // azimuth max value                    
                    60, // altitude min value
                    180, // altitude max value
                    100, // speed min value
                    150, // speed max value
                    () -> ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("bloom/flower1")), // sprite image provider
                    () -> Color.hsb(UtilRandom.get(360), 0.8, 1.0) // sprite tint color provider
            );
            aniSpray.setStaticCycleDuration(1000.00);
            aniSpray.setDelay(100);
            aniSpray.play();

            AnimationCardSpriteSpray aniSpray2 = new AnimationCardSpriteSpray(cardIndex.getSourceCard3D(),
                    7 * 6,
                    8 * 8,
                    12,
                    12, // sprite-height
                    280, // azimuth min value
                    320, // azimuth max value
                    0, // altitude min value
                    360, // altitude max value
                    150, // speed min value
                    200, // speed max value
                    () -> ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("bloom/petal" + UtilRandom.get(1, 3))), // sprite image provider
                    () -> Color.hsb(UtilRandom.get(360), 0.8, 1.0) // sprite tint color provider
            );
            aniSpray2.setStaticCycleDuration(1000.00);
            aniSpray2.setDelay(100);
            aniSpray2.play();

            AnimationCardSpriteSpray aniSpray3 = new AnimationCardSpriteSpray(cardIndex.getSourceCard3D(),
                    32,
                    8 * 8,
                    6,
                    6,
                    80, // azimuth min value
                    120, // azimuth max value
                    360, // altitude min value
                    720, // altitude max value
                    50, // speed min value
                    100, // speed max value
                    () -> ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("bloom/petal" + UtilRandom.get(1, 3))), // sprite image provider
                    () -> Color.hsb(UtilRandom.get(360), 0.8, 1.0) // sprite tint color provider
            );
            aniSpray3.setStaticCycleDuration(1000.00);
            aniSpray3.setDelay(100);
            aniSpray3.play();

        });
        Game.getCurrentGame().getActionQueue().addAction(actionFlip);
    }

    // <editor-fold defaultstate="collapsed" desc="LOOK">
    /**
     * Look at the top card of your {@linkplain GameConst.CardLocation#DECK_MAIN
     * deck}
     *
     * @return the looked card
     */
    public final CardIndex look() {
        return look(GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Look at the top card of your zone
     *
     * @param location the player's zone to be looked at
     * @return the looked card
     */
    public final CardIndex look(GameConst.CardLocation location) {
        return look(location, Zone.ZonePosition.TOP);
    }

    public final CardIndex look(GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
        return look(getOwner(), location, zonePosition);
    }

    public final CardIndex look(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return look(rolePlayer, location, Zone.ZonePosition.TOP);
    }

    /**
     * look at a card of a specific player zone
     *
     * @param rolePlayer the player whose deck we want to look
     * @param location the player's zone to be looked at
     * @param zonePosition zone edge card list is {@linkplain Zone.ZonePosition#TOP
     * TOP} to
     * {@linkplain Zone.ZonePosition#BOTTOM bottom}. Top edge is the first card
     * and bottom edge is the last card
     * @return the looked card
     */
    public final CardIndex look(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
        // ActionLook has its own card data table
        ActionLook action = new ActionLook(zonePosition);
        addAction(action);
        return action.getDataTable().get();
    }

    /**
     * Look at the given card
     *
     * @param cardIndex
     * @return true if the action is completed
     */
    public final boolean look(CardIndex cardIndex) {
        return addSingleCardAction(cardIndex, ActionLook::new);
    }

    public final void look(int numToLook) {
        look(numToLook, GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Look at the first X cards in your zone
     *
     * @param numToLook the number of cards to look
     * @param location the zone where to look on
     */
    public final void look(int numToLook, GameConst.CardLocation location) {
        look(numToLook, getOwner(), location);
    }

    public final void look(int numToLook, Game.GamePlayerRole rolePlayer) {
        look(numToLook, rolePlayer, GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * look at a few cards in a player zone
     *
     * @param numToLook the number of cards to look
     * @param rolePlayer the player whose zone we want to look
     * @param location the location we will look on
     */
    public final void look(int numToLook, Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        if (location == null) {
            return;
        }

        // The look count is capped at the zone's card count. Each look takes the current top card.
        int numInZone = FieldData.getZoneByLocation(rolePlayer, location).getTotalCards();
        if (numToLook > numInZone) {
            numToLook = numInZone;
        }
        ActionLook prevAction = null;
        for (int i = 0; i < numToLook; i++) {
            // we look at the top card of the zone
            ActionLook action = new ActionLook(Zone.ZonePosition.TOP);
            action.setAtOnce(prevAction, i, numToLook);
            prevAction = action;
            addAction(action);
        }
    }

    /**
     * Look at the cards of the given data
     *
     * @param data a valid data table (not null)
     * @return the number of successful actions
     */
    public final int look(DataTable<CardIndex> data) {
        return addMultiCardAction(data, ActionLook::new);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="REVEAL">

    /**
     * Reveal the top card of your deck.
     *
     * @return the revealed card index
     */
    public final CardIndex reveal() {
        return reveal(GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Reveal the top card of your zone.
     *
     * @param location a player's concrete zone as defined in the location list
     * {@linkplain GameConst.CardLocation}
     * @return the revealed card index
     */
    public final CardIndex reveal(GameConst.CardLocation location) {
        return reveal(location, Zone.ZonePosition.TOP);
    }

    /**
     * Reveal a card in your specific zone.
     *
     * @param location a player's specific zone as defined in the zone location
     * list {@linkplain GameConst.CardLocation}
     * @param zonePosition the position within the zone to reveal the card
     * @return the revealed card index
     */
    public final CardIndex reveal(GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
        // we want to force a reveal => isSilent = false
        return reveal(getOwner(), location, zonePosition, false);
    }

    /**
     * Reveal the top card of the given player's deck.
     *
     * @param rolePlayer the player we want the reveal to apply to
     * @return the revealed card index
     */
    public final CardIndex reveal(Game.GamePlayerRole rolePlayer) {
        return reveal(rolePlayer, GameConst.CardLocation.DECK_MAIN);
    }

    public final CardIndex reveal(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return reveal(rolePlayer, location, false);
    }

    public final CardIndex reveal(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, boolean isSilent) {
        return reveal(rolePlayer, location, Zone.ZonePosition.TOP, isSilent);
    }

    /**
     * reveal a card of the {@linkplain open.batoru.core.Game.GamePlayerRole player}'s
     * zone at a given position
     *
     * @param rolePlayer the player we want the reveal to apply to
     * @param zonePosition the position within the zone to reveal the card
     * @param isSilent if the reveal action will be silent
     * @return the revealed card index, or null if the zone is empty
     */
    public final CardIndex reveal(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Zone.ZonePosition zonePosition, boolean isSilent) {
        // An empty zone returns null without queuing a reveal.
        Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
        if (zone.getZoneCardList().isEmpty()) {
            return (null);
        }
        ActionReveal action = new ActionReveal(zonePosition, isSilent);
        addAction(action);
        return action.getDataTable().get();
    }

    /**
     * Reveal the given card index
     *
     * @param cardIndex
     * @return true if the action is completed
     */
    public final boolean reveal(CardIndex cardIndex) {
        return addSingleCardAction(cardIndex, c -> new ActionReveal(cardIndex, false));
    }

    public final int reveal(int numToReveal) {
        return reveal(numToReveal, GameConst.CardLocation.DECK_MAIN);
    }

    /**
     * Reveal the top {@code numToReveal} cards from current player's zone
     *
     * @param numToReveal the number of cards to reveal
     * @param location the player's zone
     * @return number of cards revealed
     */
    public final int reveal(int numToReveal, GameConst.CardLocation location) {
        return reveal(numToReveal, getOwner(), location);
    }

    /**
     * Reveal the top {@code numToReveal} cards from the given player's zone
     *
     * @param numToReveal the number of cards to reveal
     * @param rolePlayer the player we want the reveal to apply to
     * @return number of cards revealed
     */
    public final int reveal(int numToReveal, Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        return reveal(numToReveal, rolePlayer, location, false);
    }

    /**
     * Reveal the top {@code numToReveal} cards from the given player's zone
     *
     * @param numToReveal the number of cards to reveal
     * @param rolePlayer the player we want the reveal to apply to
     * @return number of cards revealed
     */
    public final int reveal(int numToReveal, Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, boolean isSilent) {
        if (numToReveal <= 0 || location == null) {
            return (0);
        }

        int numInZone = FieldData.getZoneByLocation(rolePlayer, location).getTotalCards();
        if (numToReveal > numInZone) {
            numToReveal = numInZone;
        }
        ActionReveal prevAction = null;
        for (int i = 0; i < numToReveal; i++) {
            // we reveal the cards from the top of the given zone
            ActionReveal action = new ActionReveal(Zone.ZonePosition.TOP, isSilent);
            action.setAtOnce(prevAction, i, numToReveal);
            prevAction = action;
            addAction(action);
        }
        // nothing was revealed when the zone is empty
        return (prevAction != null ? prevAction.getNumAtOnce() : 0);
    }

    /**
     * reveal a few cards in player deck
     *
     * @param data the dataTable to read
     * @return the number of successfully revealed cards
     */
    public final int reveal(DataTable<CardIndex> data) {
        return reveal(data, false);
    }

    /**
     * reveal a few cards in player deck
     *
     * @param data the dataTable to read
     * @param isSilent if the reveal action is silent
     * @return the number of successfully revealed cards
     */
    public final int reveal(DataTable<CardIndex> data, boolean isSilent) {
        return addMultiCardAction(data, cardIndex -> new ActionReveal(cardIndex, isSilent));
    }

    /**
     * Silently reveal the {@link Game.GamePlayerRole player's} deck until a
     * card satisfies the given stop condition, then dispatch a reveal event
     * for every revealed card, with the ability's source card index as source
     *
     * @param rolePlayer the player whose deck we want to reveal
     * @param handlerStopCondition the card processor that stops the reveal
     * process. the card index that triggered the callback handler will be the
     * card returned by this method
     * @return the revealed card index, or null if the deck ran out
     */
    public final CardIndex revealUntil(Game.GamePlayerRole rolePlayer, CardFunctionalConditionalHandler handlerStopCondition) {

        CardIndex cardIndex;
        DataTable<CardIndex> data = new DataTable<>();
        // if there's no card left to reveal to the given player then stop
        do {
            // Reveals are silent and go on until the handler accepts a card. An exhausted deck
            // returns null, and in that case no reveal event is sent for the cards already shown.
            if (((cardIndex = reveal(rolePlayer, GameConst.CardLocation.DECK_MAIN, true)) == null)) {
                return (null);
            }
            data.add(cardIndex);
        } while (!handlerStopCondition.handle(cardIndex));

        // once the reveal event's done, dispatch a reveal event. we need to have the atOnce info before dispatching
        for (int i = 0; i < data.size(); i++) {
            // Events are sent only after the loop, once the group size is known. For example, 3
            // revealed cards get at-once positions 0, 1 and 2 of 3.
            EventReveal eventReveal = new EventReveal(data.get(i), getAbility().getSourceCardIndex(), getAbility());
            eventReveal.setAtOnce(i, data.size());
            Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventReveal);
        }
        // Effects waiting on these events resolve once, after all of them were processed.
        Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
        return (cardIndex);

    }

    /**
     * Quickly reveal the given card index.
     *
     * @param cardIndex the card index to reveal
     */
    public final void quickReveal(CardIndex cardIndex) {
        ActionQuickReveal action = new ActionQuickReveal(cardIndex);
        addAction(action);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ADD TO HAND">
    public final boolean addToHand(CardIndex cardIndex) {
        return addSingleCardAction(cardIndex, ActionAddToHand::new);
    }

    public final int addToHand(DataTable<CardIndex> data) {
        return (addMultiCardAction(data, ActionAddToHand::new));
    }

    public final boolean addToHand(GameConst.CardLocation location) {
        return addToHand(getOwner(), location);
    }

    public final boolean addToHand(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        ActionAddToHand action = new ActionAddToHand();
        addAction(action);
        return action.isSuccessful();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="RETURN TO DECK">
    /**
     * Return the given card index to the corresponding player's deck
     *
     * @param cardIndex
     * @param position the top or the bottom of the deck
     * @return true if the action is completed
     */
    public final boolean returnToDeck(CardIndex cardIndex, Deck.DeckPosition position) {
        return returnToDeck(cardIndex, position, 0);
    }

    /**
     * Return the given card index to deck
     *
     * @param cardIndex
     * @param position the top or the bottom of the deck
     * @param offset offset from top or bottom
     * @return true if the action is completed
     */
    public final boolean returnToDeck(CardIndex cardIndex, Deck.DeckPosition position, int offset) {
        return addSingleCardAction(cardIndex, c -> new ActionReturnToDeck(cardIndex, position));
    }

    public final int returnToDeck(DataTable<CardIndex> data, Deck.DeckPosition position) {
        return (addMultiCardAction(data, cardIndex -> new ActionReturnToDeck(cardIndex, position)));
    }

    public final boolean returnToDeck(GameConst.CardLocation location, Deck.DeckPosition position) {
        return returnToDeck(getOwner(), location, position);
    }

    public final boolean returnToDeck(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Deck.DeckPosition position) {
        return addSingleCardAction(cardIndex, c -> new ActionReturnToDeck(rolePlayer, location, position));
    }

    /**
     *
     * @param location
     * @param position
     */
    public final void returnToDeckOrdered(GameConst.CardLocation location, Deck.DeckPosition position) {
        returnToDeckOrdered(location, position, 1, AbilityConst.MAX_UNLIMITED);
    }

    public final void returnToDeckOrdered(GameConst.CardLocation location, Deck.DeckPosition position, int maxPicks) {
        returnToDeckOrdered(location, position, 1, maxPicks);
    }

    public final void returnToDeckOrdered(GameConst.CardLocation location, Deck.DeckPosition position, int minPicks, int maxPicks) {
        returnToDeckOrdered(getOwner(), location, position, minPicks, maxPicks);
    }

    /**
     * return one by one a few cards to the given player's deck at the given
     * edge
     *
     * @param rolePlayer the player who returns the cards
     * @param position the position of the card within the zone
     * @param minPicks minimum number of cards to return
     * @param maxPicks maximum number of cards to return
     */
    private void returnToDeckOrdered(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Deck.DeckPosition position, int minPicks, int maxPicks) {

        // Ordered returns only come from the looked, revealed or hand zones. Any other location
        // returns with nothing done.
        if (location != GameConst.CardLocation.LOOKED && location != GameConst.CardLocation.REVEALED && location != GameConst.CardLocation.HAND) {
            return;
        }

        Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
        if (zone == null || zone.getTotalCards() == 0) {
            return;
        }
        final FieldZoneStackOrderIndicator orderIndicator;

        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            orderIndicator = new FieldZoneStackOrderIndicator();
            // initiate return indicator
            final int totalCards = zone.getTotalCards();
            final ZoneDeck zoneDeck = (ZoneDeck) FieldData.getZoneByLocation(rolePlayer, GameConst.CardLocation.DECK_MAIN);
            Platform.runLater(() -> {
                orderIndicator.build(position == Deck.DeckPosition.TOP ? Zone.ZonePosition.TOP : Zone.ZonePosition.BOTTOM, Math.min(totalCards, maxPicks));
                TrackableAnimation ani = orderIndicator.attachToZone(zoneDeck);
                ani.setOnAnimationFinished(() -> {
                    callbackAction.getCallbackThread().resume("ani");
                });
                ani.play();
            });
            // This pause, together with the resume in the animation's finished handler, blocks the
            // callback thread until the FX animation ends. callbackAction must be set.
            callbackAction.getCallbackThread().pause("ani");
        }

        else {
            orderIndicator = null;
        }

        // if the action come from revealed zone, move cards to looked zone in order to allow the picker to pick the cards and spread animation
        if (location == GameConst.CardLocation.REVEALED) {
            // Revealed cards are first moved to the looked zone, so the picker can choose among
            // them. The effect waits until every move animation has finished.
            final Zone zoneRevealed = zone;
            final Zone zoneLooked = FieldData.getZoneByLocation(rolePlayer, GameConst.CardLocation.LOOKED);
            if (zoneLooked == null) {
                return;
            }

            Platform.runLater(() -> {
                // The tracker expects one finished move per revealed card before it resumes the
                // callback thread.
                AnimationTracker tracker = new AnimationTracker(zoneRevealed.getTotalCards());
                tracker.setOnTrackerAllFinished(() -> {
                    callbackAction.getCallbackThread().resume("ani");
                });
                TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
                for (Card3D card3D : zoneRevealed.getZoneCardList()) {
                    AnimationCardMove aniMove = new AnimationCardMove(card3D, zoneLooked);
                    aniMove.setOnAnimationFinished(() -> {
                        ActionLook.resetLookedCardIndex(card3D.getCardIndex(), getAbility());
                    });
                    aniMove.setAnimationTracker(tracker);
                    seqAni.getAnimationList().add(aniMove);
                }

                seqAni.play();
            });

            callbackAction.getCallbackThread().pause("ani");
            // From here on, picking reads from the looked zone, not the revealed one.
            zone = zoneLooked;
        }

        // create the target filter. if required zone is the hand, we need to make it a hand-based filter
        final TargetFilter filter = new TargetFilter(
                position == Deck.DeckPosition.TOP
                        ? TargetFilter.TargetHint.TOP
                        : TargetFilter.TargetHint.BOTTOM
        ).own();

        // Hand returns pick from the hand. Every other location picks from the looked zone.
        TargetFilter filterPicker = location != GameConst.CardLocation.HAND ? filter.fromLooked() : filter.fromHand();
        int picks = 0;
        CardIndex cardIndex;
        // Picking stops when the zone is empty, when maxPicks cards have been returned, or when
        // the player picks nothing. A minPicks of 0 makes every pick optional, and any other value
        // forces one card per pick.
        while (zone.getTotalCards() > 0 && picks++ < maxPicks && (cardIndex = playerTargetCard(rolePlayer, minPicks == 0 ? 0 : 1, 1, filterPicker).get()) != null) {
            // The image set is read before the card moves, for the order indicator that follows.
            final String imageSet = cardIndex.getImageSet();
            returnToDeck(cardIndex, position);
            if (orderIndicator != null) {
                Platform.runLater(() -> {
                    orderIndicator.next(imageSet);
                });
            }
        }

        // detach return indicator
        if (orderIndicator != null) {
            Platform.runLater(() -> {
                TrackableAnimation ani = orderIndicator.detach();
                ani.setOnAnimationFinished(() -> {
                    callbackAction.getCallbackThread().resume("ani");
                });
                ani.play();
            });
            callbackAction.getCallbackThread().pause("ani");
        }

    }

    /**
     * Return one by one the given cards to the deck of their owner at the
     * given position
     *
     * @param data the dataTable to read
     * @param position the position of the card within the zone
     * @return number of returned cards
     */
    public final int returnToDeckOrdered(DataTable<CardIndex> data, Deck.DeckPosition position) {
        if (data == null || data.get() == null) {
            return 0;
        }

        // Cards whose move back to the deck is blocked are dropped first, and so are not counted
        // in the result.
        data.andRemoveIf(c -> ActionReturnToDeck.isMovementBlocked(c, getAbility().getSourceCardIndex(), getAbility(), null));
        // don't transfer to looked if we have nothing to return
        if (data.isEmpty()) {
            return 0;
        }

        // if we have only one card, just return it
        else if (data.size() == 1) {
            // A single card is returned directly, with no looking and no ordering prompt.
            return returnToDeck(data, position);
        }

        // The cards are looked at so that they all sit in the looked zone, and their owner then
        // picks the return order from there.
        look(data);
        // now the look order is activated, we will have to return looked cards at the picker choice
        returnToDeckOrdered(data.get().getCurrentOwnerSafe(), GameConst.CardLocation.LOOKED, position, 1, AbilityConst.MAX_UNLIMITED);
        // The result is the number of cards offered for ordering, after blocked cards were
        // dropped.
        return data.size();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="PUT ON FIELD">
    /**
     * Put card on field
     *
     * @param cardIndex the card to put
     * @param location the location where to put
     * @return true is the action is completed successfully
     */
    public final boolean putOnField(CardIndex cardIndex, GameConst.CardLocation location) {
        return putOnField(cardIndex, location, 0);
    }
    // </editor-fold>

	public final boolean putOnField(CardIndex cardIndex, GameConst.CardLocation location, int flagsEnter) {
		if (cardIndex == null || location == null) {
			return false;
		}
		ActionPutOnFieldSIGNI action;
		// Cards in a private location are requested from their owner first, so their data is known
		// before they are placed.
		if (!GameConst.CardLocation.isPublic(cardIndex.getLocation())) {
			addAction(new ActionRequestInfoPrivateCard(cardIndex.getSourceCard3D()));
		}
		UseCondition useCondition = cardIndex.getIndexedInstance().getUseCondition();
		if (useCondition != null) { //has UseCondition
			DataTable<CardIndex> dataRisePickedCards = new DataTable<>();
			UseCondition.UseRequirement requirement;
			DataTable<CardIndex> dataPicks;
			for (int i = 0; i < useCondition.getTotalRequirements(); i++) {
				requirement = useCondition.getRequirement(i);
				// Requirements that hint at the center SIGNI zone are skipped here. The target
				// location is already given.
				if (!requirement.filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER)) {
					dataPicks = playerTargetCard(requirement.picks(), requirement.filter());
					// Running out of valid picks stops collecting. The put is still queued with
					// the picks gathered so far.
					if (dataPicks.get() == null) { //insufficient valid target
						break;
					}
					dataRisePickedCards.addAll(dataPicks);
				}
			}
			action = new ActionPutOnFieldSIGNI(cardIndex, dataRisePickedCards, location, flagsEnter);
		} else { //no UseCondition
			action = new ActionPutOnFieldSIGNI(cardIndex, location, flagsEnter);
		}
		addAction(action);
		return action.isSuccessful();
	}

	public final int putOnField(DataTable<CardIndex> data, DataTable<FieldZone> dataZones) {
		return putOnField(data, dataZones, 0);
	}

	public final int putOnField(DataTable<CardIndex> data, DataTable<FieldZone> dataZones, int flagsEnter) {
        // Cards and zones are paired by position, so both tables must have the same size.
        if (data == null || dataZones == null || data.isEmpty() || dataZones.isEmpty()
                || data.size() != dataZones.size() || data.get() == null || dataZones.get() == null) {
            return 0;
        }

        ActionPutOnFieldSIGNI action;
        CardIndex cardIndex;
        if (data.size() >= 2) { //flag every card when several are put on the field at once
            for (int i = 0; i < data.size(); i++) {
                cardIndex = data.get(i);
                if (cardIndex.getIndexedInstance() != null) {
                    cardIndex.getIndexedInstance().getCardStateFlags().addValue(
	                		8388608);
                }
            }
        }
        GameAction<CardIndex> prevAction = null;
        for (int i = 0; i < data.size(); i++) {
            cardIndex = data.get(i);
            if (!GameConst.CardLocation.isPublic(cardIndex.getLocation())) {
            	addAction(new ActionRequestInfoPrivateCard(cardIndex.getSourceCard3D()));
            }
            UseCondition useCondition = cardIndex.getIndexedInstance().getUseCondition();
            if (useCondition != null) { //has UseCondition
                DataTable<CardIndex> dataRisePickedCards = new DataTable<>();
                UseCondition.UseRequirement requirement;
                DataTable<CardIndex> dataPicks;
                for (int j = 0; j < useCondition.getTotalRequirements(); j++) {
                    requirement = useCondition.getRequirement(j);
                    if (!requirement.filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER)) {
                        dataPicks = playerTargetCard(requirement.picks(), requirement.filter());
                        if (dataPicks.get() == null) { //insufficient valid target
                            break;
                        }
                        dataRisePickedCards.addAll(dataPicks);
                    }
                }
                action = new ActionPutOnFieldSIGNI(cardIndex, dataRisePickedCards, dataZones.get(i).getZoneLocation(), flagsEnter);
            } else { //no UseCondition
                action = new ActionPutOnFieldSIGNI(cardIndex, dataZones.get(i).getZoneLocation(), flagsEnter);
            }
            // prevAction is never null after the loop, because the table was checked to be
            // non-empty.
            action.setAtOnce(prevAction, i, data.size()); //used to mark atonce performance methods to force events
            if (i != data.size() - 1) { //make sure our event waiters don't jump the gun for the next action
                action.treatAsMidEffAction();
            }
            prevAction = action;
            addAction(action);
        }
		return prevAction.getNumAtOnce();
	}

    public final boolean putOnField(CardIndex cardIndex) {
    	return putOnField(cardIndex, 0);
    }

    public final boolean putOnField(CardIndex cardIndex, int flagsEnter) {
        if (cardIndex == null) {
            return false;
        }
        ActionPutOnFieldSIGNI action;
        if (!GameConst.CardLocation.isPublic(cardIndex.getLocation())) {
            addAction(new ActionRequestInfoPrivateCard(cardIndex.getSourceCard3D()));
        }
        UseCondition useCondition = cardIndex.getIndexedInstance().getUseCondition();
        if (useCondition != null) { //has UseCondition
            GameConst.CardLocation location = null;
            DataTable<CardIndex> dataRisePickedCards = new DataTable<>();
            UseCondition.UseRequirement requirement;
            DataTable<CardIndex> dataPicks;
            boolean isRiseFromField;
            FieldZone fieldZone;
            for (int i = 0; i < useCondition.getTotalRequirements(); i++) {
                requirement = useCondition.getRequirement(i);
                isRiseFromField = requirement.filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER);
                // The target zone is picked once, before the first requirement that does not rise
                // from the center zone.
                if (location == null && !isRiseFromField) {
                	fieldZone = playerTargetZone(cardIndex.getCurrentOwnerSafe(),
                			new TargetFilter(TargetFilter.TargetHint.FIELD).own().SIGNI().playable(cardIndex)).get();
                    if (fieldZone == null) { //invalid target
                        break;
                    }
                    location = fieldZone.getZoneLocation();
                }
                dataPicks = playerTargetCard(requirement.picks(), requirement.filter());
                if (dataPicks.get() == null) { //insufficient valid target
                    break;
                }
                dataRisePickedCards.addAll(dataPicks);
                // When rising from the field, the location comes from the last card picked for
                // that requirement.
                if (location == null && isRiseFromField) {
                    location = dataPicks.get(dataPicks.size() - 1).getLocation();
                }
            }
            action = new ActionPutOnFieldSIGNI(cardIndex, dataRisePickedCards, location, flagsEnter);
        } else { //no UseCondition
        	FieldZone fieldZone = playerTargetZone(cardIndex.getCurrentOwnerSafe(),
                    new TargetFilter(TargetFilter.TargetHint.FIELD).own().SIGNI().playable(cardIndex)).get();
            // Picking no zone passes a null location to the put action.
            GameConst.CardLocation location = fieldZone != null? fieldZone.getZoneLocation() : null;
            action = new ActionPutOnFieldSIGNI(cardIndex, location, flagsEnter);
        }
        addAction(action);
        return action.isSuccessful();
    }

    public final int putOnField(DataTable<CardIndex> data) {
        return putOnField(data, 0);
    }

    public final int putOnField(DataTable<CardIndex> data, int flagsEnter) {
        if (data == null || data.isEmpty() || data.get() == null) {
            return 0;
        }
        ActionPutOnFieldSIGNI action;
        GameAction<CardIndex> prevAction = null;
        CardIndex cardIndex;
        if (data.size() >= 2) { //flag every card when several are put on the field at once
            for (int i = 0; i < data.size(); i++) {
                cardIndex = data.get(i);
                if (cardIndex.getIndexedInstance() != null) {
                    cardIndex.getIndexedInstance().getCardStateFlags().addValue(
                    		8388608);
                }
            }
        }
        for (int i = 0; i < data.size(); i++) {
            cardIndex = data.get(i);
            if (!GameConst.CardLocation.isPublic(cardIndex.getLocation())) {
                addAction(new ActionRequestInfoPrivateCard(cardIndex.getSourceCard3D()));
            }
            UseCondition useCondition = cardIndex.getIndexedInstance().getUseCondition();
            if (useCondition != null) { //has UseCondition
                GameConst.CardLocation location = null;
                DataTable<CardIndex> dataRisePickedCards = new DataTable<>();
                UseCondition.UseRequirement requirement;
                DataTable<CardIndex> dataPicks;
                boolean isRiseFromField;
                FieldZone fieldZone;
                for (int j = 0; j < useCondition.getTotalRequirements(); j++) {
                    requirement = useCondition.getRequirement(j);
                    isRiseFromField =
                    		requirement.filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER);
                    if (location == null && !isRiseFromField) {
                    	fieldZone = playerTargetZone(cardIndex.getCurrentOwnerSafe(),
                    			new TargetFilter(TargetFilter.TargetHint.FIELD).own().SIGNI().playable(cardIndex)).get();
                        if (fieldZone == null) { //invalid picked zone target
                            break;
                        }
                        location = fieldZone.getZoneLocation();
                    }
                    dataPicks = playerTargetCard(requirement.picks(), requirement.filter());
                    if (dataPicks.get() == null) { //insufficient valid target
                        break;
                    }
                    dataRisePickedCards.addAll(dataPicks);
                    if (location == null && isRiseFromField) {
                        location = dataPicks.get(dataPicks.size() - 1).getLocation();
                    }
                }
                action = new ActionPutOnFieldSIGNI(cardIndex, dataRisePickedCards, location, flagsEnter);
            } else { //no UseCondition
            	FieldZone fieldZone = playerTargetZone(cardIndex.getCurrentOwnerSafe(),
            			new TargetFilter(TargetFilter.TargetHint.FIELD).own().SIGNI().playable(cardIndex)).get();
                GameConst.CardLocation location = fieldZone != null? fieldZone.getZoneLocation() : null;
                action = new ActionPutOnFieldSIGNI(cardIndex, location, flagsEnter);
            }
            action.setAtOnce(prevAction, i, data.size());
            if (i != data.size() - 1) { //make sure our event waiters don't jump the gun for the next action
                action.treatAsMidEffAction();
            }
            prevAction = action;
            addAction(action);
        }
        return prevAction != null? prevAction.getNumAtOnce() : 0;
    }

	public final boolean moveToZone(CardIndex cardIndex, GameConst.CardLocation location) {
		return moveToZone(cardIndex, location, false);
	}

	private boolean moveToZone(CardIndex cardIndex, GameConst.CardLocation location, boolean isSilent) {
		// cardIndex must not be null. A card already in the target location is not moved.
		return cardIndex.getLocation() != location
				&& addSingleCardAction(cardIndex, c -> new ActionMoveToSIGNIZone(cardIndex, location, isSilent));
	}

	public final boolean exchange(CardIndex cardIndex1, CardIndex cardIndex2) {
		return exchange(cardIndex1, cardIndex2, false);
	}

	private boolean exchange(CardIndex cardIndex1, CardIndex cardIndex2, boolean isSilent) {
		// Swapping a card with itself, or two cards in the same location, is refused.
		return cardIndex1 != null && cardIndex2 != null && cardIndex1 != cardIndex2
				&& cardIndex1.getLocation() != cardIndex2.getLocation()
				&& addSingleCardAction(cardIndex1, c -> new ActionExchange(cardIndex1, cardIndex2, isSilent));
	}
	
	public final void deleteZone(FieldZone fieldZone, ChronoDuration chronoDuration) {
		// Only SIGNI zones can be deleted. The action is raised on behalf of the opponent.
		if (!(fieldZone instanceof ZoneSIGNI)) { //only SIGNI zones can be deleted
			return;
		}
		ActionZoneDelete action = new ActionZoneDelete(this.getOpponent(), fieldZone, chronoDuration);
		addAction(action);
	}

	public final void rearrangeAll(Game.GamePlayerRole rolePlayer) {
		rearrangeAll(getOwner(), rolePlayer);
	}

	public final void rearrangeAll(Game.GamePlayerRole rolePlayerArranger, Game.GamePlayerRole rolePlayer) {
		//save the locations and mark only the SIGNI that have moved
		Map<CardIndex, GameConst.CardLocation> oldLocations = new HashMap<>();
		// newLocations holds only cards currently away from their starting zone. oldLocations
		// keeps the zone each SIGNI held before any move.
		Map<CardIndex, GameConst.CardLocation> newLocations = new HashMap<>();
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (GameConst.SIGNIZonePosition zonePosition : GameConst.SIGNIZonePosition.values()) {
			if (FieldZone.isOccupied(field.getSIGNIZone(zonePosition))) {
				CardIndex cardIndexSIGNI = field.getSIGNIZone(zonePosition).getTopCard().getCardIndex();
				oldLocations.put(cardIndexSIGNI, cardIndexSIGNI.getLocation());
			}
		}

		//rearrange code
		CardIndex target, target2;
		FieldZone fieldZone;
		// Picking no card, which is allowed by a minimum of 0, ends the rearranging. An empty zone
		// pick skips that round but keeps the loop going.
		while ((target = playerTargetCard(
				rolePlayerArranger, 0, 1, AbilityConst.ChoiceLogic.DEFAULT,
				new TargetFilter(TargetFilter.TargetHint.MOVE)
					.ownedBy(rolePlayer)
					.SIGNI(),
				null, false)
					.get()) != null) {
			fieldZone = playerTargetZone(
					rolePlayerArranger, 0, 1,
					new TargetFilter(TargetFilter.TargetHint.MOVE)
						.ownedBy(rolePlayer)
						.SIGNI()
						.except(target))
					.get();
			if (fieldZone != null) {
				// A card dropped on an occupied zone is exchanged with its top card. A card
				// dropped on an empty zone is just moved.
				if (FieldZone.isOccupied(fieldZone)) {
					target2 = fieldZone.getTopCard().getCardIndex();
					if (exchange(target, target2, true)) {
						updateRearrangedCardLocation(target, oldLocations, newLocations);
						updateRearrangedCardLocation(target2, oldLocations, newLocations);
					}
				} else {
					if (moveToZone(target, fieldZone.getZoneLocation(), true)) {
						updateRearrangedCardLocation(target, oldLocations, newLocations);
					}
				}
			}
		}

		ActionEmpty<CardIndex> actionDataHolder = new ActionEmpty<>();
		// Events are sent only after the player stops rearranging, and only for cards whose final
		// zone differs from their starting zone. The moves themselves ran silently.
		for (CardIndex cardIndexSIGNI : newLocations.keySet()) {
			cardIndexSIGNI.setPreviousLocation(oldLocations.get(cardIndexSIGNI));
			actionDataHolder.getDataTable().add(cardIndexSIGNI);
		}
		EventMove eventMove;
		EventPlace eventPlace;
		for (int i = 0; i < actionDataHolder.getDataTable().size(); i++) {
			eventMove = new EventMove(
					actionDataHolder.getDataTable().get(i),
					getAbility().getSourceCardIndex(),
					getAbility(),
					null,
					newLocations.get(actionDataHolder.getDataTable().get(i)));
			// Every move and place event shares the same at-once group, sized by the number of
			// cards that really moved.
			eventMove.setAtOnce(actionDataHolder, i, newLocations.size());
			eventPlace = new EventPlace(
					actionDataHolder.getDataTable().get(i),
					getAbility().getSourceCardIndex(),
					getAbility());
			eventPlace.setAtOnce(actionDataHolder, i, newLocations.size());
			Game.getCurrentGame().getGameRules().getEffectProcessor().processAbilitiesAndWait(eventMove, eventPlace);
		}
		//if it was successful, resolve waiting effects
		if (actionDataHolder.isSuccessful()) {
			Game.getCurrentGame().getGameRules().getEffectProcessor().resolveWaitingEffects();
		}
	}

	private void updateRearrangedCardLocation(
			CardIndex cardIndex,
			Map<CardIndex, GameConst.CardLocation> oldLocations,
			Map<CardIndex, GameConst.CardLocation> newLocations) {
		// A card that ends up back on its starting zone is dropped from newLocations. A swap that
		// is later swapped back therefore produces no move or place event.
		if (cardIndex.getLocation() == oldLocations.get(cardIndex)) {
			newLocations.remove(cardIndex);
		} else {
			newLocations.put(cardIndex, cardIndex.getLocation());
		}
	}

	//returns the cards charged into ener
	public final DataTable<CardIndex> enerCharge(int count) {
		return enerCharge(getOwner(), count);
	}

	public final DataTable<CardIndex> enerCharge(Game.GamePlayerRole rolePlayer, int count) {
		return enerCharge(rolePlayer, count, false);
	}

	private DataTable<CardIndex> enerCharge(Game.GamePlayerRole rolePlayer, int count, boolean isSilent) {
		ActionEnerCharge action;
		DataTable<CardIndex> data = new DataTable<>();
		// One charge action is queued per count. Their results are merged, and an empty result
		// holds a single null.
		for (int i = 0; i < count; i++) {
			action = new ActionEnerCharge(isSilent);
			addAction(action);
			data.addAll(action.getDataTable());
		}
		if (data.isEmpty()) {
			data.add(null);
		}
		return data;
	}

	public final DataTable<CardIndex> putInEner(int count) {
		// This is a silent ener charge.
		return enerCharge(getOwner(), count, true);
	}

	//put a card on the ener zone
	public final boolean putInEner(CardIndex cardIndex) {
		return addSingleCardAction(cardIndex,
				ActionPutInEner::new);
	}

	//put a card into ener
	public final boolean putInEner(GameConst.CardLocation location) {
		return putInEner(getOwner(), location);
	}

	public final boolean putInEner(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
		ActionPutInEner action = new ActionPutInEner();
		addAction(action);
		return action.isSuccessful();
	}

	public final int putInEner(DataTable<CardIndex> data) {
		return addMultiCardAction(data,
				ActionPutInEner::new);
	}

	public final boolean putInCheckZone(CardIndex cardIndex) {
		return addSingleCardAction(cardIndex,
				ActionPutInCheckZone::new);
	}

	public final int putInCheckZone(DataTable<CardIndex> data) {
		return addMultiCardAction(data,
				ActionPutInCheckZone::new);
	}

	public final CardIndex putInCheckZone(GameConst.CardLocation location) {
		return putInCheckZone(getOwner(), location, Zone.ZonePosition.TOP);
	}

	public final CardIndex putInCheckZone(GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
		return putInCheckZone(getOwner(), location, zonePosition);
	}

	public final CardIndex putInCheckZone(
			Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, Zone.ZonePosition zonePosition) {
		ActionPutInCheckZone action = new ActionPutInCheckZone(zonePosition);
		addAction(action);
		return action.getDataTable().get();
	}

	public final DataTable<CardIndex> addToLifeCloth(int count) {
		return addToLifeCloth(getOwner(), count);
	}

	public final DataTable<CardIndex> addToLifeCloth(int count, Deck.DeckPosition position) {
		return addToLifeCloth(getOwner(), count, position);
	}

	public final DataTable<CardIndex> addToLifeCloth(Game.GamePlayerRole rolePlayer, int count) {
		return addToLifeCloth(rolePlayer, count, Deck.DeckPosition.TOP);
	}

	public final DataTable<CardIndex> addToLifeCloth(Game.GamePlayerRole rolePlayer,
			int count, Deck.DeckPosition position) {
		ActionAddToLifeCloth action = new ActionAddToLifeCloth(rolePlayer, count, position);
		addAction(action);
		return action.getDataTable();
	}

	public final boolean addToLifeCloth(CardIndex cardIndex) {
		return addSingleCardAction(cardIndex,
				ActionAddToLifeCloth::new);
	}

	public final int addToLifeCloth(DataTable<CardIndex> data) {
		return addMultiCardAction(data,
				ActionAddToLifeCloth::new);
	}

	public final DataTable<CardIndex> millDeck(int numToMill) {
		return millDeck(getOwner(), numToMill, Deck.DeckPosition.TOP); //use top by default
	}

	public final DataTable<CardIndex> millDeck(int numToMill, Deck.DeckPosition position) {
		return millDeck(getOwner(), numToMill, position);
	}

	public final DataTable<CardIndex> millDeck(Game.GamePlayerRole rolePlayer, int numToMill) {
		return millDeck(rolePlayer, numToMill, Deck.DeckPosition.TOP);
	}

	public final DataTable<CardIndex> millDeck(Game.GamePlayerRole rolePlayer,
			int numToMill, Deck.DeckPosition position) {
		// Milling a non-positive count or an empty deck returns the null marker and queues
		// nothing.
		if (numToMill <= 0 || getDeckCount(rolePlayer) == 0) {
			return new DataTable<>(null);
		}

		ActionRequestInfoDeck actionDeckInfo;
		ActionMillDeck action;
		// The deck info request supplies the cards that the mill action then moves.
		actionDeckInfo = new ActionRequestInfoDeck(rolePlayer, numToMill, position);
		addAction(actionDeckInfo);
		action = new ActionMillDeck(rolePlayer, actionDeckInfo.getDataTable(), position);
		addAction(action);
		return action.getDataTable();
	}

	public final DataTable<CardIndex> millDeckUntil(
			Game.GamePlayerRole rolePlayer, CardFunctionalConditionalHandler handlerStopCondition) {
		//the stop condition is not applied yet; mills a single card from the top
		return millDeck(rolePlayer, 1, Deck.DeckPosition.TOP);
	}

	public final DataTable<CardIndex> crush(Game.GamePlayerRole rolePlayer) {
		return crush(rolePlayer, AbilityConst.LifeBurst.ACTIVATE);
	}

	public final DataTable<CardIndex> crush(Game.GamePlayerRole rolePlayer, AbilityConst.LifeBurst lifeBurst) {
		ActionCrush action = new ActionCrush(rolePlayer, lifeBurst);
		addAction(action);
		return action.getDataTable();
	}

	public final boolean damage(Game.GamePlayerRole rolePlayer) {
		ActionDamage action = new ActionDamage(rolePlayer);
		addAction(action);
		return action.isSuccessful();
	}

	public final boolean up() {
		return up(getAbility().getSourceCardIndex());
	}

	public final boolean up(CardIndex cardIndex) {
		return addSingleCardAction(cardIndex,
				ActionUp::new);
	}

	public final int up(DataTable<CardIndex> data) {
		return addMultiCardAction(data,
				ActionUp::new);
	}

	public final boolean down() {
		return down(getAbility().getSourceCardIndex());
	}

	public final boolean down(CardIndex cardIndex) {
		return addSingleCardAction(cardIndex,
				ActionDown::new);
	}

	public final int down(DataTable<CardIndex> data) {
		return addMultiCardAction(data,
				ActionDown::new);
	}

    /**
     * Freeze the target SIGNI.
     * @param indexSIGNI target SIGNI.
     */
    public final boolean freeze(CardIndex indexSIGNI)
    {
        return addSingleCardAction(indexSIGNI, ActionFreeze::new);
    }

    /**
     * Freeze the targets SIGNI.
     * @param dataSIGNI targets.
     * @return the number of targets affected.
     */
    public final int freeze(DataTable<CardIndex> dataSIGNI)
    {
        return addMultiCardAction(dataSIGNI, ActionFreeze::new);
    }

    // Flip actions

    /**
     * Flip the target card.
     * @param indexCard target card.
     * @param cardFace the face to flip the card to.
     * @see #flip(CardIndex, CardConst.CardFace, boolean)
     * @see #flip(DataTable, CardConst.CardFace)
     */
    public final boolean flip(CardIndex indexCard, CardConst.CardFace cardFace)
    {
        return flip(indexCard, cardFace, false);
    }

    /**
     * Flip the target card.
     * @param indexCard target card.
     * @param cardFace the face to flip the card to.
     * @param allowOccupied {@code true} to allow flipping when the place is occupied.
     * @see #flip(CardIndex, CardConst.CardFace)
     * @see #flip(DataTable, CardConst.CardFace)
     */
    public final boolean flip(CardIndex indexCard, CardConst.CardFace cardFace, boolean allowOccupied)
    {
        return addSingleCardAction(indexCard, c -> new ActionFlip(indexCard, cardFace, allowOccupied));
    }

    /**
     * Flip the targets cards.
     * @param dataCards targets.
     * @param cardFace the face to flip the cards to.
     * @return the number of targets affected.
     */
    public final int flip(DataTable<CardIndex> dataCards, CardConst.CardFace cardFace)
    {
        return addMultiCardAction(dataCards, indexCard -> new ActionFlip(indexCard, cardFace));
    }

    /**
     * Gain power for a target SIGNI.
     * @param indexSIGNI target SIGNI.
     * @param addValue the added power.
     * @param chrono duration of this effect.
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void gainPower(CardIndex indexSIGNI, double addValue, ChronoDuration chrono)
    {
        addSingleCardAction(indexSIGNI, c -> new ActionGainPower(indexSIGNI, addValue, chrono));
    }

    /**
     * Gain power for target SIGNI.
     * @param dataSIGNI target SIGNI.
     * @param addValue the added power.
     * @param chrono duration of this effect.
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #gainValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void gainPower(DataTable<CardIndex> dataSIGNI, double addValue, ChronoDuration chrono)
    {
        addMultiCardAction(dataSIGNI, indexSIGNI -> new ActionGainPower(indexSIGNI, addValue, chrono));
    }

    /**
     * Set base power for a target SIGNI.
     * @param indexSIGNI target SIGNI.
     * @param newValue the power to set.
     * @param chrono duration of this effect.
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void setBasePower(CardIndex indexSIGNI, double newValue, ChronoDuration chrono)
    {
        addSingleCardAction(indexSIGNI, c -> new ActionSetBasePower(indexSIGNI, newValue, chrono));
    }

    /**
     * Set base power for target SIGNI.
     * @param dataSIGNI target SIGNI.
     * @param newValue the power to set.
     * @param chrono duration of this effect.
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoDuration)
     * @see #setBaseValue(CardIndex, ModifiableVariable, Object, ChronoRecordScheduler.ChronoRecord)
     */
    public final void setBasePower(DataTable<CardIndex> dataSIGNI, double newValue, ChronoDuration chrono)
    {
        addMultiCardAction(dataSIGNI, indexSIGNI -> new ActionSetBasePower(indexSIGNI, newValue, chrono));
    }

    /**
     * Gain some value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param addValue the value (data type) to add.
     * @param chrono duration of this effect.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #gainPower(CardIndex, double, ChronoDuration)
     * @see #gainPower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
        void gainValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, T addValue, ChronoDuration chrono)
    {
        gainValue(indexCard, mod, addValue, new ChronoRecordScheduler.ChronoRecord(indexCard, chrono));
    }

    /**
     * Gain some value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param addValue the value (data type) to add.
     * @param chrono the chrono record to follow.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #gainPower(CardIndex, double, ChronoDuration)
     * @see #gainPower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
        void gainValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, T addValue, ChronoRecordScheduler.ChronoRecord chrono)
    {
        // Any null argument returns without queuing.
        if (indexCard == null || mod == null || addValue == null)
            return;

        ActionGainValue<T, V, M> gain = new ActionGainValue<>(indexCard, mod, addValue, chrono);
        addAction(gain);
    }

    /**
     * Set base value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param newValue the value (data type) to set.
     * @param chrono duration of this effect.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #setBasePower(CardIndex, double, ChronoDuration)
     * @see #setBasePower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
        void setBaseValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, V newValue, ChronoDuration chrono)
    {
        setBaseValue(indexCard, mod, newValue, new ChronoRecordScheduler.ChronoRecord(indexCard, chrono));
    }

    /**
     * Set base value for a target card.
     * @param indexCard source card to record the value.
     * @param mod the modifiable value to update.
     * @param newValue the value (data type) to set.
     * @param chrono the chrono record to follow.
     * @param <T> data type of modifiable value to update.
     * @param <V> data type of the whole modifiable value.
     * @param <M> the modifiable value type.
     * @see #setBasePower(CardIndex, double, ChronoDuration)
     * @see #setBasePower(DataTable, double, ChronoDuration)
     */
    public final <T, V, M extends ModifiableVariable<T, V, M>>
    void setBaseValue(CardIndex indexCard, ModifiableVariable<T, V, M> mod, V newValue, ChronoRecordScheduler.ChronoRecord chrono)
    {
        if (indexCard == null || mod == null || newValue == null)
            return;

        ActionSetBaseValue<T, V, M> gain = new ActionSetBaseValue<>(indexCard, mod, newValue, chrono);
        addAction(gain);
    }

    /**
     * Add some card rule check handler.
     * @param ruleCheckType rule check type.
     * @param indexCard card to record.
     * @param chrono duration of this effect.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType, Game.GamePlayerRole, ChronoDuration, RuleCheck.RuleCheckHandler)
     */
    public final <T, V extends CardRuleCheckData>
        void addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType ruleCheckType, CardIndex indexCard,
                              ChronoDuration chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        addCardRuleCheck(ruleCheckType, indexCard, new ChronoRecordScheduler.ChronoRecord(indexCard, chrono), handler);
    }

    /**
     * Add some card rule check handler.
     * @param ruleCheckType rule check type.
     * @param indexCard card to record.
     * @param chrono chrono record to follow.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType, Game.GamePlayerRole, ChronoDuration, RuleCheck.RuleCheckHandler)
     */
    @SuppressWarnings("unchecked")
    public final <T, V extends CardRuleCheckData>
        void addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType ruleCheckType, CardIndex indexCard,
                              ChronoRecordScheduler.ChronoRecord chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        // The rule check of the given type is read from the card's own registry.
        RuleCheck<T, V> ruleCheck = (RuleCheck<T, V>) indexCard.getIndexedInstance().getRCRegistry().getRuleCheck(ruleCheckType);
        chrono.assignOwner(getOwner());
        // The handler is registered whenever the record is added, and the ability read at that
        // moment is its source.
        chrono.setOnChronoRecordAdded(() -> ruleCheck.addRuleCheck(handler, getAbility()));
        chrono.setOnChronoRecordExpired(() -> ruleCheck.removeRuleCheck(handler));

        Game.getCurrentGame().getChronoScheduler().addChronoRecord(chrono);
    }

    /**
     * Add some player rule check handler.
     * @param ruleCheckType rule check type.
     * @param rolePlayer role of the target player.
     * @param chrono duration of this effect.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType, CardIndex, ChronoDuration, RuleCheck.RuleCheckHandler)
     */
    public final <T, V extends PlayerRuleCheckData>
        void addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType ruleCheckType, Game.GamePlayerRole rolePlayer,
                                ChronoDuration chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        addPlayerRuleCheck(ruleCheckType, rolePlayer, new ChronoRecordScheduler.ChronoRecord(chrono), handler);
    }

    /**
     * Add some player rule check handler.
     * @param ruleCheckType rule check type.
     * @param rolePlayer role of the target player.
     * @param chrono chrono record to follow.
     * @param handler the handler to process.
     * @param <T> data type of the rule check.
     * @param <V> the rule check type.
     * @see #addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType, CardIndex, ChronoRecordScheduler.ChronoRecord, RuleCheck.RuleCheckHandler)
     */
    @SuppressWarnings("unchecked")
    public final <T, V extends PlayerRuleCheckData>
        void addPlayerRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType ruleCheckType, Game.GamePlayerRole rolePlayer,
                                ChronoRecordScheduler.ChronoRecord chrono, RuleCheck.RuleCheckHandler<T, V> handler)
    {
        RuleCheck<T, V> ruleCheck = (RuleCheck<T, V>) Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleCheck(ruleCheckType);
        // Rules that force the turn player to pass get no record owner. Every other rule gets this
        // card's owner.
        if (ruleCheckType != PlayerRuleCheckRegistry.PlayerRuleCheckType.MUST_PASS_TURN_PLAYER)
            chrono.assignOwner(getOwner());
        chrono.setOnChronoRecordAdded(() -> ruleCheck.addRuleCheck(handler, getAbility()));
        chrono.setOnChronoRecordExpired(() -> ruleCheck.removeRuleCheck(handler));

        Game.getCurrentGame().getChronoScheduler().addChronoRecord(chrono);
    }

    /**
     * Set some player rule value.
     * @param rolePlayer role of the target player.
     * @param ruleValueType rule value type.
     * @param newValue new value to update.
     * @param chrono duration of this effect.
     * @see #addPlayerRuleValue(Game.GamePlayerRole, PlayerRuleCheckRegistry.PlayerRuleValueType, Integer, ChronoDuration)
     */
    public void setPlayerRuleValue(Game.GamePlayerRole rolePlayer, PlayerRuleCheckRegistry.PlayerRuleValueType ruleValueType, Integer newValue, ChronoDuration chrono)
    {
        if (rolePlayer == null || ruleValueType == null)
            return;

        ModifiableInteger mod = Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleValue(ruleValueType);
        // The base value takes effect right away. It is set again each time the record is added
        // and removed when the record expires.
        ModifiableVariable.ModifiableValueReference<Integer> valueReference = mod.setBaseValue(newValue);
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(chrono);
        record.assignOwner(getOwner());
        record.setOnChronoRecordAdded(() -> mod.setBaseValue(valueReference));
        record.setOnChronoRecordExpired(() -> mod.removeBaseValue(valueReference));
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
    }

    /**
     * Add some player rule value.
     * @param rolePlayer role of the target player.
     * @param ruleValueType rule value type.
     * @param newValue new value to update.
     * @param chrono duration of this effect.
     * @see #setPlayerRuleValue(Game.GamePlayerRole, PlayerRuleCheckRegistry.PlayerRuleValueType, Integer, ChronoDuration)
     */
    public void addPlayerRuleValue(Game.GamePlayerRole rolePlayer, PlayerRuleCheckRegistry.PlayerRuleValueType ruleValueType, Integer newValue, ChronoDuration chrono)
    {
        if (rolePlayer == null || ruleValueType == null)
            return;

        ModifiableInteger mod = Game.getCurrentGame().getGameRules().getPlayerRuleChecks(rolePlayer).getRuleValue(ruleValueType);
        // The added value takes effect right away, with the same record lifecycle as
        // setPlayerRuleValue.
        ModifiableVariable.ModifiableValueReference<Integer> valueReference = mod.addValue(newValue);
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(chrono);
        record.assignOwner(getOwner());
        record.setOnChronoRecordAdded(() -> mod.addValue(valueReference));
        record.setOnChronoRecordExpired(() -> mod.removeValue(valueReference));
        Game.getCurrentGame().getChronoScheduler().addChronoRecord(record);
    }

    /**
     * Look a card in the main deck.
     * @param targetFilter the target filter.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(TargetFilter targetFilter)
    {
        return searchDeck(getOwner(), 0, 1, targetFilter, null, Deck.DeckType.MAIN);
    }

    /**
     * Look a card in the deck of the given type.
     * @param targetFilter the target filter.
     * @param deckType the deck type to look for the target.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(TargetFilter targetFilter, Deck.DeckType deckType)
    {
        return searchDeck(getOwner(), 0, 1, targetFilter, null, deckType);
    }

    /**
     * Look some cards in the main deck.
     * @param maxSearch number of cards to search (used as both minimum and maximum).
     * @param targetFilter the target filter.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(int maxSearch, TargetFilter targetFilter)
    {
        return searchDeck(getOwner(), maxSearch, maxSearch, targetFilter, null, Deck.DeckType.MAIN);
    }

    /**
     * Look some cards in the main deck.
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(int minSearch, int maxSearch, TargetFilter targetFilter)
    {
        return searchDeck(getOwner(), minSearch, maxSearch, targetFilter, null, Deck.DeckType.MAIN);
    }

    /**
     * Look some cards in the main deck.
     * <p>You can specify condition to support more detailed queries.</p>
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @param condition the condition to filter targets before picking up.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(int minSearch, int maxSearch, TargetFilter targetFilter,
                                                 ConditionHandler<CardIndex> condition)
    {
        return searchDeck(getOwner(), minSearch, maxSearch, targetFilter, condition, Deck.DeckType.MAIN);
    }

    /**
     * Look some cards in the deck of the specified player.
     * @param rolePlayer role of the player whose field is highlighted.
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @param deckType the deck type to look for the target.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(Game.GamePlayerRole rolePlayer, int minSearch, int maxSearch,
                                                 TargetFilter targetFilter, Deck.DeckType deckType)
    {
        return searchDeck(rolePlayer, minSearch, maxSearch, targetFilter, null, deckType);
    }

    /**
     * Look some cards in the deck of the specified player.
     * <p>You can specify condition to support more detailed queries.</p>
     * @param rolePlayer role of the player whose field is highlighted.
     * @param minSearch minimum number of search.
     * @param maxSearch maximum number of search.
     * @param targetFilter the target filter.
     * @param condition the condition to filter targets before picking up.
     * @param deckType the deck type to look for the target.
     * @return a data table with data found (can be empty).
     */
    public final DataTable<CardIndex> searchDeck(Game.GamePlayerRole rolePlayer, int minSearch, int maxSearch,
                                                 TargetFilter targetFilter, ConditionHandler<CardIndex> condition,
                                                 Deck.DeckType deckType)
    {
        GameConst.CardLocation searchLocation = deckType == Deck.DeckType.LRIG ? GameConst.CardLocation.DECK_LRIG : GameConst.CardLocation.DECK_MAIN;
        if (targetFilter != null)
        {
            // The search filter is narrowed to the owner's cards in the searched deck, and the
            // narrowed filter is used from here on.
            targetFilter = targetFilter.own().fromLocation(searchLocation);
            targetFilter.setSourceAbility(getAbility());
        }

        // For manual control, acquire the deck info and search deck. Otherwise, do the usual picking up.
        GameAction<CardIndex> action;
        Platform.runLater(() -> GameField.highlightPlayerField(rolePlayer));
        if (PlayerControl.isChoosingPlayer(rolePlayer)) // Manual control
        {
            // Calls to get required deck data for using later
            ActionRequestInfoDeck actionDeckInfo = new ActionRequestInfoDeck();
            addAction(actionDeckInfo);

            // Search
            action = new ActionManualSearchDeck(minSearch, maxSearch, targetFilter, condition, getOwner(), searchLocation);
        }

        else // Automatic control
        {
            // Empty action in place of the deck info request
            ActionEmpty<CardIndex> actionDeckInfo = new ActionEmpty<>();
            addAction(actionDeckInfo);

            // Pick up
            action = new ActionPlayerChoiceCard();
        }

        addAction(action);
        return action.getDataTable();
    }

    // Shuffle deck actions

    /**
     * Shuffle the card's owner's deck.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck(int, Deck.DeckPosition)
     * @see #shuffleDeck(Game.GamePlayerRole)
     * @see #shuffleDeck(Game.GamePlayerRole, int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck() {
        // An offset range of -1 shuffles the whole deck.
        return shuffleDeck(-1, Deck.DeckPosition.TOP);
    }

    /**
     * Shuffle player's deck.
     * @param rolePlayer the player to shuffle card deck.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck(int, Deck.DeckPosition)
     * @see #shuffleDeck()
     * @see #shuffleDeck(Game.GamePlayerRole, int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck(Game.GamePlayerRole rolePlayer) {
        return shuffleDeck(rolePlayer, -1, Deck.DeckPosition.TOP);
    }

    /**
     * Shuffle card owner's deck.
     * @param offsetRange offset of selected cards from the specified deck position (can be {@code -1} to select all).
     * @param position the starting deck position to shuffle.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck()
     * @see #shuffleDeck(Game.GamePlayerRole)
     * @see #shuffleDeck(Game.GamePlayerRole, int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck(int offsetRange, Deck.DeckPosition position) {
        return shuffleDeck(getOwner(), offsetRange, position);
    }

    /**
     * Shuffle player's deck.
     * @param rolePlayer the player to shuffle the deck.
     * @param offsetRange offset of selected cards from the specified deck position (can be {@code -1} to select all).
     * @param position the starting deck position to shuffle.
     * @return {@code true} if shuffling are completed successfully.
     * @see #shuffleDeck()
     * @see #shuffleDeck(Game.GamePlayerRole)
     * @see #shuffleDeck(int, Deck.DeckPosition)
     */
    public final boolean shuffleDeck(Game.GamePlayerRole rolePlayer, int offsetRange, Deck.DeckPosition position) {
        ActionShuffleDeck action = new ActionShuffleDeck(rolePlayer, offsetRange, position);
        addAction(action);

        return action.isSuccessful();
    }

    /**
     * Shuffle the player's LIFE CLOTH deck.
     * <p>Currently only adds an empty action.</p>
     */
    public final void shuffleLifeCloth() {
        addAction(new ActionEmpty<>());
    }

    /**
     * Cancel the target card.
     * @param indexCard target card.
     * @return {@code true} if the cancellation is completed successfully.
     */
    public final boolean cancel(CardIndex indexCard) {
        return addSingleCardAction(indexCard, ActionCancel::new);
    }

    /**
     * Transform a card into another.
     * @param target card to transform.
     * @param imageSetSource image set of the new transformed card.
     * @param chrono duration of this effect.
     * @return some newly created card represented as a card instance.
     */
    public final Card.IndexedInstance transform(CardIndex target, String imageSetSource, ChronoDuration chrono) {
        ActionTransform action = new ActionTransform(target, imageSetSource, chrono);
        addAction(action);

        return action.getDataTable().get();
    }

    /**
     * Craft some card.
     * @param imageSet image set of the crafted card.
     * @return a card index of the crafted card.
     */
    public final CardIndex craft(String imageSet) {
        ActionCraft action = new ActionCraft(getOwner(), imageSet);
        addAction(action);

        return action.getDataTable().get();
    }

    /**
     * Increase the amount of coins for the owner of this card by some value.
     * @param value the coins to add to the player.
     */
    public final void gainCoins(int value) {
        ActionGainCoins action = new ActionGainCoins(getOwner(), value);
        addAction(action);
    }

    /**
     * Invite some number of collabo livers for the owner of this card.
     * @param maxCount invite count.
     */
    public final void inviteCollaboLivers(int maxCount) {
        ActionInviteCollaboLivers action = new ActionInviteCollaboLivers(getOwner(), maxCount);
        addAction(action);
    }

    /**
     * Drive a signi by this LRIG.
     * @param indexCard card to drive this LRIG.
     */
    public final void ride(CardIndex indexCard) {
        // Riding needs this card to be in a LRIG location. The ride records of the other driving
        // SIGNI are erased before the new ride is queued.
        if (indexCard == null || !GameConst.CardLocation.isLRIG(getCardIndex().getLocation()))
            return;

        // Cancels ride effects of the other SIGNI in drive
        DataTable<CardIndex> listSIGNIInDrive = new TargetFilter().own().SIGNI().drive().except(indexCard).getExportedData(true);
        // Ride effects are found by the chrono record key "ride".
        for (int i = 0; i < listSIGNIInDrive.size(); i++)
            Game.getCurrentGame().getChronoScheduler().eraseChronoRecords(listSIGNIInDrive.get(i), "ride");

        // Drive
        addSingleCardAction(indexCard, c -> new ActionRide(indexCard));
    }

    /**
     * Drive some signis by this LRIG.
     * @param dataSIGNI data SIGNI to drive.
     */
    public final void ride(DataTable<CardIndex> dataSIGNI) {
        if (!GameConst.CardLocation.isLRIG(getCardIndex().getLocation()))
            return;

        addMultiCardAction(dataSIGNI, ActionRide::new);
    }

    /**
     * Stop effect for this card of riding a signi.
     */
    public final void stopRide(){
        if (!GameConst.CardLocation.isLRIG(getCardIndex().getLocation()))
            return;

        // Cancels ride effects of the SIGNI in drive
        DataTable<CardIndex> listSIGNIInDrive = new TargetFilter().own().SIGNI().drive().getExportedData(true);
        for (int i = 0; i < listSIGNIInDrive.size(); i++)
            Game.getCurrentGame().getChronoScheduler().eraseChronoRecords(listSIGNIInDrive.get(i), "ride");
    }

    public final void becomeCheer() {
    }

    // Playing actions

    /**
     * Play the target card.
     * @param indexCard target card to use.
     * @return {@code true} on success.
     * @see #use(DataTable, CostModifier)
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     */
    public final boolean use(CardIndex indexCard) {
        if (indexCard == null)
            return false;
        return use(indexCard.getCurrentOwnerSafe(), indexCard);
    }

    /**
     * Play the target card.
     * @param indexCard target card to use.
     * @param costModifier cost modifier.
     * @return {@code true} on success.
     * @see #use(DataTable, CostModifier)
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     */
    public final boolean use(CardIndex indexCard, CostModifier costModifier) {
        if (indexCard == null)
            return false;
        return use(indexCard.getCurrentOwnerSafe(), indexCard, costModifier);
    }

    /**
     * Play the target card.
     * @param rolePlayerUser player to use this card.
     * @param indexCard target card to use.
     * @return {@code true} on success.
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     * @see #use(DataTable, CostModifier)
     */
    public final boolean use(Game.GamePlayerRole rolePlayerUser, CardIndex indexCard) {
        return use(rolePlayerUser, indexCard, null);
    }

    /**
     * Play the target card.
     * <p>You can specify a cost modifier for this payment.</p>
     * @param rolePlayerUser player to use this card.
     * @param indexCard target card to use.
     * @param costModifier cost modifier.
     * @return {@code true} on success.
     * @see #use(Game.GamePlayerRole, CardIndex)
     * @see #use(DataTable, CostModifier)
     */
    public final boolean use(Game.GamePlayerRole rolePlayerUser, CardIndex indexCard, CostModifier costModifier) {
        return addSingleCardAction(indexCard, c -> new ActionPutOnFieldSpell(indexCard, rolePlayerUser, costModifier));
    }

    /**
     * Play some target cards.
     * <p>These cards are played at once.</p>
     * <p>You can specify a cost modifier for this payment.</p>
     * @param dataResolvingSpells target cards to use.
     * @param costModifier cost modifier.
     * @return the number of cards played at once.
     * @see #use(CardIndex, CostModifier)
     * @see #use(CardIndex)
     * @see #use(Game.GamePlayerRole, CardIndex, CostModifier)
     */
    public final int use(DataTable<CardIndex> dataResolvingSpells, CostModifier costModifier) {
        if (dataResolvingSpells == null || dataResolvingSpells.isEmpty() || dataResolvingSpells.get() == null)
            return 0;

        ActionPutOnFieldSpell prevAction = null;
        // Spells are queued from last to first, so the last card in the table gets at-once
        // position 0. For example, with 3 spells, index 2 is position 0, index 1 is position 1 and
        // index 0 is position 2.
        for (int i = dataResolvingSpells.size() - 1; i >= 0; i--) {
            ActionPutOnFieldSpell action = new ActionPutOnFieldSpell(dataResolvingSpells.get(i), dataResolvingSpells.get(i).getCurrentOwnerSafe(), costModifier);
            action.setAtOnce(prevAction, dataResolvingSpells.size() - 1 - i, dataResolvingSpells.size());
            prevAction = action;

            addAction(action);
        }
        // The table was checked to be non-empty, so prevAction is set here.
        return prevAction.getNumAtOnce();
    }

    /**
     * Put the target key card on the field.
     * <p>You can specify cost modifiers for this payment.</p>
     * @param indexCard target card.
     * @param costModifiers any cost modifier (provide more if needed).
     * @return {@code true} on playing successfully.
     */
    public final boolean putKeyOnField(CardIndex indexCard, CostModifier... costModifiers) {
        return addSingleCardAction(indexCard, c -> new ActionPutOnFieldKey(indexCard, costModifiers));
    }

    /**
     * Make a delayed effect for this ability.
     * @param chrono duration for this effect.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoDuration chrono, AbilityEffectNoSource delayedEffect) {
        callDelayedEffect(new ChronoRecordScheduler.ChronoRecord(chrono), getAbility(), delayedEffect);
    }

    /**
     * Make a delayed effect for the given ability.
     * @param chrono duration for this effect.
     * @param delayedSource target ability to do delayed effect.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoDuration chrono, Ability delayedSource, AbilityEffectNoSource delayedEffect) {
        callDelayedEffect(new ChronoRecordScheduler.ChronoRecord(chrono), delayedSource, delayedEffect);
    }

    /**
     * Make a delayed effect for this ability.
     * @param chrono record chrono to track.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoRecordScheduler.ChronoRecord chrono, AbilityEffectNoSource delayedEffect) {
        callDelayedEffect(chrono, getAbility(), delayedEffect);
    }

    /**
     * Make a delayed effect for the given ability.
     * @param chrono record chrono to track.
     * @param delayedSource target ability to do delayed effect.
     * @param delayedEffect the effect to do delayed.
     */
    public final void callDelayedEffect(ChronoRecordScheduler.ChronoRecord chrono, Ability delayedSource, AbilityEffectNoSource delayedEffect) {
        ActionCallDelayedEffect action = new ActionCallDelayedEffect(getCardIndex(), delayedSource, chrono, delayedEffect);
        addAction(action);
    }

    /**
     * Make a delayed effect for this ability, called on an event trigger.
     * @param eventTrigger event trigger to track.
     * @param delayedEffect the effect to do delayed.
     */
    public final  void callDelayedEffect(GameEventTrigger eventTrigger, AbilityEffectNoSource delayedEffect) {
        ActionCallDelayedEffect action = new ActionCallDelayedEffect(getCardIndex(), getAbility(), eventTrigger, delayedEffect);
        addAction(action);
    }

    /**
     * Make this card grow.
     * @param cardIndexNextLRIG the lrig to grow to.
     * @return {@code false} on failed to grow.
     */
    public final boolean grow(CardIndex cardIndexNextLRIG) {
        ActionGrow action = new ActionGrow(cardIndexNextLRIG);
        addAction(action);

        return action.isSuccessful();
    }

    /**
     * Make this card grow to a manually selected card.
     * @param cardIndexCurrentLRIG the current lrig of player's field.
     * @return the lrig to grow to or {@code null} on failed.
     */
    public final CardIndex manualGrow(CardIndex cardIndexCurrentLRIG) {
        if (cardIndexCurrentLRIG == null || !GameConst.CardLocation.isLRIG(cardIndexCurrentLRIG.getLocation()))
            return null;

        GameAction<CardIndex> action;
        // The manual path offers the next grow candidate. The automatic path leaves the choice to
        // the grow action.
        if (PlayerControl.isChoosingPlayer(getOwner()))
        {
            CardIndex cardIndexNextLRIG = ActionManualGrow.getNextGrowCandidateLRIG(cardIndexCurrentLRIG);
            action = new ActionManualGrow(cardIndexCurrentLRIG, cardIndexNextLRIG, cardIndexCurrentLRIG.getCardReference().getType() == CardConst.CardType.LRIG_ASSIST);
        }

        else // Automated
        {
            action = new ActionGrow();
        }

        addAction(action);
        // A failed grow returns null, not the table's entry.
        return action.isSuccessful() ? action.getDataTable().get() : null;
    }

    /**
     * Force ending the current turn.
     */
    public final void forceTurnEnd(){
        ActionForceTurnEnd action = new ActionForceTurnEnd();
        addAction(action);
    }

    /**
     * Force ending the current phase; currently does nothing.
     */
    public final void forcePhaseEnd() {
    }

    /**
     * Force lose game for some player, ending the game with the opponent as winner.
     * @param rolePlayer role of the target player.
     */
    public final void forceGameLoss(Game.GamePlayerRole rolePlayer){
        // The game is ended with the opponent of the losing player as winner.
        ActionGameEnd action = new ActionGameEnd(Game.GamePlayerRole.getOpponentRole(rolePlayer), false);
        addAction(action);
    }

    /**
     * Gain the bond card with the given image set.
     * <p>Does nothing if no card is found for the image set.</p>
     * @param imageSet image set of the target card.
     */
    public final void gainBond(String imageSet) {
        Card cardObject = CardLoader.getCardByImageSet(imageSet);
        if (cardObject == null)
            return;

        ActionGainBond action = new ActionGainBond(getOwner(), cardObject);
        addAction(action);
    }

    /**
     * Returns whether this card are acquired in the bond card pool as active.
     * @return {@code true} if a bond card are active.
     */
    public final boolean hasActiveBond()
    {
        return UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner()).getData()
                .hasStudentBond(getCardIndex().getCardReference().getImageSets().getPrimaryImageSet());
    }

    /**
     * Use song fragment from the game data.
     * <p>This call assumes that the object in the game data, which are retrieved by {@link #getAbility()}#{@link Ability#getCostPaidData()} are a song fragment cost, which is also a card index snapshot.</p>
     */
    public final void useSongFragment(){
        // This only works when the first paid cost entry is a card index snapshot. Any other entry
        // makes this do nothing.
        DataTable<AbilityCost.Payable> data = getAbility().getCostPaidData();
        if (data == null || data.isEmpty())
            return;

        // This call relies on the assumption stated in the method doc above.
        if (data.get() instanceof CardIndexSnapshot)
            useSongFragment(((CardIndexSnapshot) data.get()).getSourceCardIndex());
    }
	
	/** Delegates the specified <i>Song Fragment</i> ability to the UI. 
	 * 
	 * @param cardIndex the card to delegate its <i>Song Fragment</i> ability to the UI
	 */
	public final void useSongFragment(CardIndex cardIndex) {
		// Only the first Song Fragment ability of the card is used. A disabled or muted one shows
		// the negated flash and is not resolved.
		if (cardIndex == null || cardIndex.getIndexedInstance() == null)
			return;
		
		for (Ability ability : cardIndex.getIndexedInstance().getAbilityList()) {
			if (ability instanceof SongFragmentAbility) {
				SongFragmentAbility songFragmentAbility = (SongFragmentAbility)ability;
				
				// Disabled and muted Song Fragment abilities both take the negated branch below.
				if (!songFragmentAbility.isDisabled() && !songFragmentAbility.isMuted()) {
					// Logs the ability and plays its animation on the JavaFX thread, then waits for the animation before resolving the effect.
					Platform.runLater(() -> {
						UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(new LogEventEffectResolve(new EventActivateAbility(songFragmentAbility)));
						
						AnimationFlashSongFragment aniFlash = new AnimationFlashSongFragment(cardIndex);
						aniFlash.setOnAnimationFinished(() -> {
							CardAbilities.callbackAction.getCallbackThread().resume("ani");
						});
						aniFlash.play();
					});
					
					CardAbilities.callbackAction.getCallbackThread().pause("ani");
					
					songFragmentAbility.resolveEffect(getCardIndex());
				} else {
					Platform.runLater(() -> {
						LogEventEffectResolve logEvent = new LogEventEffectResolve(new EventActivateAbility(songFragmentAbility));
						logEvent.disable();
						UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEvent);
						
						// The tracker waits for both flashes before resuming the callback thread.
						AnimationTracker tracker = new AnimationTracker(2);
						tracker.setOnTrackerAllFinished(() -> {
							CardAbilities.callbackAction.getCallbackThread().resume("ani");
						});
						TrackableSequentialTransition seqAni = new TrackableSequentialTransition(tracker);
						
						AnimationFlashSongFragment aniFlash1 = new AnimationFlashSongFragment(cardIndex);
						aniFlash1.setAnimationTracker(tracker);
						seqAni.getAnimationList().add(aniFlash1);
						
						AnimationFlashEffectNegate aniFlash2 = new AnimationFlashEffectNegate(songFragmentAbility);
						aniFlash2.setAnimationTracker(tracker);
						seqAni.getAnimationList().add(aniFlash2);
						
						seqAni.play();
					});
					CardAbilities.callbackAction.getCallbackThread().pause("ani");
				}
				break; // Only the first Song Fragment ability is used.
			}
		}
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#ENER ENER} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>Ener Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>Ener Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInEner(Game.GamePlayerRole rolePlayer) {
		// Cards in the ener zone whose location is not ENER are dropped.
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.ENER, false)
			.andRemoveIf(cardIndex -> cardIndex.getLocation() != GameConst.CardLocation.ENER);
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#TRASH TRASH} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>Trash Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>Trash Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInTrash(Game.GamePlayerRole rolePlayer) {
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.TRASH, false);
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#REVEALED REVEALED} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>Reveal Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>Reveal Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInRevealed(Game.GamePlayerRole rolePlayer) {
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.REVEALED, true);
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#LOOKED LOOKED} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>Look Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>Look Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInLooked(Game.GamePlayerRole rolePlayer) {
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.LOOKED, true);
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#HAND HAND} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>Hand Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>Hand Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInHand(Game.GamePlayerRole rolePlayer) {
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.HAND, false);
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#CHECK_ZONE CHECK_ZONE} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>Check Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>Check Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInCheckZone(Game.GamePlayerRole rolePlayer) {
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.CHECK_ZONE, false);
	}
	
	/** 
	 * Generates a list of cards in {@link GameConst.CardLocation#DECK_LRIG DECK_LRIG} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his <i>LRIG Deck Zone</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>LRIG Deck Zone</i>
	 */
	protected final DataTable<CardIndex> getCardsInLRIGDeck(Game.GamePlayerRole rolePlayer) {
		return getCardsInLocation(rolePlayer, GameConst.CardLocation.DECK_LRIG, false);
	}

	/**
	 * Generates a list of cards in the specified {@link GameConst.CardLocation location} of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in his zone
	 * @param location the location to get the zone to get the cards in
	 * @param isForward if true, the input order of the cards is preserved, otherwise the cards are inputted in reverse
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in that particular zone
	 */
	private DataTable<CardIndex> getCardsInLocation(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, boolean isForward) {
		DataTable<CardIndex> data = new DataTable<>();
		// Invoke the specified zone from the specified role.
		List<Card3D> list = FieldData.getZoneByLocation(rolePlayer, location).getZoneCardList();
		if (isForward) {
			for (Card3D card3D : list)
				data.add(card3D.getCardIndex()); // Keep the current order of the zone.
		} else {
			// The reverse order makes the first entry the last card in the zone list.
			for (int i = list.size() - 1; i >= 0; i--)
				data.add(list.get(i).getCardIndex()); // Input the cards in reverse order.
		}
		return data;
	}
	
	/**
	 * Generates a list of cards in the <i>SIGNI Zones</i> (excluding the <i>Cheer Zone</i>) of the specified role.
	 * 
	 * @param rolePlayer the player to get his cards in the <i>SIGNI Zones</i>
	 * @return a {@link CardIndex} {@link DataTable} object that contains all cards in his <i>SIGNI Zones</i>
	 */
	protected final DataTable<CardIndex> getSIGNIOnField(Game.GamePlayerRole rolePlayer) {
		DataTable<CardIndex> data = new DataTable<>();
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (GameConst.SIGNIZonePosition zonePosition : GameConst.SIGNIZonePosition.values())
			if (FieldZone.isOccupied(field.getSIGNIZone(zonePosition)))
				data.add(field.getSIGNIZone(zonePosition).getTopCard().getCardIndex());
		return data;
	}
	
	/** Short-hand expression method for {@link #forEachCardInLooked(Game.GamePlayerRole, CardFunctionalHandler)}.
	 * 
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardInLooked(CardFunctionalHandler handler) {
		forEachCardInLooked(getOwner(), handler);
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards in the <i>Looked Zone</i>.
	 * 
	 * @param rolePlayer, the player to get its own <i>Looked Zone</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardInLooked(Game.GamePlayerRole rolePlayer, CardFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		// Cards are visited from the last list entry down to the first.
		for (int i = field.getLookZone().getTotalCards() - 1; i >= 0; i--)
			handler.handle(field.getLookZone().getZoneCardList().get(i).getCardIndex());
	}
	
	/** Short-hand expression method for {@link #forEachCardInRevealed(Game.GamePlayerRole, CardFunctionalHandler)}.
	 * 
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardInRevealed(CardFunctionalHandler handler) {
		forEachCardInRevealed(getOwner(), handler);
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards in the <i>Reveal Zone</i>.
	 * 
	 * @param rolePlayer, the player to get its own <i>Reveal Zone</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardInRevealed(Game.GamePlayerRole rolePlayer, CardFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (int i = field.getRevealZone().getTotalCards() - 1; i >= 0; i--)
			handler.handle(field.getRevealZone().getZoneCardList().get(i).getCardIndex());
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards in the <i>SIGNI Zones</i> (including the <i>Cheer Zone</i>).
	 * 
	 * @param rolePlayer, the player to get its own <i>SIGNI Zones</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachSIGNIOnField(Game.GamePlayerRole rolePlayer, CardFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (GameConst.SIGNIZonePosition zonePosition : GameConst.SIGNIZonePosition.values()) {
			if (FieldZone.isOccupied(field.getSIGNIZone(zonePosition))) {
				Card3D card3D = field.getSIGNIZone(zonePosition).getTopCard();
				if (card3D != null)
					handler.handle(card3D.getCardIndex());
			}
		}
		
		if (FieldZone.isOccupied(field.getCheerZone())) {
			Card3D card3D = field.getCheerZone().getTopCard();
			if (card3D != null)
				handler.handle(card3D.getCardIndex());
		}
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards under the top card of the zone the specified card is in.
	 * 
	 * @param cardIndex the card whose zone is used
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardUnder(CardIndex cardIndex, CardFunctionalHandler handler) {
		if (cardIndex == null)
			return;
		forEachCardUnder(cardIndex.getCurrentOwnerSafe(), cardIndex.getLocation(), handler);
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards under the top card of the zone at the specified location.
	 * 
	 * @param rolePlayer, the player to get its own zone
	 * @param location the location of the zone
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardUnder(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location, CardFunctionalHandler handler) {
		Zone zone = FieldData.getZoneByLocation(rolePlayer, location);
		// The last list entry is the top card, so iteration starts one below it. A zone with 0 or
		// 1 card calls the handler for no card.
		if (zone != null)
			for (int i = zone.getTotalCards() - 2; i >= 0; i--)
				handler.handle(zone.getZoneCardList().get(i).getCardIndex());
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards in the <i>Trash Zone</i>.
	 * 
	 * @param rolePlayer, the player to get its own <i>Trash Zone</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardInTrash(Game.GamePlayerRole rolePlayer, CardFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (int i = field.getTrashZone(Deck.DeckType.MAIN).getTotalCards() - 1; i >= 0; i--)
			handler.handle(field.getTrashZone(Deck.DeckType.MAIN).getZoneCardList().get(i).getCardIndex());
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards in the <i>Ener Zone</i>.
	 * Cards in the zone whose location is not {@link GameConst.CardLocation#ENER ENER} are skipped.
	 * 
	 * @param rolePlayer, the player to get its own <i>Ener Zone</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachCardInEnerZone(Game.GamePlayerRole rolePlayer, CardFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (int i = field.getEnerZone().getTotalCards() - 1; i >= 0; i--) {
			CardIndex cardIndex = field.getEnerZone().getZoneCardList().get(i).getCardIndex();
			
			// Cards shown in the ener zone whose location is not ENER are skipped.
			if (cardIndex.getLocation() == GameConst.CardLocation.ENER) // Out of all cards in the Ener Zone, only delegate used as the true Ener Cards.
				handler.handle(cardIndex);
		}
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all cards in the <i>LRIG Zones</i> (LRIG Zone, LRIG Assist Zone <i>x</i> 2).
	 * 
	 * @param rolePlayer, the player to get its own <i>LRIG Zones</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	protected final void forEachLRIGOnField(Game.GamePlayerRole rolePlayer, CardFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		// The center LRIG zone is expected to hold a card. Assist zones are checked first.
		handler.handle(field.getLRIGZone().getTopCard().getCardIndex());
		
		if (FieldZone.isOccupied(field.getLRIGAssistZoneLeft()))
			handler.handle(field.getLRIGAssistZoneLeft().getTopCard().getCardIndex());
		
		if (FieldZone.isOccupied(field.getLRIGAssistZoneRight()))
			handler.handle(field.getLRIGAssistZoneRight().getTopCard().getCardIndex());
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all abilities in a particular {@link CardIndex} object.
	 * 
	 * @param cardIndex the {@link CardIndex} card reference that has the {@link CardAbilities} instance to iterate each ability from
	 * @param handler the functional handler to generate the desired result into
	 */
	public void forEachAbility(CardIndex cardIndex, AbilityFunctionalHandler handler) {
		if (cardIndex == null || handler == null)
			return;
		
		for (int i = 0; i < cardIndex.getIndexedInstance().getAbilityList().size(); i++)
			handler.handle(cardIndex.getIndexedInstance().getAbilityList().get(i));
	}
	
	/** 
	 * Generates an individual result (in whatever form it will be) from all <i>SIGNI Zones</i> (excluding the <i>Cheer Zone</i>).
	 * 
	 * @param rolePlayer, the player to get its own <i>SIGNI Zones</i>
	 * @param handler the functional handler to generate the desired result into
	 */
	public void forEachSIGNIZone(Game.GamePlayerRole rolePlayer, FieldZoneFunctionalHandler handler) {
		PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(rolePlayer);
		for (GameConst.SIGNIZonePosition zonePosition : GameConst.SIGNIZonePosition.values())
			handler.handle(field.getSIGNIZone(zonePosition));
	}
	
	/**
	 * Generates a by-reference level attribute of the <i>Level</i> field from {@link #getCardIndex()}.
	 * 
	 * @return a value that reflects by-reference level value from the <i>Level</i> field from {@link #getCardIndex()}
	 */
	public final int getLevelByRef() {
		return getLevelByRef(getCardIndex().getIndexedInstance().getLevel());
	}
	
	/**
	 * Generates a by-reference level attribute of the <i>Level</i> field from the {@link CardIndexSnapshot} card.
	 * 
	 * @param cardIndexSnapshot the busy snapshot instance to get its <i>Level</i> from
	 * @return a value that reflects by-reference level value from the <i>Level</i> field
	 */
	public final int getLevelByRef(CardIndexSnapshot cardIndexSnapshot) {
		return getLevelByRef(cardIndexSnapshot.getLevel());
	}
	
	/** 
	 * Generates a by-reference level attribute of the <i>Level</i> field based on the specified {@link ModifiableInteger} object reference.
	 * 
	 * @param modLevel the parameter reference to check its by-reference values
	 * @return a value that reflects by-reference level value from the <i>Level</i> field
	 */
	private int getLevelByRef(ModifiableInteger modLevel) {
		int level = modLevel.getValue();
		
		List<ValueByReference<Integer>> listValuesByRef = modLevel.getDataByReferenceValues();
		if (listValuesByRef.isEmpty())
			return level;
		else {
			List<Integer> cacheValues = new ArrayList<>();
			
			Ability[] listSourceAbilityRef = new Ability[listValuesByRef.size()];
			
			for (int i = 0; i < listValuesByRef.size(); i++) {
				ValueByReference<Integer> valueByRef = listValuesByRef.get(i);
				if (valueByRef.getCondition(getCardIndex(), getAbility())) {
					// The first applicable REPLACE_DEFAULT entry, in list order, wins at once and
					// skips the prompt, even when earlier entries already added options.
					if (valueByRef.getOptions().getOptionType() == ValueByReferenceOptions.OptionType.REPLACE_DEFAULT)
						return valueByRef.getOptions().getList().getFirst();
					
					// Entries whose condition fails leave a null slot here, so the array stays
					// aligned with the by-reference list indices.
					listSourceAbilityRef[i] = modLevel.getValueByReferenceSourceAbilityRef(i);
					
					for (int value : valueByRef.getOptions().getList())
						if (!cacheValues.contains(value))
							cacheValues.add(value);
				}
			}
			
			// The player is only asked when some offered value differs from the current level. A
			// single offered value equal to the current level, or no offered value at all, returns
			// the level without a prompt.
			if (!cacheValues.isEmpty() && (cacheValues.size() != 1 || cacheValues.getFirst() != level)) { // Only ask the player when a value other than the current level is available.
				String[] cacheStrings = new String[cacheValues.size() + 1];
				cacheStrings[0] = LanguageParser.getString("CARD_INFO_LEVEL") + " " + level; // Original raw Level value
				for (int i = 1; i < cacheStrings.length; i++)
					cacheStrings[i] = LanguageParser.getString("CARD_INFO_LEVEL") + " " + String.valueOf(cacheValues.get(i - 1));
				
				int choice = playerChoiceOptionByRef(LanguageParser.getString("CARD_INFO_LEVEL"), modLevel, listSourceAbilityRef, cacheStrings);
				// Option 1 is always the raw level, so option k above 1 maps to cacheValues[k -
				// 2]. For example, at level 2 with offers 3 and 4, the options read "Level 2",
				// "Level 3", "Level 4", and choosing option 3 returns 4.
				return choice > 1 ? cacheValues.get(choice - 2) : level;
			} else
				return level;
		}
	}
	
	/**
	 * Measures whether the <i>Level</i> field matches in the given range of values.
	 * If both arguments is set as 0, the specified {@link CardIndex} must have a Level value of exactly 0.
	 * 
	 * @param sourceAbility the ability that has a <i>By Reference</i> condition enforcement
	 * @param minValue the minimum inclusive value or 0 if it leaves the minimum boundary range open
	 * @param maxValue the maximum inclusive value or 0 if it leaves the maximum boundary range open
	 * @return if this card falls into the giving range of values as a <i>By Reference</i> parameter
	 */
	public final boolean matchesLevelByRef(Ability sourceAbility, int minValue, int maxValue) {
		int level = getCardIndex().getIndexedInstance().getLevel().getValue();
		
		if (sourceAbility != null) {
			for (ValueByReference<Integer> valueByRef : getCardIndex().getIndexedInstance().getLevel().getDataByReferenceValues()) {
				if (valueByRef.getCondition(getCardIndex(), sourceAbility)) {
					for (int value : valueByRef.getOptions().getList()) {
						if (matchesLevelRange(value, minValue, maxValue))
							return true;
					}
					// A matching REPLACE_DEFAULT entry that offers no value in range ends the
					// check with false. The card's own level is then never compared.
					if (valueByRef.getOptions().getOptionType() == ValueByReferenceOptions.OptionType.REPLACE_DEFAULT)
						return false;
				}
			}
		}
		
		return matchesLevelRange(level, minValue, maxValue);
	}
	
	private boolean matchesLevelRange(int level, int minValue, int maxValue) {
		// A bound of 0 leaves that side open, and two zero bounds mean "exactly level 0". For
		// example, (1, 3) accepts 1 to 3, (2, 0) accepts 2 and up, (0, 3) accepts 0 to 3, and (0,
		// 0) accepts only 0.
		return (minValue == 0 && maxValue == 0) ? level == 0 : (minValue == 0 || level >= minValue) && (maxValue == 0 || level <= maxValue);
	}
	
	/**
	 * Generates a by-reference type attribute of the <i>Type</i> field from {@link #getCardIndex()}.
	 * 
	 * @return an enumeration for {@link CardConst.CardType} that reflects its type attribute
	 */
	public final CardConst.CardType getTypeByRef() {
		return getTypeByRef(getCardIndex().getIndexedInstance().getCardType());
	}
	
	/** 
	 * Generates a by-reference type attribute of the <i>Type</i> field from the {@link CardIndexSnapshot} card.
	 * 
	 * @param cardIndexSnapshot the busy snapshot instance to get it <i>Type</i> from
	 * @return an enumeration for {@link CardConst.CardType} that reflects its type attribute
	 */
	public final CardConst.CardType getTypeByRef(CardIndexSnapshot cardIndexSnapshot) {
		return getTypeByRef(new CardDataType(cardIndexSnapshot.getCardReference().getType()));
	}
	
	private CardConst.CardType getTypeByRef(CardDataType dataCardType) {
		List<ValueByReference<CardConst.CardType>> listValuesByRef = dataCardType.getDataByReferenceValues();
		if (listValuesByRef.isEmpty())
			return dataCardType.getValue();
		else {
			List<CardConst.CardType> cacheValues = new ArrayList<>();
			
			Ability[] listSourceAbilityRef = new Ability[listValuesByRef.size()];
			
			for (int i = 0; i < listValuesByRef.size(); i++) {
				ValueByReference<CardConst.CardType> valueByRef = listValuesByRef.get(i);
				if (valueByRef.getCondition(getCardIndex(), getAbility())) {
					if (valueByRef.getOptions().getOptionType() == ValueByReferenceOptions.OptionType.REPLACE_DEFAULT)
						return valueByRef.getOptions().getList().getFirst();

					listSourceAbilityRef[i] = dataCardType.getValueByReferenceSourceAbilityRef(i);
					
					for (CardConst.CardType cardType : valueByRef.getOptions().getList())
						if (!cacheValues.contains(cardType))
							cacheValues.add(cardType);
				}
			}
			
			if (cacheValues.isEmpty())
				return dataCardType.getValue();
			else {
				String[] cacheStrings = new String[cacheValues.size() + 1];
				cacheStrings[0] = dataCardType.getPrimaryValue().label; // Original raw Type value
				for (int i = 1; i < cacheStrings.length; i++)
					cacheStrings[i] = String.valueOf(cacheValues.get(i - 1));
				
				int choice = playerChoiceOptionByRef(LanguageParser.getString("CARD_INFO_TYPE"), dataCardType, listSourceAbilityRef, cacheStrings);
				// As with level, option 1 is the raw type and option k above 1 maps to
				// cacheValues[k - 2]. Unlike level, the prompt appears whenever any by-reference
				// type applies, even one equal to the current type.
				return choice > 1 ? cacheValues.get(choice - 2) : dataCardType.getValue();
			}
		}
	}
	
	/**
	 * Measures whether the <i>Type</i> field matches in the given range of values.
	 * 
	 * @param sourceAbility the ability that has a <i>By Reference</i> condition enforcement
	 * @param cardTypes the card types to check for
	 * @return if this card matches the card types given as a <i>By Reference</i> parameter
	 */
	public final boolean matchesTypeByRef(Ability sourceAbility, CardConst.CardType... cardTypes) {
		CardDataType dataCardType = getCardIndex().getIndexedInstance().getCardType();
		
		if (sourceAbility != null) {
			for (ValueByReference<CardConst.CardType> valueByRef : dataCardType.getDataByReferenceValues()) {
				if (valueByRef.getCondition(getCardIndex(), sourceAbility)) {
					if (Arrays.stream(cardTypes).anyMatch(valueByRef.getOptions().getList()::contains))
						return true;
					// A REPLACE_DEFAULT entry that does not contain any of the asked types rules
					// out the base type as well.
					if (valueByRef.getOptions().getOptionType() == ValueByReferenceOptions.OptionType.REPLACE_DEFAULT)
						return false;
				}
			}
		}
		for (CardConst.CardType cardType : cardTypes)
			if (dataCardType.getValue() == cardType)
				return true;
		
		return false;
	}
	
	/** 
	 * Checks if the current {@link CardIndex} object reference is allowed to play on any zone or not.
	 * 
	 * @return whether or not the card is allowed to be played in any zone in its owner's perspective
	 */
	public final boolean isPlayable() {
		return isPlayable(getOwner());
	}
	
	/** 
	 * Checks if the current {@link CardIndex} object reference is allowed to play on any zone or not, based on the specified player.
	 * 
	 * @param rolePlayerUser the player based on its perspective
	 * @return whether or not the card is allowed to be played in any zone in the specified role
	 */
	public final boolean isPlayable(Game.GamePlayerRole rolePlayerUser) {
		return UtilCardPlayableControl.isPlayable(rolePlayerUser, getCardIndex(), getAbility()) == UtilCardPlayableControl.PlayableResult.OK;
	}
	
	/**
	 * Whether this card reference can be newly play under the substitution of {@code cardIndexReplace}.
	 * This method does not use the {@link #isPlayable()} and {@link #isPlayable(Game.GamePlayerRole)} logic.

	 * @param sourceAbility invoke an ability to check
	 * @param cardIndexReplace the replaceable card reference
	 * @return whether or not this card reference is newly put onto the field under the specified circumstances
	 */
	public final boolean isPlayableAs(CardIndex cardIndexReplace, Ability sourceAbility) {
		// Only a SIGNI can qualify. The card must pass every rule, level, LRIG type, SIGNI limit
		// and use condition check below.
		if (cardIndexReplace == null || cardIndexReplace.getIndexedInstance() == null)
			return false;
		else if (getCardIndex().getCardReference().getType() == CardConst.CardType.SIGNI) {
			// Only the first requirement's filter is checked for a center zone hint.
			if (useCondition != null && useCondition.getRequirement().filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER))
				return false; // A use condition that hints at the center SIGNI Zone disqualifies the card.
			
			PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner());
			CardIndex cardIndexLRIG = field.getLRIGZone().getTopCard().getCardIndex();
			// Use the card's own location if it is a SIGNI location, otherwise the location of cardIndexReplace.
			GameConst.SIGNIZonePosition zonePosition = GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(
					GameConst.CardLocation.isSIGNI(getCardIndex().getLocation()) ? getCardIndex().getLocation() : cardIndexReplace.getLocation());
			
			// The SIGNI limit test swaps the replaced card's use for this card's use. For example,
			// a sum of 10, a replaced card using 3 and this card using 5 give 12, which fails
			// against a LRIG limit of 11.
			return getCardIndex().getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_BE_NEWLY_PUT_ON_FIELD)
					.check(getCardIndex(), sourceAbility) == RuleCheck.RuleCheckState.OK // Can be put on zone
				&& Game.getCurrentGame().getGameRules().getPlayerRuleChecks(getOwner()).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_NEWLY_PUT_SIGNI_ON_FIELD)
					.check(getOwner(), cardIndexReplace, sourceAbility, new Object[] { zonePosition }) == RuleCheck.RuleCheckState.OK // Player allowed to put on zone
				&& RuleCheckCanPlaceSIGNIOnZone.matchesResult((RuleCheckCanPlaceSIGNIOnZone)Game.getCurrentGame().getGameRules().getPlayerRuleChecks(getOwner()).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.CAN_PLACE_SIGNI_ON_ZONE),
						sourceAbility.getSourceCardIndex().getCurrentOwnerSafe(), getCardIndex(), sourceAbility, zonePosition) // Player allowed to put on a particular zone
				&& AbilityCostList.canPayDataCostLists(((AbilityCost)(Game.getCurrentGame().getGameRules().getPlayerRuleChecks(getOwner()).getRuleCheck(PlayerRuleCheckRegistry.PlayerRuleCheckType.COST_TO_PLACE_SIGNI_ON_ZONE).check(getOwner(), cardIndexReplace, sourceAbility, new Object[] { getCardIndex(), zonePosition }))).getSourceCostList().getSourceDataCostLists()) // Cost to place on zone payable
				&& (getCardIndex().getIndexedInstance().getLRIGType().getPrimaryValue() == CardConst.CardLRIGType.NO_LRIG_LIMIT || getCardIndex().getIndexedInstance().getLRIGType().matches(cardIndexLRIG.getIndexedInstance().getLRIGType())) // Does not exceed the specific LRIG type limit
				&& getCardIndex().getIndexedInstance().getLevel().getValue() <= cardIndexLRIG.getIndexedInstance().getLevel().getValue() // Does not exceed the LRIG Zone level limit
				&& (field.getSIGNILimitSum() - cardIndexReplace.getSIGNILimitConsumption() // Does not exceed the SIGNI Limit (SIGNI Limit -> Limit value)
						+ getCardIndex().getSIGNILimitConsumption() <= cardIndexLRIG.getIndexedInstance().getLimit().getValue())
				&& (useCondition == null || useCondition.checkAllRequirements()); // Additional use condition of the card
		} else
			return false;
	}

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
        // A card whose abilities are all disabled counts as having none.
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
        // The GFX is tied to the record, so it goes away when the block ends.
        if (gfx != null) GFX.attachToChronoRecord(record, gfx);

        // Every damage is tested against the block rule, and the rule itself decides whether to
        // block. The blocked callback runs whether or not the record expires.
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

        // The attack ban lasts until the end of the turn.
        ChronoRecordScheduler.ChronoRecord record = new ChronoRecordScheduler.ChronoRecord(cardIndex, ChronoDuration.turnEnd());
        GFX.attachToChronoRecord(record, new GFXCardTextureLayer(cardIndex, UtilTextureLayer.TextureType.DISABLEATK));
        addCardRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_LAND_ATTACK, cardIndex, record, dataRC -> {
            // The record is expired on the first attack check. The ban can only block if that
            // first check happens at the expected attack count. For example, a card that attacked
            // once this turn, outside that state, is blocked only if the count reads 2 at that
            // check.
            record.forceExpire();
            return getAttacksCount(instanceId) == nextAttack ? RuleCheck.RuleCheckState.BLOCK : RuleCheck.RuleCheckState.IGNORE;
        });
    }

    private static int getAttacksCount(int instanceId) {
        // Attacks are counted from this turn's log, per card instance.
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
                // Cards whose primary color is colorless are skipped. Colors are counted once, so
                // a red card plus a red and blue card gives 2.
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
                    // In unique mode a class already listed is skipped. Otherwise every class of
                    // every card is listed.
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
        // The center LRIG comes first, and an empty assist zone adds a null entry.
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
        // Cards currently looked at or revealed still count if they are effectively in the life
        // cloth.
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
        // The team check needs both assist zones occupied.
        if (!FieldZone.isOccupied(field.getLRIGAssistZoneLeft()) || !FieldZone.isOccupied(field.getLRIGAssistZoneRight())) return false;
        CardConst.CardLRIGTeam teamCenter = field.getLRIGZone().getTopCard().getCardIndex().getCardReference().getLRIGTeam();
        if (cardLRIGTeam != CardConst.CardLRIGTeam.ANY_TEAM) {
            return teamCenter == cardLRIGTeam
                    && field.getLRIGAssistZoneLeft().getTopCard().getCardIndex().getCardReference().getLRIGTeam() == cardLRIGTeam
                    && field.getLRIGAssistZoneRight().getTopCard().getCardIndex().getCardReference().getLRIGTeam() == cardLRIGTeam;
        }
        // For any team, the center must have a team and both assists must share it.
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
        // The top card is the last entry of the zone list, so counting starts at size minus two
        // and skips it. Only the cards under it are tested. An exact match compares the whole flag
        // set, and any other match needs just one shared bit. For example, flags 0b0100 under a
        // mask of 0b0110 count for a category query but not for an exact one.
        for (int i = zone.getTotalCards() - 2; i >= 0; i--) { // skips the top card of the zone
            int flagsUnder = zone.getZoneCardList().get(i).getCardIndex().getUnderType().flags;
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
        // An ability that was targeted while its card was stolen belongs to that card's current
        // owner, not to this card's owner.
        if (getAbility() != null && getAbility().getSourceAttachAbility() instanceof CheckZoneAbility) {
            CheckZoneAbility checkZoneAbility = (CheckZoneAbility) getAbility().getSourceAttachAbility();
            CardIndex cardIndexSource = getAbility().getSourceCardIndex();
            if (cardIndexSource.getIndexedInstance() != null && checkZoneAbility.wasTargetedWhileStolen(cardIndexSource.getIndexedInstance().getInstanceId())) {
                return cardIndexSource.getIndexedInstance().getCurrentOwner();
            }
        }
        // Otherwise the owner is whoever currently controls this card.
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
        // An empty or missing opposite zone gives null.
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
        // The wait animation runs on the FX thread while the callback thread pauses. The given
        // code then runs on the callback thread, and callbackAction must be set.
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
        // Outside of resolution this falls back to the last ability, so it can return an ability
        // that is no longer resolving.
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
