package open.batoru.data.ability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import javafx.application.Platform;
import open.batoru.Log;
import open.batoru.catalog.SearchFilter;
import open.batoru.catalog.UtilCardDataFormatter;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.PlayerGameData;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.actions.ActionEffectActivateResolve;
import open.batoru.core.gameplay.actions.ActionManualChoice;
import open.batoru.core.gameplay.actions.ActionManualChoiceAbility;
import open.batoru.core.gameplay.actions.ActionManualChoiceByRef;
import open.batoru.core.gameplay.actions.ActionManualChoiceCatalog;
import open.batoru.core.gameplay.actions.ActionManualChoiceCatalogBond;
import open.batoru.core.gameplay.actions.ActionManualChoiceDistribute;
import open.batoru.core.gameplay.actions.ActionManualChoiceHand;
import open.batoru.core.gameplay.actions.ActionManualChoiceMode;
import open.batoru.core.gameplay.actions.ActionManualFreeChoiceNumber;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceCard;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceInteger;
import open.batoru.core.gameplay.actions.ActionPlayerChoiceString;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardLoader;
import open.batoru.data.DataTable;
import open.batoru.data.ModifiableVariable;
import open.batoru.data.ability.stock.StockAbility;
import open.batoru.data.ability.stock.StockPlayerAbilityToken;
import open.batoru.game.GameField;
import open.batoru.ui.UI;

public abstract class CardAbilities implements Disposable {
    private CardIndex cardIndex;
    private final List<Ability> abilities = new ArrayList<>();
    private final List<Ability> removedAbilities = new ArrayList<>();
    private List<Ability> abilitiesToRemove;
    private String extraDescription;
    private final List<String> abilityDescriptions = new ArrayList<>();
    private int totalBaseAbilities;
    private final CardRuleCheckRegistry ruleCheckRegistry = new CardRuleCheckRegistry();
    private UseCondition useCondition;

    private boolean isAbilityNotRemovable(Ability ability) {
        if (ability == null || ability.getSourceAttachAbility() == null) {
            return true;
        }
        if (ability.getSourceStockAbility() != null) {
            if (!abilities.contains(ability.getSourceStockAbility().getAbility())) {
                return true;
            }
        }
        return !abilities.contains(ability);
    }

    public void clearAbilitySafe(Ability ability) {
        if (abilitiesToRemove != null && abilitiesToRemove.contains(ability)) {
            ability.disable();

            abilities.remove(ability);
            removedAbilities.add(ability);

            abilitiesToRemove.remove(ability);
        }
    }

    public void clearAllAbilitiesSafe() {
        if (abilitiesToRemove != null && !abilitiesToRemove.isEmpty()) {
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

        for (AbilityCostList costList : getCardIndex().getIndexedInstance().getCost()) {
            costList.setSourceCardIndex(getCardIndex());
        }

        if (getCardIndex().getIndexedInstance().getAbilityDescriptionsList().isEmpty()) {
            DescriptionParser.assignCardAbilityDescriptions(getCardIndex());
        }

        totalBaseAbilities = abilities.size();

        for (Ability ability : abilities) {
            ability.onAbilityInit();
        }
    }

    @Override
    public void dispose() {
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

    private static ActionEffectActivateResolve callbackAction;

    public static void setEffectCallbackAction(ActionEffectActivateResolve action) {
        callbackAction = action;
        Log.printMessage(">>>CB: SET!!! " + callbackAction);
    }

    public static ActionEffectActivateResolve getEffectCallbackAction() {
        return callbackAction;
    }

    // Card ability action restoration method area end

    // Player actions method area start

    private <T> void addAction(GameAction<T> action) {
        action.setSourceAbility(getAbility());
        action.setCallbackAction(callbackAction);

        Game.getCurrentGame().getActionQueue().addAction(action);
        if (action.isBlocked() && action.getSourceOverrideResult() != null) {
            action.getSourceOverrideResult().execThreadedActionOverride(callbackAction);
        }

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
        if (data != null && !data.isEmpty() && data.get() != null && handlerAction != null) {
            GameAction<T> prevAction = null;
            for (int i = 0; i < data.size(); i++) {
                GameAction<T> action = handlerAction.apply(data.get(i));
                action.setAtOnce(prevAction, i, data.size());
                prevAction = action;
                addAction(action);
            }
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
        if (PlayerControl.isChoosingPlayer(rolePlayer)) {
            action = new ActionManualChoice(ability);
        } else {
            action = new ActionPlayerChoiceInteger();
        }
        addAction(action);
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
        Platform.runLater(() -> UI.getTabGame().getFieldSceneOverlay().getEffectsSidebar()
                .setEffectChosenOption(getAbility(), options[action.getDataTable().get() - 1]));
        return action.getDataTable().get();
    }

    private <T, V, M extends ModifiableVariable<T, V, M>> int playerChoiceOptionByRef(String titleRefType, ModifiableVariable<T, V, M> sourceMod, Ability[] listSourceAbilityRef, String... options) {
        Platform.runLater(() -> GameField.highlightPlayerField(getOwner()));
        GameAction<Integer> action;
        if (PlayerControl.isChoosingPlayer(getOwner())) {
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
        gainBond(action.getDataTable().get());
    }

    public Card playerChoiceCatalog(SearchFilter.LockedFiltersAction handlerFilters) {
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
                    StockAbility patt0$temp = ability.getSourceStockAbility();
                    return patt0$temp instanceof StockPlayerAbilityToken && ((StockPlayerAbilityToken) patt0$temp).getClass().equals(classToken);
                }).toList();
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

}
