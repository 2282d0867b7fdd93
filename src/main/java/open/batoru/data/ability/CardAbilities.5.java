package open.batoru.data.ability;
import java.util.HashMap;
import java.util.Map;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.actions.ActionAddToLifeCloth;
import open.batoru.core.gameplay.actions.ActionCrush;
import open.batoru.core.gameplay.actions.ActionDamage;
import open.batoru.core.gameplay.actions.ActionDown;
import open.batoru.core.gameplay.actions.ActionEmpty;
import open.batoru.core.gameplay.actions.ActionEnerCharge;
import open.batoru.core.gameplay.actions.ActionExchange;
import open.batoru.core.gameplay.actions.ActionMillDeck;
import open.batoru.core.gameplay.actions.ActionMoveToSIGNIZone;
import open.batoru.core.gameplay.actions.ActionPutInCheckZone;
import open.batoru.core.gameplay.actions.ActionPutInEner;
import open.batoru.core.gameplay.actions.ActionPutOnFieldSIGNI;
import open.batoru.core.gameplay.actions.ActionRequestInfoDeck;
import open.batoru.core.gameplay.actions.ActionRequestInfoPrivateCard;
import open.batoru.core.gameplay.actions.ActionUp;
import open.batoru.core.gameplay.actions.ActionZoneDelete;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.DataTable;
import open.batoru.data.ability.events.EventMove;
import open.batoru.data.ability.events.EventPlace;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game.ZoneSIGNI;
import open.batoru.ui.UI;

public abstract class CardAbilities implements Disposable {

	private CardIndex cardIndex;
	private UseCondition useCondition;

	public final boolean putOnField(CardIndex cardIndex, GameConst.CardLocation location, int flagsEnter) {
		if (cardIndex == null || location == null) {
			return false;
		}
		ActionPutOnFieldSIGNI action;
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
				if (!requirement.filter().getHintLocationsData().contains(GameConst.CardLocation.SIGNI_CENTER)) {
					dataPicks = playerTargetCard(requirement.picks(), requirement.filter());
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
		return cardIndex.getLocation() != location
				&& addSingleCardAction(cardIndex, c -> new ActionMoveToSIGNIZone(cardIndex, location, isSilent));
	}

	public final boolean exchange(CardIndex cardIndex1, CardIndex cardIndex2) {
		return exchange(cardIndex1, cardIndex2, false);
	}

	private boolean exchange(CardIndex cardIndex1, CardIndex cardIndex2, boolean isSilent) {
		return cardIndex1 != null && cardIndex2 != null && cardIndex1 != cardIndex2
				&& cardIndex1.getLocation() != cardIndex2.getLocation()
				&& addSingleCardAction(cardIndex1, c -> new ActionExchange(cardIndex1, cardIndex2, isSilent));
	}
	
	public final void deleteZone(FieldZone fieldZone, ChronoDuration chronoDuration) {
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
		if (numToMill <= 0 || getDeckCount(rolePlayer) == 0) {
			return new DataTable<>((CardIndex) null);
		}

		ActionRequestInfoDeck actionDeckInfo;
		ActionMillDeck action;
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


}
