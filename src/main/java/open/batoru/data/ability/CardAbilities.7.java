package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.control.UtilCardPlayableControl;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.PlayerRuleCheckRegistry;
import open.batoru.core.gameplay.rulechecks.player.RuleCheckCanPlaceSIGNIOnZone;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataType;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ValueByReference;
import open.batoru.data.ValueByReferenceOptions;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.events.EventActivateAbility;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationFlashEffectNegate;
import open.batoru.game.animations.AnimationFlashSongFragment;
import open.batoru.game.animations.tracker.AnimationTracker;
import open.batoru.game.animations.tracker.TrackableSequentialTransition;
import open.batoru.game.overlay.log.events.LogEventEffectResolve;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * 
	 * The class that controls all card abilities during the duration of the game.
 *
 */
public abstract class CardAbilities implements Disposable {
	/**
	 * The reference {@link CardIndex} instance to the card that owns the ability.
	 */
	private CardIndex cardIndex;
	/**
	 * The reference {@link UseCondition} instance that stores the use condition and the target restrictions for this card.
	 */
	private UseCondition useCondition;
	/**
	 * The current {@link ActionEffectActivateResolve} instance whose <i>Callback Thread</i> is paused while the UI plays
	 * its animations and resumed once they have finished.
	 */
	private static ActionEffectActivateResolve callbackAction;
	
	/** Delegates the specified <i>Song Fragment</i> ability to the UI. 
	 * 
	 * @param cardIndex the card to delegate its <i>Song Fragment</i> ability to the UI
	 */
	public final void useSongFragment(CardIndex cardIndex) {
		if (cardIndex == null || cardIndex.getIndexedInstance() == null)
			return;
		
		for (Ability ability : cardIndex.getIndexedInstance().getAbilityList()) {
			if (ability instanceof SongFragmentAbility) {
				SongFragmentAbility songFragmentAbility = (SongFragmentAbility)ability;
				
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
					if (valueByRef.getOptions().getOptionType() == ValueByReferenceOptions.OptionType.REPLACE_DEFAULT)
						return valueByRef.getOptions().getList().getFirst();
					
					listSourceAbilityRef[i] = modLevel.getValueByReferenceSourceAbilityRef(i);
					
					for (int value : valueByRef.getOptions().getList())
						if (!cacheValues.contains(value))
							cacheValues.add(value);
				}
			}
			
			if (!cacheValues.isEmpty() && (cacheValues.size() != 1 || cacheValues.getFirst() != level)) { // Only ask the player when a value other than the current level is available.
				String[] cacheStrings = new String[cacheValues.size() + 1];
				cacheStrings[0] = LanguageParser.getString("CARD_INFO_LEVEL") + " " + level; // Original raw Level value
				for (int i = 1; i < cacheStrings.length; i++)
					cacheStrings[i] = LanguageParser.getString("CARD_INFO_LEVEL") + " " + String.valueOf(cacheValues.get(i - 1));
				
				int choice = playerChoiceOptionByRef(LanguageParser.getString("CARD_INFO_LEVEL"), modLevel, listSourceAbilityRef, cacheStrings);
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
					if (valueByRef.getOptions().getOptionType() == ValueByReferenceOptions.OptionType.REPLACE_DEFAULT)
						return false;
				}
			}
		}
		
		return matchesLevelRange(level, minValue, maxValue);
	}
	
	private boolean matchesLevelRange(int level, int minValue, int maxValue) {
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
		if (cardIndexReplace == null || cardIndexReplace.getIndexedInstance() == null)
			return false;
		else if (getCardIndex().getCardReference().getType() == CardConst.CardType.SIGNI) {
			if (useCondition != null && useCondition.getRequirement().filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER))
				return false; // A use condition that hints at the center SIGNI Zone disqualifies the card.
			
			PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getOwner());
			CardIndex cardIndexLRIG = field.getLRIGZone().getTopCard().getCardIndex();
			// Use the card's own location if it is a SIGNI location, otherwise the location of cardIndexReplace.
			GameConst.SIGNIZonePosition zonePosition = GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(
					GameConst.CardLocation.isSIGNI(getCardIndex().getLocation()) ? getCardIndex().getLocation() : cardIndexReplace.getLocation());
			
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
}
