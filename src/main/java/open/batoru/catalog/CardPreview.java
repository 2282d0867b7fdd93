package open.batoru.catalog;

import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.web.WebView;

import open.batoru.ImageCache;
import open.batoru.Settings;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataColor;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.CardDataLRIGType;
import open.batoru.data.CardDataSIGNIClass;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.parsers.LanguageParser;
import open.batoru.parsers.RestrictedCardsParser;
import open.batoru.ui.OutlinedText;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**A class that represents a preview object (with SIGNI portrait, info text, etc.) of a card.*/
public class CardPreview {

	// graphics
	private final VBox node = new VBox();
	
	/**The ImageView that shows the card's image.*/
	private final ImageView cardImage;
	/**An OutlinedText containing the name of the card's image set.*/
	private final OutlinedText cardImageSetText;
	/**Button that brings up a card info window when pressed.*/
	private final Button buttonCardWebInfo;
	/**Container for card images that link to this card. Uses <code>Orientation.HORIZONTAL</code> for cards with horizontal aspect ratio, and <code>Orientation.VERTICAL</code> for the rest.*/
	private final FlowPane containerLinkedCardImages;
	
	private final Text nameText;
	private final Text typeText;
	private final Text colorText;
	private final Text levelText;
	/**A TilePane that contains the Cost Icon ImageViews.*/
	private final TilePane costIcons;
	private final Text powerAndLimitText;
	private final Text LRIGTypeText;
	private final Text classText;
	/**The WebView that the info+description is displayed with.*/
	private final WebView descriptionWebView;
	
	/**Keep track of the old imageSet string to see if it changes.*/
	private String oldImageSet;
	/**The card currently shown in the preview.*/
	private Card oldCardObject;
	/**
	 * The "Add to Deck" button shown on hovered linked card images.
	 */
	private final Button buttonAdd;
	
	/**Create a new node that represents the preview object of a card.*/
	public CardPreview() {
		node.setAlignment(Pos.TOP_CENTER);
		node.setSpacing(10);
		
		StackPane imageContainer = new StackPane();
		imageContainer.setAlignment(Pos.TOP_CENTER);
		cardImage = new ImageView();
		cardImage.setFitWidth(UIConst.PREVIEW_CARD_WIDTH);
		cardImage.setFitHeight(UIConst.PREVIEW_CARD_HEIGHT);
		cardImageSetText = new OutlinedText(1.5);
		cardImageSetText.getText().setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 14));
		cardImageSetText.getText().getStyleClass().add("ui_deck_panel_preview_imageset_text");
		cardImageSetText.setMouseTransparent(true);
		cardImageSetText.setVisible(Settings.INSTANCE.shouldAlwaysShowImageSetInPreview());
		cardImage.hoverProperty().addListener((ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
			// The setting is read on every hover, so a change takes effect without rebuilding the
			// preview.
			if (!Settings.INSTANCE.shouldAlwaysShowImageSetInPreview()) {
				cardImageSetText.setVisible(newValue);
			}
		});
		
		buttonCardWebInfo = new Button("?");
		buttonCardWebInfo.setPadding(Insets.EMPTY);
		buttonCardWebInfo.setPrefSize(20, 20);
		// Hidden until the first card is shown.
		buttonCardWebInfo.setVisible(false);
		StackPane.setAlignment(buttonCardWebInfo, Pos.TOP_RIGHT);
		buttonCardWebInfo.setOnAction(e -> {
			if (oldCardObject == null) {
				return;
			}
			// A disabled button fires no further actions. The button is handed to CardInformation.
			buttonCardWebInfo.setDisable(true);
			new CardInformation(buttonCardWebInfo, oldCardObject.getImageSets().getPrimaryImageSet()).show();
		});
		
		containerLinkedCardImages = new FlowPane(Orientation.VERTICAL);
		containerLinkedCardImages.setAlignment(Pos.BOTTOM_LEFT);
		containerLinkedCardImages.setHgap(4);
		containerLinkedCardImages.setVgap(4);
		// The links wrap within the height of the image area.
		containerLinkedCardImages.maxHeightProperty().bind(imageContainer.heightProperty());
		UtilDispose.PERM.attachChildDisposeListener(containerLinkedCardImages);
		// Later StackPane children draw on top, so the links sit behind the card image and the "?"
		// button sits over it.
		imageContainer.getChildren().addAll(containerLinkedCardImages, cardImage, cardImageSetText, buttonCardWebInfo);
	
		buttonAdd = new Button("➕");
		buttonAdd.setFont(Font.loadFont("file:fonts/Symbola-12.ttf", 8));
		buttonAdd.setPadding(Insets.EMPTY);
		buttonAdd.setPrefSize(16, 16);
		buttonAdd.getStyleClass().add("ui_deck_panel_button_art");
		buttonAdd.setFocusTraversable(false);
		buttonAdd.setOnAction(e -> {
			if (oldCardObject == null) {
				return;
			}
			UI.getTabDeck().getDeckBuilder().addNewCardToDeck(oldCardObject.getImageSets().getPrimaryImageSet());
		});
		
		GridPane infoGrid = new GridPane();
		infoGrid.setMinWidth(250);
		infoGrid.setMaxWidth(250);
		
		ColumnConstraints c1 = new ColumnConstraints();
		c1.setPercentWidth(35);
		ColumnConstraints c2 = new ColumnConstraints();
		c2.setPercentWidth(65);
		c2.setHalignment(HPos.RIGHT);
		infoGrid.getColumnConstraints().addAll(c1, c2);
		
		Rectangle clip = new Rectangle(UIConst.PREVIEW_CARD_WIDTH, UIConst.PREVIEW_CARD_HEIGHT);
		clip.setArcWidth(UIConst.PREVIEW_CARD_BORDER_RADIUS);
		clip.setArcHeight(UIConst.PREVIEW_CARD_BORDER_RADIUS);
		cardImage.setClip(clip);
		
		nameText = new Text();
		nameText.setWrappingWidth(250);
		nameText.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
		
		typeText = new Text();
		colorText = new Text();
		levelText = new Text();
		powerAndLimitText = new Text();
		LRIGTypeText = new Text();
		classText = new Text();
		classText.setTextAlignment(TextAlignment.RIGHT);
		costIcons = new TilePane();
		costIcons.setAlignment(Pos.CENTER_RIGHT);
		costIcons.setHgap(2);
		costIcons.setVgap(2);
		costIcons.setPrefColumns(5);
		
		// update info grid
		infoGrid.add(typeText, 0, 0);
		infoGrid.add(colorText, 1, 0);
		// Row 1 is left empty. costIcons and classText share cell (1,2); every branch of
		// updateTable leaves at most one of them filled.
		infoGrid.add(levelText, 0, 2);
		infoGrid.add(costIcons, 1, 2);
		infoGrid.add(classText, 1, 2);
		infoGrid.add(powerAndLimitText, 0, 3);
		infoGrid.add(LRIGTypeText, 1, 3);
		
		descriptionWebView = new WebView();
		descriptionWebView.setContextMenuEnabled(false);
		descriptionWebView.getEngine().setJavaScriptEnabled(false);
		// A blank page in the theme's background colour is shown before any card is loaded.
		descriptionWebView.getEngine().loadContent("<body style=\"background-color: "+DescriptionParser.getThemedDescriptionParser().getBackgroundColor()+";\">");
		
		// update node
		node.getChildren().addAll(imageContainer, nameText, infoGrid, descriptionWebView);
	}

	/**
	 * @return The WebView that the info+description is displayed with.
	 */
	public WebView getDescriptionWebView() {
		return descriptionWebView;
	}

	/**Update the CardPreview instance by card's image set.
	 * @param imageSet The card's default image set.*/
	public void update(String imageSet) {
		// A null imageSet throws here. Asking for the image set already shown returns at once, so
		// hovering back and forth does not reload the image or the WebView.
		if (imageSet.equals(oldImageSet)) {
			return;
		}
		Card cardObject = CardLoader.getCardByImageSet(imageSet);
		// An unknown image set leaves the preview showing the previous card.
		if (cardObject == null) {
			return;
		}
		// The card's own level, limit and costs are passed as the "modified" values, so
		// updateTextColor finds no difference and applies no colour.
		updateTable(cardObject, imageSet, cardObject.getLevel(), cardObject.getLimit(), cardObject.getCostAsDataCostLists());
		descriptionWebView.getEngine().loadContent(DescriptionParser.getThemedDescriptionParser().parseDescription(cardObject, true));
	}

	/**Update all fields of the preview table.
	 * @param cardObject The card to display. Must not be null.
	 * @param imageSet The card's image set.
	 * @param levelModified Level number.
	 * @param limitModified Limit value.
	 * @param dataCostListsModified The cost lists to display.*/
	private void updateTable(Card cardObject, String imageSet, int levelModified, double limitModified, List<AbilityCostList> dataCostListsModified) {
		// Recorded first so the "?" and "Add to Deck" handlers act on the card now shown.
		oldImageSet = imageSet;
		oldCardObject = cardObject;
		CardConst.CardType cardType = cardObject.getType();
		CardDataLRIGType cardLRIGType = cardObject.getLRIGType();
		CardDataColor cardColor = cardObject.getColor();
		CardDataSIGNIClass cardSIGNIClass = cardObject.getSIGNIClass();
		
		// The handlers are replaced on each update so they refer to the current card's class.
		// Cards without a primary class keep their text on hover.
		classText.setOnMouseEntered(e -> {
			if (cardSIGNIClass.getPrimaryValue() != null) {
				classText.setText(UtilCardDataFormatter.formatSIGNIClassFamily(cardSIGNIClass));
			}
		});
		classText.setOnMouseExited(e -> {
			if (cardSIGNIClass.getPrimaryValue() != null) {
				classText.setText(UtilCardDataFormatter.formatSIGNIClass(cardSIGNIClass));
			}
		});
		
		buttonCardWebInfo.setVisible(true);
		
		CardDataImageSet.MaskType maskType = CardLoader.getImageSetMaskType(imageSet);
		// Upright only if the type is not horizontal and the mask is not VERTICAL.
		boolean hasVerticalImage = !CardConst.CardType.isCardInHorizontalOrientation(cardType) && maskType != CardDataImageSet.MaskType.VERTICAL;
		cardImage.setImage(ImageCache.INSTANCE.getCardImage(imageSet));
		// For DOUBLE_FACED_UR masks the first character of the image set is dropped from the
		// displayed text.
		cardImageSetText.setText(maskType != CardDataImageSet.MaskType.DOUBLE_FACED_UR ? imageSet : imageSet.substring(1));
		nameText.setText(cardObject.getName());
		typeText.setText(UtilCardDataFormatter.formatType(cardType));
		colorText.setText(UtilCardDataFormatter.formatColor(cardColor));
		
		// Hovering a linked image calls update for that image, which re-enters here. Skipping the
		// rebuild while the container is hovered keeps the hovered images and their handlers in
		// place, so the container keeps the original card's links until the mouse leaves.
		if (!containerLinkedCardImages.isHover()) {
			containerLinkedCardImages.getChildren().clear();
			List<String> linkedImageSets = cardObject.getLinkedImageSets();
			if (linkedImageSets != null) {
				containerLinkedCardImages.setOrientation(hasVerticalImage ? Orientation.VERTICAL : Orientation.HORIZONTAL);
				// Up to five links are drawn at half card size, and more are drawn smaller. A card
				// width of 240 would give 120 or 100.
				double sizeMulti = linkedImageSets.size() <= 5 ? 2 : 2.4;
				for (String linkedImageSet : linkedImageSets) {
					// update linked card images
					ImageView linkedCardImage = new ImageView(ImageCache.INSTANCE.getCardImage(linkedImageSet));
					linkedCardImage.setFitWidth(UIConst.CARD_WIDTH/sizeMulti);
					linkedCardImage.setFitHeight(UIConst.CARD_HEIGHT/sizeMulti);
					
					Rectangle clip = new Rectangle(UIConst.CARD_WIDTH/sizeMulti, UIConst.CARD_HEIGHT/sizeMulti);
					clip.setArcWidth(UIConst.CARD_BORDER_RADIUS/sizeMulti);
					clip.setArcHeight(UIConst.CARD_BORDER_RADIUS/sizeMulti);
					linkedCardImage.setClip(clip);
					
					StackPane containerImage = new StackPane(linkedCardImage);
					Card linkedCardObject = CardLoader.getCardByImageSet(linkedImageSet);
					// A link is turned sideways if its own card is horizontal, if its mask is
					// VERTICAL, or if the main image is not shown upright.
					if ((linkedCardObject != null && CardConst.CardType.isCardInHorizontalOrientation(linkedCardObject.getType()))
							|| CardLoader.getImageSetMaskType(linkedImageSet) == CardDataImageSet.MaskType.VERTICAL
							|| !hasVerticalImage) {
						containerImage.setRotate(90);
						FlowPane.setMargin(containerImage, new Insets(0, hasVerticalImage ? 0 : 12, -6, 0));
					}
					
					// Tokens and image sets with no card get no add button.
					final boolean canBeAddedToDeck = (linkedCardObject != null && linkedCardObject.getBanlistRestriction() != RestrictedCardsParser.RestrictType.TOKEN);
					containerImage.setOnMouseEntered(e -> {
						update(linkedImageSet);
						if (canBeAddedToDeck) {
							containerImage.getChildren().add(buttonAdd);
						}
					});
					if (canBeAddedToDeck) {
						containerImage.setOnMouseExited(e -> containerImage.getChildren().remove(buttonAdd));
					}
					UtilDispose.PERM.setOnDisposed(containerImage, () -> {
						linkedCardImage.setImage(null);
						containerImage.setOnMouseEntered(null);
						containerImage.setOnMouseExited(null);
					});
					containerLinkedCardImages.getChildren().add(containerImage);
					// Every link after the sixth gets a 191 left margin, which replaces any margin
					// set above.
					if (containerLinkedCardImages.getChildren().size() > 6) {
						FlowPane.setMargin(containerImage, new Insets(0, 0, 0, 191));
					}
				}
				// Leaving the container restores the card whose links were built; imageSet is the
				// one captured for this build.
				containerLinkedCardImages.setOnMouseExited(e -> update(imageSet));
			} else {
				// No linked images means no exit handler, so nothing reverts the preview when the
				// mouse leaves.
				containerLinkedCardImages.setOrientation(Orientation.HORIZONTAL);
				containerLinkedCardImages.setOnMouseExited(null);
			}
		}
		
		// check if the main image or the linked card images are shown
		cardImage.setRotate((hasVerticalImage && (!containerLinkedCardImages.isHover() || containerLinkedCardImages.getOrientation() == Orientation.VERTICAL)) ? 0 : 90);
		
		// Cleared for every type, so only the cost branches show icons.
		costIcons.getChildren().clear();
		// These types have no level, power or class, only costs and an LRIG type.
		if (cardType == CardConst.CardType.ARTS || cardType == CardConst.CardType.SPELL || cardType == CardConst.CardType.KEY || cardType == CardConst.CardType.PIECE) {
			// costs
			UtilCardDataFormatter.formatCostIcons(costIcons, cardObject, dataCostListsModified);
			levelText.setText("");
			powerAndLimitText.setText("");
			classText.setText("");
			LRIGTypeText.setText(UtilCardDataFormatter.formatLRIGType(cardLRIGType, true));
		} else if (cardType == CardConst.CardType.LRIG || cardType == CardConst.CardType.LRIG_ASSIST) {
			// level + coin
			levelText.setText(UtilCardDataFormatter.formatLevel(levelModified));
			// coin symbol + number
			if (cardObject.getCoins() > 0) {
				// The coin count is added only when the card has coins.
				levelText.setText(levelText.getText() + " " + UtilCardDataFormatter.formatCoins(cardObject.getCoins()));
			}
			// limit
			powerAndLimitText.setText(UtilCardDataFormatter.formatLimit(limitModified, cardType == CardConst.CardType.LRIG_ASSIST));
			// change text color based on increased/decreased values
			updateTextColor(levelText, cardObject.getLevel(), levelModified);
			updateTextColor(powerAndLimitText, cardObject.getLimit(), limitModified);
			// class
			classText.setText("");
			// LRIG type
			LRIGTypeText.setText(UtilCardDataFormatter.formatLRIGType(cardLRIGType, false));
			// cost
			UtilCardDataFormatter.formatCostIcons(costIcons, cardObject, dataCostListsModified);
		} else if (cardType == CardConst.CardType.TOKEN) {
			// blank the info fields
			colorText.setText("");
			levelText.setText("");
			powerAndLimitText.setText("");
			classText.setText("");
			LRIGTypeText.setText("");
		} else {
			// level
			levelText.setText(UtilCardDataFormatter.formatLevel(levelModified));
			// limit
			if (cardObject.getLimit() > 0) {
				// A positive limit is added after the level.
				levelText.setText(levelText.getText() + " " + UtilCardDataFormatter.formatLimit(cardObject.getLimit(), false));
			}
			// power
			powerAndLimitText.setText(UtilCardDataFormatter.formatPower(cardObject.getPower()));
			// change text color based on increased/decreased values
			updateTextColor(levelText, cardObject.getLevel(), levelModified);
			// Both values are the same, so this only removes colour left over from a previous
			// card.
			updateTextColor(powerAndLimitText, cardObject.getPower(), cardObject.getPower());
			// class
			classText.setText(UtilCardDataFormatter.formatSIGNIClass(cardSIGNIClass));
			// LRIG type
			LRIGTypeText.setText(UtilCardDataFormatter.formatLRIGType(cardLRIGType, true));
		}
	}
	
	/**
	 * Updates the text color based on its value.
	 * @param text The text to color
	 * @param valueOriginal the original base value
	 * @param valueModified the current (modifies original) value
	 */
	private void updateTextColor(Text text, double valueOriginal, double valueModified) {
		// Both classes are removed first, so colours from a previous card never stack. Equal
		// values keep the default style.
		text.getStyleClass().removeAll("ui_deck_panel_text_darkgreen", "ui_deck_panel_text_red");
		if (valueModified > valueOriginal) {
			text.getStyleClass().add("ui_deck_panel_text_darkgreen");
		} else if (valueModified < valueOriginal) {
			text.getStyleClass().add("ui_deck_panel_text_red");
		}
	}
	
	/**Update the visibility of cardImageSetText.
	 * @param isVisible Set the image set text visible or not in the preview.*/
	public void updateCardImageSetTextVisibility(boolean isVisible) {
		this.cardImageSetText.setVisible(isVisible);
	}
	
	/**Get this node.
	 * @return The node object.*/
	public VBox getNode() {
		return node;
	}
}
