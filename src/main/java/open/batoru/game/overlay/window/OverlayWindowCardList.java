/*
 * Shows a horizontally scrolling row of cards in an overlay window and lets the player pick some
 * of them within a minimum and maximum count. Each card becomes a CardEntry node whose validity
 * comes from an optional PickValidator. Clicks on valid entries toggle the card in the shared
 * picked list and call updatePickedCount, which enables or disables the confirm button from the
 * pick bounds, the choice logic and an optional ConditionHandler over the picked cards' indexes.
 * An optional CardPicker seeds the picked state, enableCardSorting can later add a sorting box
 * that reorders and renumbers the same entry nodes, and dispose clears the nodes, lists and
 * references.
 */
package open.batoru.game.overlay.window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.ConditionHandler;
import open.batoru.core.gameplay.pickers.PickValidator;
import open.batoru.core.gameplay.pickers.Picker;
import open.batoru.data.Card;
import open.batoru.data.CardData;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

public class OverlayWindowCardList extends OverlayWindow {

	
	/**
	 * listCards is a copy of the constructor's list; listPickedCards keeps picked cards in pick
	 * order and is returned as is by getPickedList, so callers see later changes.
	 */
	private final List<Card3D> listCards, listPickedCards = new ArrayList<>();
	/**
	 * Holds each card whose picked state was toggled by clicks an odd number of times: a second
	 * click on the same card removes it again. Cards picked through the picker in setIsValid are
	 * not added here.
	 */
	private final List<Card3D> listChangedPickedStateCards = new ArrayList<>();
	private PickValidator<Card3D> validator;
	private ConditionHandler<CardIndex> condition;
	
	private CardPicker picker;
	/**
	 * Number of entries the validator accepted in the last pass of populate or updateList; every
	 * card counts when there is no validator.
	 */
	private int totalValidTargets;
	private final int minPicks, maxPicks;
	private final AbilityConst.ChoiceLogic choiceLogic;
	
	/**
	 * content holds only CardEntry nodes, which sortCards casts and updateList checks; contentInfo
	 * is a row below it for the sorting box and whatever callers add through getContentInfoNode.
	 */
	private final HBox content = new HBox(), contentInfo;
	private ComboBox<String> boxSorting;
	private ChangeListener<String> listenerSortingValue;
	private boolean autoConfirm;
	private final String description;
	/**
	 * Current confirm and skip labels; updatePickedCount and setConfirmButtonText switch the
	 * button between them.
	 */
	private String buttonTextConfirm = OverlayConst.BUTTON_TEXT_CONFIRM, buttonTextSkip = OverlayConst.BUTTON_TEXT_SKIP;

	
	/**
	 * Takes the validator, condition and maximum from the picker, with DEFAULT choice logic.
	 */
	public OverlayWindowCardList(String title, String description, List<Card3D> listCards, CardPicker picker, int minPicks) {
		this(title, description, listCards, picker, picker.getValidator(), picker.getCondition(), minPicks, picker.getMaxPicks(), AbilityConst.ChoiceLogic.DEFAULT);
	}
	
	
	/**
	 * Display-only list: with maxPicks 0 no click handler is installed and the button shows the
	 * close text.
	 */
	public OverlayWindowCardList(String title, String description, List<Card3D> listCards) {
		this(title, description, listCards, null, null, null, 0, 0, AbilityConst.ChoiceLogic.DEFAULT);
	}
	
	/**
	 * Pick list without a picker, so setIsValid neither seeds picks from a picker nor keeps
	 * invalid cards picked.
	 */
	public OverlayWindowCardList(String title, String description, List<Card3D> listCards, PickValidator<Card3D> validator, ConditionHandler<CardIndex> condition, int minPicks, int maxPicks) {
		this(title, description, listCards, null, validator, condition, minPicks, maxPicks, AbilityConst.ChoiceLogic.DEFAULT);
	}
	
	public OverlayWindowCardList(String title, String description, List<Card3D> listCards, CardPicker picker, PickValidator<Card3D> validator, ConditionHandler<CardIndex> condition, int minPicks, int maxPicks, AbilityConst.ChoiceLogic choiceLogic) {
		// A running picked / max counter is prefixed to the description unless max is 100 or at
		// most one card can be picked with max not above min. For example min 1, max 3 shows "0 /
		// 3" above the description, while min 1, max 1 shows the description alone;
		// updatePickedCount applies the same rule.
		super(title, ((maxPicks <= minPicks && maxPicks <= 1) || maxPicks == 100 ? "" : "0 / " + maxPicks + "\n") + (description != null ? description : ""));
		
		this.description = description;
		this.picker = picker;
		this.validator = validator;
		this.condition = condition;
		this.minPicks = minPicks;
		this.maxPicks = maxPicks;
		this.choiceLogic = choiceLogic;
		
		final ScrollPane contentScroll = new ScrollPane(content);
		contentScroll.setStyle("-fx-background: black;");
		contentScroll.setPrefWidth(OverlayConst.OVERLAY_WINDOW_CONTENT_WIDTH);
		
		// Limit the height of the list when it holds many cards
		if (listCards.size() >= 10) contentScroll.setPrefHeight(127);
		
		// If maxPicks is zero, only the 'close' button should be shown
		// If minPicks is zero and there is no picker, the button is displayed as 'skip'
		getConfirmButton().setText(maxPicks > 0 ? (minPicks > 0 || picker != null ? OverlayConst.BUTTON_TEXT_CONFIRM : OverlayConst.BUTTON_TEXT_SKIP) : OverlayConst.BUTTON_TEXT_CLOSE);
		
		// Copying means dispose clearing listCards leaves the caller's list untouched.
		this.listCards = new ArrayList<>(listCards);
		this.contentInfo = new HBox();
		contentInfo.setAlignment(Pos.CENTER_LEFT);
		contentInfo.setPadding(new Insets(-5, 0, 0, 5));
		contentInfo.setSpacing(5);
		
		getContentNode().getChildren().addAll(contentScroll, contentInfo);
		// populate runs last because setIsValid can call updatePickedCount, which needs the
		// button, the description and the lists in place.
		populate();
	}
	
	
	public void setConfirmButtonText(String textConfirm, String textSkip) {
		// Keeps the button's current mode: if it shows the old confirm label it gets textConfirm,
		// any other text, including the close text, becomes textSkip.
		getConfirmButton().setText(getConfirmButton().getText().equals(buttonTextConfirm) ? textConfirm : textSkip);
		buttonTextConfirm = textConfirm;
		buttonTextSkip = textSkip;
	}
	
	
	public final void enableCardSorting() {
		// Only one sorting box per window; later calls do nothing.
		if (boxSorting != null) return;
		
		
		// Snapshot of the entries in display order at this moment; every sort starts from it, so
		// NONE restores this order.
		final List<CardEntry> listOriginal = new ArrayList<>();
		content.getChildren().forEach(node -> listOriginal.add((CardEntry)node));
		
		
		boxSorting = new ComboBox<>(FXCollections.observableArrayList(Arrays.stream(SortingOperations.values()).map(operation -> operation.label).toList()));
		boxSorting.getSelectionModel().selectFirst();
		
		// Kept in a field so dispose can remove it from the combo box.
		listenerSortingValue = (ov, oldValue, newValue) -> sortCards(newValue, listOriginal);
		
		boxSorting.valueProperty().addListener(listenerSortingValue);
		contentInfo.getChildren().add(boxSorting);
	}
	
	private void sortCards(String value, List<CardEntry> listOriginal) {
		final Comparator<CardEntry> comparator = SortingOperations.getSortingOperationByLabel(value).comparator;
		// NONE has a null comparator; sorted on this ordered stream is stable, so ties keep the
		// snapshot order.
		content.getChildren().setAll(comparator != null ? listOriginal.stream().sorted(comparator).toList() : listOriginal);
		
		// Renumbers with the highest number on the left, matching populate: with 3 entries the
		// labels read 3, 2, 1.
		for (int i = 0; i < content.getChildren().size(); i++) ((CardEntry)content.getChildren().get(i)).setId(content.getChildren().size() - i);
	}
	
	
	private void populate() {
		// Walks from the last card to the first so the last card ends up leftmost; entries are
		// numbered i + 1, so 3 cards read 3, 2, 1.
		for (int i = listCards.size() - 1; i >= 0; i--) {
			final Card3D card3D = listCards.get(i);
			final boolean isValid = validator == null || validator.isPickValid(card3D);
			if (isValid) totalValidTargets++;
			
			final CardEntry entry = new CardEntry(i + 1, card3D);
			entry.setIsValid(isValid);
			
			content.getChildren().add(entry);
		}
		
		updateConfirmButtonState();
	}
	
	/**
	 * Re-runs the validator over every entry, resetting the count first so it is not added to the
	 * previous total.
	 */
	public void updateList() {
		totalValidTargets = 0;
		
		content.getChildren().forEach(node -> {
			if (node instanceof  CardEntry entry) {
				final boolean isValid = validator == null || validator.isPickValid(entry.getSourceCard3D());
				if (isValid) totalValidTargets++;
				
				entry.setIsValid(isValid);
			}
		});
		
		updateConfirmButtonState();
	}
	
	private void updateConfirmButtonState() {
		// Applies only while nothing is picked. With minPicks 1 but no valid targets and no
		// condition, the button stays enabled so the window can still be confirmed.
		if (listPickedCards.isEmpty()) getConfirmButton().setDisable(minPicks > 0 && (totalValidTargets > 0 || condition != null));
	}
	
	public void setAutoConfirm(boolean set) {
		autoConfirm = set;
	}
	
	final List<Card3D> getCardList() {
		return listCards;
	}
	
	public Picker<Card3D> getPicker() {
		return picker;
	}
	
	public List<Card3D> getPickedList() {
		return listPickedCards;
	}
	
	public List<Card3D> getChangedPickedStateList() {
		return listChangedPickedStateCards;
	}
	
	public int getPickedCount() {
		return listPickedCards.size();
	}
	
	public HBox getContentInfoNode() {
		return contentInfo;
	}
	
	/**
	 * Builds a new list on each call.
	 */
	public List<CardIndex> getCachedPickedListCardIndexes() {
		return listPickedCards.stream().map(Card3D::getCardIndex).toList();
	}
	
	public int getTotalValidTargets() {
		return totalValidTargets;
	}
	
	
	public void updatePickedCount(int newPickedCount) {
		// For optional picks the button reads confirm when something is picked or a picker exists,
		// otherwise skip.
		if (minPicks == 0) getConfirmButton().setText(newPickedCount > 0 || picker != null ? buttonTextConfirm : buttonTextSkip);
		
		// Valid when there is no condition, when picks are optional and none are made, or when the
		// condition accepts the picked indexes.
		final boolean isConditionValid = condition == null || (minPicks == 0 && newPickedCount == 0) || condition.isValid(getCachedPickedListCardIndexes());
		// Non-BOOLEAN logic allows any count from min to max (min 1, max 3: 1 to 3); BOOLEAN
		// allows only exactly min or max (min 0, max 2: 0 or 2, not 1).
		getConfirmButton().setDisable(
			!isConditionValid || 
			(choiceLogic != AbilityConst.ChoiceLogic.BOOLEAN ?
				((minPicks > 0 && newPickedCount < minPicks) || newPickedCount > maxPicks)
				: (newPickedCount != minPicks && newPickedCount != maxPicks)
			)
		);
		
		// Auto confirm is never used with BOOLEAN logic and fires once the minimum is reached and
		// the condition holds.
		if (autoConfirm && choiceLogic != AbilityConst.ChoiceLogic.BOOLEAN && newPickedCount >= minPicks && isConditionValid) getConfirmButton().fire();
		if (!((maxPicks <= minPicks && maxPicks <= 1) || maxPicks == 100)) updateDescriptionText(newPickedCount + " / " + maxPicks + "\n" + (description != null ? description : ""));
	}
	
	@Override
	public void forceFakeChoice(List<String> choices) {
		// Ignored when a picker drives the window or the list is display-only.
		if (picker != null || (minPicks == 0 && maxPicks == 0 && validator == null)) return;
		
		// choices must not be empty; a first choice of "0" adds no cards, otherwise each choice is
		// parsed as an integer id and resolved through the current game's index registry, and a
		// non-numeric choice makes parseInt throw NumberFormatException.
		if (!choices.getFirst().equals(String.valueOf(0))) for (String choice : choices) {
			final CardIndex cardIndex = Game.getCurrentGame().getIndexRegistry().getIndex(Integer.parseInt(choice));
			listPickedCards.add(cardIndex.getSourceCard3D());
		}
		
		// Enabled regardless of pick bounds before handing the choices to the superclass.
		getConfirmButton().setDisable(false);
		super.forceFakeChoice(choices);
	}
	
	
	
	@Override
	public void dispose() {
		super.dispose();
		
		// The children are cleared only while the UtilDispose.TEMP child listener is attached to
		// content, and it is detached straight after.
		UtilDispose.TEMP.attachChildDisposeListener(content);
		content.getChildren().clear();
		UtilDispose.TEMP.detachChildDisposeListener(content);
		
		// A listener exists only if enableCardSorting ran.
		if (boxSorting != null) {
			boxSorting.valueProperty().removeListener(listenerSortingValue);
			listenerSortingValue = null;
		}
		
		listCards.clear();
		listPickedCards.clear();
		listChangedPickedStateCards.clear();
		
		validator = null;
		condition = null;
		picker = null;
	}
	
	
	
	/**
	 * Comparators over CardEntry. A constant can reuse the comparator of one declared above it
	 * because constants are created in order; LEVEL puts the highest level first, then falls back
	 * to TYPE, which itself falls back to NAME.
	 */
	private enum SortingOperations {
		NONE("UI_GAME_WINDOW_COMBOBOX_SORT_NONE", null),
		NAME("UI_GAME_WINDOW_COMBOBOX_SORT_NAME", createComparator(cardObject -> cardObject::getName)),
		TYPE("UI_GAME_WINDOW_COMBOBOX_SORT_TYPE", createComparator(cardObject -> cardObject::getType).thenComparing(NAME.comparator)),
		COLOR("UI_GAME_WINDOW_COMBOBOX_SORT_COLOR", createComparator(Card::getColor).thenComparing(NAME.comparator)),
		LEVEL("UI_GAME_WINDOW_COMBOBOX_SORT_LEVEL", createComparator(cardObject -> cardObject::getLevel)
		      .reversed()
		      .thenComparing(TYPE.comparator)), // Type > Name
		SIGNI_CLASS("UI_GAME_WINDOW_COMBOBOX_SORT_CLASS", createComparator(Card::getSIGNIClass).thenComparing(NAME.comparator)),
		/**
		 * The key is the negation of hasLifeBurst and false orders before true, so cards with a
		 * life burst come first.
		 */
		LIFE_BURST("UI_GAME_WINDOW_COMBOBOX_SORT_LIFEBURST", createComparator(cardObject -> () -> !cardObject.hasLifeBurst()).thenComparing(NAME.comparator))
		;
		
		
		
		private final String label;
		private final Comparator<CardEntry> comparator;
		/**
		 * Keyed by the full localized label because the combo box holds labels; Collectors.toMap
		 * throws IllegalStateException if two labels come out equal.
		 */
		private final static Map<String, SortingOperations> labels = Arrays.stream(SortingOperations.values()).collect(Collectors.toMap(operation -> operation.label, Function.identity()));
		
		private SortingOperations(String label, Comparator<CardEntry> comparator) {
			// The label is the localized sort prefix, a space, then the localized operation name.
			this.label = LanguageParser.getString("UI_GAME_WINDOW_COMBOBOX_SORT") + " " + LanguageParser.getString(label);
			this.comparator = comparator;
		}
		
		
		/**
		 * Compares the primary value of the CardData that handlerMod builds from the entry's card;
		 * an entry without a card reference gets a null key, which nullsLast places after the
		 * others.
		 */
		private static <T extends Comparable<? super T>> Comparator<CardEntry> createComparator(Function<Card, CardData<T>> handlerMod) {
			return Comparator.comparing(c -> {
				final Card cardObject = c.getCardReference();
				return cardObject != null ? handlerMod.apply(cardObject).getPrimaryValue() : null;
			}, Comparator.nullsLast(Comparator.<T>naturalOrder()));
		}
		
		
		
		public static SortingOperations getSortingOperationByLabel(String label) {
			// Returns null for a label not in the map.
			return labels.get(label);
		}
	}
	
	
	
	/**
	 * One clickable card tile; it reads and writes the enclosing window's picked lists directly.
	 */
	private class CardEntry extends VBox implements Disposable {
		
		
		private Card3D card3D;
		private Card cardObject;
		
		private final ImageView cardImage;
		private final Text text;
		
		private boolean isValid;
		
		
		public CardEntry(int id, Card3D card3D) {
			this.card3D = card3D;
			// Cached once so the sorting comparators need not look it up.
			this.cardObject = card3D.getCardIndex().getCardReference();
			
			setPadding(new Insets(5));
			setAlignment(Pos.CENTER);
			setBackground(UIConst.Style.BACKGROUND_BLACK);
			setSpacing(2);
			
			this.cardImage = createCardImage(card3D.getCardIndex(), false);
			
			setOnMouseEntered(e -> {
				// Hover colour only for valid, unlocked, unpicked entries, so picked entries keep
				// the mid background.
				cardImage.getOnMouseEntered().handle(e); // Pass the event on to the card image node
				if (isValid && !isLocked() && !listPickedCards.contains(card3D)) setBackground(UIConst.Style.BACKGROUND_HOVER);
			});
			setOnMouseExited(e -> {
				if (isValid && !isLocked() && !listPickedCards.contains(card3D)) setBackground(UIConst.Style.BACKGROUND_BLACK);
			});
			
			// The click handler is only installed when picking is possible; clicks on invalid or
			// locked entries are ignored.
			if (maxPicks > 0) setOnMouseClicked(e -> {
				if (!isValid || isLocked()) return;
				
				if (!listPickedCards.contains(card3D)) {
					listPickedCards.add(card3D);
					setBackground(UIConst.Style.BACKGROUND_MID);
				} else {
					listPickedCards.remove(card3D);
					// An unpicked entry gets the hover background because the pointer is still
					// over it.
					setBackground(UIConst.Style.BACKGROUND_HOVER);
				}
				
				if (!listChangedPickedStateCards.contains(card3D)) listChangedPickedStateCards.add(card3D);
				else listChangedPickedStateCards.remove(card3D);
				
				updatePickedCount(listPickedCards.size());
			});
			
			this.text = new Text(String.valueOf(id));
			text.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 10));
			text.setFill(Color.WHITE);
			
			getChildren().addAll(cardImage, text);
			
			// Adds a second label naming the under category for cards that have one.
			final GameConst.CardUnderCategory underCategory = card3D.getCardIndex().getUnderType().underCategory;
			if (underCategory != GameConst.CardUnderCategory.NONE) {
				final Text textUnderCategory = new Text(underCategory.label);
				textUnderCategory.setFont(text.getFont());
				textUnderCategory.setFill(text.getFill());
				
				getChildren().add(textUnderCategory);
			}
		}
		
		
		/**
		 * Overload taking an int: only the number text changes, not the node's string id.
		 */
		public void setId(int id) {
			text.setText(String.valueOf(id));
		}
		
		/**
		 * Valid with a picker: cards the picker already picked are marked picked without
		 * duplicates and the count is refreshed; without a picker an already-picked card keeps the
		 * mid background. Invalid: without a picker a picked card is dropped and the count
		 * refreshed, with a picker it stays picked; either way the image dims to 0.75.
		 */
		public void setIsValid(boolean isValid) {
			this.isValid = isValid;
			
			if (isValid) {
				if (picker != null) {
					if (picker.getPickedList().contains(card3D)) {
						if (!listPickedCards.contains(card3D)) listPickedCards.add(card3D);
						setBackground(UIConst.Style.BACKGROUND_MID);
						
						updatePickedCount(listPickedCards.size());
					}
				} else if (listPickedCards.contains(card3D)) setBackground(UIConst.Style.BACKGROUND_MID);
				
				cardImage.setOpacity(1);
			} else {
				if (picker == null && listPickedCards.remove(card3D)) updatePickedCount(listPickedCards.size());
				
				cardImage.setOpacity(0.75);
				setBackground(UIConst.Style.BACKGROUND_BLACK);
			}
		}
		
		
		public Card3D getSourceCard3D() {
			return card3D;
		}
		
		public Card getCardReference() {
			return cardObject;
		}
		
		
		/**
		 * Clears the image and handlers and drops the card references.
		 */
		@Override
		public void dispose() {
			cardImage.setImage(null);
			cardImage.setOnMouseEntered(null);
			
			setOnMouseEntered(null);
			setOnMouseExited(null);
			setOnMouseClicked(null);
			
			card3D = null;
			cardObject = null;
		}
		
	}
	
}
