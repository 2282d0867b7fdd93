/*
 * Shows a large preview of one card with its name, stats, cost icons and rendered description,
 * plus small images of any linked cards. It can be filled from a live CardIndex, whose in-game
 * values may differ from the printed card, or from a bare image set, which shows only printed
 * values. Both public update paths feed updateTable, which fills the widgets and colours modified
 * stats, and then load the description HTML. Hovering a linked image previews that card without
 * rebuilding the linked row. Leaving the row restores the source index. setLocked freezes every
 * update path, and dispose releases bindings, listeners and images.
 */
package open.batoru.game.overlay;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.effect.BlendMode;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.TilePane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.scene.web.WebView;

import open.batoru.ImageCache;
import open.batoru.Settings;
import open.batoru.catalog.CardInformation;
import open.batoru.catalog.UtilCardDataFormatter;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Disposable;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataColor;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.CardDataLRIGType;
import open.batoru.data.CardDataSIGNIClass;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.OutlinedText;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**
 * A vertical stack with the image area on top, then the name, a two-column stat grid and the
 * description view, in that order.
 */
public class OverlayCardPreview extends VBox implements Disposable {
        private final ImageView cardImage;
        private final FlowPane containerLinkedCardImages;
        private final OutlinedText cardImageSetText;
        private final Button buttonCardWebInfo;
        private final Text nameText, typeText, colorText, levelText, powerAndLimitText, LRIGTypeText, classText;
        private final WebView descriptionWebView;
        private final TilePane costIcons;

        /**
         * Kept in a field so dispose can remove the same listener instance from the image's hover
         * property.
         */
        private ChangeListener<Boolean> listenerCardImageOnHover;

        /**
         * Null whenever the current preview came from an image set alone, including while a linked
         * image is hovered.
         */
        private CardIndex lastCardIndex;
        private String lastImageSet;
        /**
         * While true, every update overload returns before touching any state.
         */
        private boolean isLocked;

        public OverlayCardPreview() {
            super();
            setPickOnBounds(false);
            setPadding(new Insets(10));
            setAlignment(Pos.TOP_CENTER);
            setMaxWidth(OverlayConst.OVERLAY_CARD_PREVIEW_WIDTH);
            setSpacing(10);
            
            StackPane imageContainer = new StackPane();
            imageContainer.setAlignment(Pos.TOP_CENTER);

            cardImage = new ImageView();
            cardImage.setFitWidth(UIConst.PREVIEW_CARD_WIDTH);
            cardImage.setFitHeight(UIConst.PREVIEW_CARD_HEIGHT);

            cardImageSetText = new OutlinedText(1.5);
            cardImageSetText.getText().setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 14));
            cardImageSetText.getText().getStyleClass().add("ui_deck_panel_preview_imageset_text");
            cardImageSetText.setMouseTransparent(true);
            // The initial visibility follows the setting. The hover listener below only changes it
            // when the setting is off.
            cardImageSetText.setVisible(Settings.INSTANCE.shouldAlwaysShowImageSetInPreview());
            // Create listener to toggle visibility based on hover state
            // (except, if they decide to always have it enabled)
            listenerCardImageOnHover = (ov, oldValue, newValue) -> {
                if (Settings.INSTANCE.shouldAlwaysShowImageSetInPreview()) {
                    return;
                }

                cardImageSetText.setVisible(newValue);
            };
            // For example, with the setting off, moving the pointer onto the image sets newValue
            // true and shows the set text; leaving hides it again.
            cardImage.hoverProperty().addListener(listenerCardImageOnHover);

            buttonCardWebInfo = OverlayWindow.createButton("?");
            buttonCardWebInfo.setPadding(Insets.EMPTY);
            buttonCardWebInfo.setPrefSize(20, 20);
            buttonCardWebInfo.setMinWidth(20);
            // Hidden until the first successful update, because there is no image set to look up
            // before then.
            buttonCardWebInfo.setVisible(false);
            StackPane.setAlignment(buttonCardWebInfo, Pos.TOP_RIGHT);
            // Uses lastImageSet at click time, so the window opens for whichever card, linked or
            // source, was previewed last.
            buttonCardWebInfo.setOnAction(e -> {
                // The button is disabled first and then handed to CardInformation along with the
                // image set.
                buttonCardWebInfo.setDisable(true);
                new CardInformation(buttonCardWebInfo, lastImageSet).show();
            });

            // Vertical flow plus the max height bound to the image area makes the thumbnails fill
            // a column and then wrap into the next one.
            containerLinkedCardImages = new FlowPane(Orientation.VERTICAL);
            containerLinkedCardImages.setAlignment(Pos.BOTTOM_LEFT);
            containerLinkedCardImages.setHgap(4);
            containerLinkedCardImages.setVgap(4);
            containerLinkedCardImages.maxHeightProperty().bind(imageContainer.heightProperty());
            UtilDispose.PERM.attachChildDisposeListener(containerLinkedCardImages);
            // Children are stacked in this order, so the thumbnails lie beneath the main image and
            // the set text and help button lie on top of it.
            imageContainer.getChildren().addAll(
                containerLinkedCardImages,
                cardImage,
                cardImageSetText,
                buttonCardWebInfo
            );

            GridPane infoGrid = new GridPane();
            infoGrid.setMinWidth(OverlayConst.OVERLAY_CARD_PREVIEW_WIDTH);
            infoGrid.setMaxWidth(OverlayConst.OVERLAY_CARD_PREVIEW_WIDTH);
            ColumnConstraints c1 = new ColumnConstraints();
            // The column percentages add to 100, so the grid's fixed width is split 35/65 with the
            // right column right-aligned.
            c1.setPercentWidth(35);
            ColumnConstraints c2 = new ColumnConstraints();
            c2.setPercentWidth(65);
            c2.setHalignment(HPos.RIGHT);
            infoGrid.getColumnConstraints().addAll(c1, c2);
            infoGrid.setPickOnBounds(false);

            Rectangle clip = new Rectangle(UIConst.PREVIEW_CARD_WIDTH, UIConst.PREVIEW_CARD_HEIGHT);
            clip.setArcWidth(UIConst.PREVIEW_CARD_BORDER_RADIUS);
            clip.setArcHeight(UIConst.PREVIEW_CARD_BORDER_RADIUS);
            // Rounds the main image's corners with the preview border radius.
            cardImage.setClip(clip);

            nameText = OverlayWindow.createText();
            nameText.setWrappingWidth(OverlayConst.OVERLAY_CARD_PREVIEW_WIDTH);
            nameText.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
            typeText = OverlayWindow.createText();
            colorText = OverlayWindow.createText();
            levelText = OverlayWindow.createText();
            powerAndLimitText = OverlayWindow.createText();
            LRIGTypeText = OverlayWindow.createText();
            classText = OverlayWindow.createText();
            classText.setTextAlignment(TextAlignment.RIGHT);
            
            descriptionWebView = new WebView();
            descriptionWebView.setContextMenuEnabled(false);
            descriptionWebView.getEngine().setJavaScriptEnabled(false);
            // With LIGHTEN, the page's black background takes the colour of whatever lies beneath,
            // so only brighter text shows.
            descriptionWebView.setBlendMode(BlendMode.LIGHTEN);
            // The description takes as much height as the whole preview, leaving the VBox to limit
            // it.
            descriptionWebView.prefHeightProperty().bind(heightProperty());
            // Starts with an empty black page so the blend hides the view before any card is
            // shown.
            descriptionWebView.getEngine().loadContent("<body style=\"background:#000;\">");

            (costIcons = new TilePane()).setId("game");
            costIcons.setAlignment(Pos.CENTER_RIGHT);
            costIcons.setHgap(2.0);
            costIcons.setVgap(2.0);
            costIcons.setPrefColumns(5);

            infoGrid.add(typeText, 0, 0);
            infoGrid.add(colorText, 1, 0);
            infoGrid.add(levelText, 0, 2);
            // costIcons and classText share cell (1, 2). Every branch of updateTable leaves at
            // least one of them empty, because icons are filled only where the class text is set
            // to "".
            infoGrid.add(costIcons, 1, 2);
            infoGrid.add(classText, 1, 2);
            infoGrid.add(powerAndLimitText, 0, 3);
            infoGrid.add(LRIGTypeText, 1, 3);

            getChildren().addAll(imageContainer, nameText, infoGrid, descriptionWebView);
        }

        public void setLocked(boolean set) {
            isLocked = set;
        }

        public void update(CardIndex cardIndex) {
            update(cardIndex, false);
        }

        private void update(CardIndex cardIndex, boolean isLinked) {
            // A missing index or indexed instance is ignored, leaving the previous preview on
            // screen.
            if (cardIndex == null || cardIndex.getIndexedInstance() == null || isLocked) {
                return;
            }

            // Both fields are set before updateTable, which reads lastCardIndex when it captures
            // the restore target for the linked row.
            this.lastCardIndex = cardIndex;
            this.lastImageSet = cardIndex.getImageSet();

            Card.IndexedInstance indexedInstance = cardIndex.getIndexedInstance();
            // Passes the instance's current (possibly modified) values, while updateTable compares
            // them against the printed card to colour them.
            updateTable(
                cardIndex.getCardReference(),
                cardIndex.getImageSet(),
                indexedInstance.getCardType().getPrimaryValue(),
                indexedInstance.getLRIGType(),
                indexedInstance.getSIGNIClass(),
                indexedInstance.getColor(),
                indexedInstance.getLevel().getValue(),
                indexedInstance.getLimit().getValue(),
                indexedInstance.getPower().getValue(),
                indexedInstance.getCost(),
                isLinked
            );
            descriptionWebView.getEngine().loadContent(DescriptionParser.GAME.parseDescription(cardIndex, true));
        }

        public void update(String imageSet) {
            update(imageSet, false);
        }

        private void update(String imageSet, boolean isLinked) {
            if (isLocked) {
                // Don't update if locked
                return;
            }

            // Unknown image sets are ignored and leave the current preview unchanged.
            Card cardObject = CardLoader.getCardByImageSet(imageSet);
            if (cardObject == null) {
                return;
            }

            // Set no instance when only image set is being previewed
            this.lastCardIndex = null;
            // Clearing lastCardIndex marks this preview as not reflecting a game instance.
            this.lastImageSet = imageSet;

            // Original and current values here both come from the same card, so every colour
            // comparison in updateTable matches and the text stays white.
            updateTable(
                cardObject,
                imageSet,
                cardObject.getType(),
                cardObject.getLRIGType(),
                cardObject.getSIGNIClass(),
                cardObject.getColor(),
                cardObject.getLevel(),
                cardObject.getLimit(),
                cardObject.getPower(),
                cardObject.getCostAsDataCostLists(),
                isLinked
            );
            descriptionWebView.getEngine().loadContent(DescriptionParser.GAME.parseDescription(cardObject, true));
        }

        private void updateTable(Card cardObject, String imageSet, CardConst.CardType cardType, CardDataLRIGType cardLRIGType, CardDataSIGNIClass cardSIGNIClass, CardDataColor color, int level, double limit, double power, List<AbilityCostList> dataCostListsModified, boolean isLinked) {
            // Manually switch the class text on hover if family isn't none
            if (cardSIGNIClass.getPrimaryValue() != null) {
                // Each handler captures this call's class object. Clearing them in the else branch
                // stops a previous card's family from reappearing on hover.
                classText.setOnMouseEntered(e -> classText.setText(UtilCardDataFormatter.formatSIGNIClassFamily(cardSIGNIClass)));
                classText.setOnMouseExited(e -> classText.setText(UtilCardDataFormatter.formatSIGNIClass(cardSIGNIClass)));
            } else {
                classText.setOnMouseEntered(null);
                classText.setOnMouseExited(null);
            }

            buttonCardWebInfo.setVisible(true);

            CardDataImageSet.MaskType maskType = CardLoader.getImageSetMaskType(imageSet);
            // True only for a card type not drawn sideways whose mask is not VERTICAL. For
            // example, a horizontal-orientation type gives false whatever its mask is.
            boolean hasVerticalImage = !CardConst.CardType.isCardInHorizontalOrientation(cardType) && maskType != CardDataImageSet.MaskType.VERTICAL;
            cardImage.setImage(ImageCache.INSTANCE.getCardImage(imageSet));
            // For DOUBLE_FACED_UR masks, the shown text drops the image set's first character.
            // Every other mask shows the full string.
            cardImageSetText.setText(maskType != CardDataImageSet.MaskType.DOUBLE_FACED_UR ? imageSet : imageSet.substring(1));

            nameText.setText(cardObject.getName());

            typeText.setText(UtilCardDataFormatter.formatType(cardType));
            // Type and colour are only checked for equality: a changed value turns khaki instead
            // of green or red.
            updateTextColorSimple(typeText, cardObject.getType(), cardType);
            colorText.setText(UtilCardDataFormatter.formatColor(color));
            updateTextColorSimple(colorText, cardObject.getColor().getValue(), color.getValue());

            // Don't update linked card images if hovering over a linked card image
            if (!isLinked) {
                containerLinkedCardImages.getChildren().clear();

                List<String> linkedImageSets = cardObject.getLinkedImageSets();
                if (linkedImageSets != null) {
                    // Thumbnails stack vertically beside an upright source image and flow
                    // horizontally otherwise.
                    containerLinkedCardImages.setOrientation(hasVerticalImage ? Orientation.VERTICAL : Orientation.HORIZONTAL);
                    
                    // Linked card images get smaller when there are more than 5 of them
                    double sizeMulti = linkedImageSets.size() <= 5 ? 2 : 2.4;

                    for (String linkedImageSet : linkedImageSets) {
                        ImageView linkedCardImage = new ImageView(ImageCache.INSTANCE.getCardImage(linkedImageSet));
                        linkedCardImage.setFitWidth(UIConst.CARD_WIDTH / sizeMulti);
                        linkedCardImage.setFitHeight(UIConst.CARD_HEIGHT / sizeMulti);
                        Rectangle clip = new Rectangle(UIConst.CARD_WIDTH / sizeMulti, UIConst.CARD_HEIGHT / sizeMulti);
                        clip.setArcWidth(UIConst.CARD_BORDER_RADIUS / sizeMulti);
                        clip.setArcHeight(UIConst.CARD_BORDER_RADIUS / sizeMulti);
                        linkedCardImage.setClip(clip);

                        // Determine if rotation (horizontal) should be done or not
                        Card linkedCardObject = CardLoader.getCardByImageSet(linkedImageSet);
                        // A thumbnail is turned sideways if its own card is a horizontal type, if
                        // its mask is VERTICAL, or if the source image is not upright. An unknown
                        // linked card is judged only by the last two tests.
                        if ((linkedCardObject != null && CardConst.CardType.isCardInHorizontalOrientation(linkedCardObject.getType())) || CardLoader.getImageSetMaskType(linkedImageSet) == CardDataImageSet.MaskType.VERTICAL || !hasVerticalImage) {
                            linkedCardImage.setRotate(90);
                            // The negative bottom margin and the extra right margin (when the
                            // source is not upright) give turned thumbnails room in the flow.
                            FlowPane.setMargin(linkedCardImage, new Insets(0, hasVerticalImage ? 0 : 12, -6, 0));
                        }
                        
                        // Passing true keeps this row intact while the hovered card's data
                        // replaces the preview.
                        linkedCardImage.setOnMouseEntered(e -> update(linkedImageSet, true));
                        // On temporary disposal, the image and hover handler are released so the
                        // thumbnail holds no card data.
                        UtilDispose.TEMP.setOnDisposed(linkedCardImage, () -> {
                            linkedCardImage.setImage(null);
                            linkedCardImage.setOnMouseEntered(null);
                        });
                        
                        containerLinkedCardImages.getChildren().add(linkedCardImage);

                        // If now after adding it becomes in column 2, then some adjustment is needed
                        if (containerLinkedCardImages.getChildren().size() > 6) {
                            FlowPane.setMargin(linkedCardImage, new Insets(0, 0, 0, 191));
                        }
                    }

                    // Restore the source card's data once the pointer leaves the linked images
                    CardIndex refSourceCardIndex = lastCardIndex;
                    // Replaced on each rebuild, so only the latest source is restored.
                    containerLinkedCardImages.setOnMouseExited(e -> {
                        // Force source index to update back to the source if it was card index from source
                        update(refSourceCardIndex, true);
                    });
                } else {
                    // With no links the handler is cleared, so leaving the empty area cannot
                    // restore an older card.
                    containerLinkedCardImages.setOrientation(Orientation.HORIZONTAL);
                    containerLinkedCardImages.setOnMouseExited(null);
                }
            }

            // The main image stays upright only if hasVerticalImage holds and either this is not a
            // linked hover or the row is vertical. Every other case turns it 90 degrees.
            cardImage.setRotate(hasVerticalImage && (!isLinked || containerLinkedCardImages.getOrientation() == Orientation.VERTICAL) ? 0 : 90);

            // Cleared for every card, so the SIGNI and TOKEN branches leave the cost cell empty.
            costIcons.getChildren().clear();

            if (cardType == CardConst.CardType.ARTS || cardType == CardConst.CardType.SPELL
                    || cardType == CardConst.CardType.KEY || cardType == CardConst.CardType.PIECE) {
                // ARTS, SPELL, KEY, PIECE
                UtilCardDataFormatter.formatCostIcons(costIcons, cardObject, dataCostListsModified);
                levelText.setText("");
                powerAndLimitText.setText("");
                classText.setText("");
                LRIGTypeText.setText(UtilCardDataFormatter.formatLRIGType(cardLRIGType, true));
            } else if (cardType == CardConst.CardType.LRIG || cardType == CardConst.CardType.LRIG_ASSIST) {
                // LRIG, LRIG_ASSIST
                levelText.setText(UtilCardDataFormatter.formatLevel(level));
                // Coins are appended only when the printed card has more than zero.
                if (cardObject.getCoins() > 0) {
                    levelText.setText(levelText.getText() + " " + UtilCardDataFormatter.formatCoins(cardObject.getCoins()));
                }
                // The flag makes formatLimit format the limit for LRIG_ASSIST cards differently
                // from plain LRIG cards.
                powerAndLimitText.setText(UtilCardDataFormatter.formatLimit(limit, cardObject.getType() == CardConst.CardType.LRIG_ASSIST));
                updateTextColor(levelText, cardObject.getLevel(), level);
                updateTextColor(powerAndLimitText, cardObject.getLimit(), limit);
                classText.setText("");
                LRIGTypeText.setText(UtilCardDataFormatter.formatLRIGType(cardLRIGType, false));
                UtilCardDataFormatter.formatCostIcons(costIcons, cardObject, dataCostListsModified);
            } else if (cardType == CardConst.CardType.TOKEN) {
                // TOKEN: only name, type and image remain
                colorText.setText("");
                levelText.setText("");
                powerAndLimitText.setText("");
                classText.setText("");
                LRIGTypeText.setText("");
            } else {
                // Everything else
                levelText.setText(UtilCardDataFormatter.formatLevel(level));
                // The check uses the printed limit, but the text shows the current value. A card
                // printed with limit 0 shows no limit even if its modified limit is above 0.
                if (cardObject.getLimit() > 0) {
                    levelText.setText(levelText.getText() + " " + UtilCardDataFormatter.formatLimit(limit, false));
                }
                powerAndLimitText.setText(UtilCardDataFormatter.formatPower(power));
                updateTextColor(levelText, cardObject.getLevel(), level);
                updateTextColor(powerAndLimitText, cardObject.getPower(), power);
                classText.setText(UtilCardDataFormatter.formatSIGNIClass(cardSIGNIClass));
                LRIGTypeText.setText(UtilCardDataFormatter.formatLRIGType(cardLRIGType, true));
                // Class changes use equality only, so they show khaki rather than green or red.
                updateTextColorSimple(classText, cardObject.getSIGNIClass().getValue(), cardSIGNIClass.getValue());
            }
        }

        /**
         * For example, printed power 5000 shown as 8000 turns light green, 3000 turns red, and
         * 5000 stays white.
         */
        private void updateTextColor(Text text, double valueOriginal, double valueModified) {
            if (valueModified == valueOriginal) {
                text.setFill(Color.WHITE);
            } else if (valueModified > valueOriginal) {
                text.setFill(Color.LIGHTGREEN);
            } else {
                text.setFill(Color.RED);
            }
        }

        private <T> void updateTextColorSimple(Text text, T valueOriginal, T valueModified) {
            // Only equality matters here: any difference, whichever way it goes, gives khaki.
            text.setFill(valueModified.equals(valueOriginal) ? Color.WHITE : Color.KHAKI);
        }

        /**
         * Updates the card image set text visibility to the set value.
         */
        public void updateCardImageSetTextVisibility(boolean isVisible) {
            // Sets visibility directly. The hover listener may still change it later unless the
            // always-show setting is on.
            cardImageSetText.setVisible(isVisible);
        }

        /**
         * Gets the card index used for the card preview window. If null, then
         * its not going to reflect a card instance.
         */
        public CardIndex getLastCardIndex() {
            return this.lastCardIndex;
        }

        @Override
        public void dispose() {
            // Unbinding releases the link to the image container's height property.
            containerLinkedCardImages.maxHeightProperty().unbind();
            containerLinkedCardImages.getChildren().clear();
            containerLinkedCardImages.setOnMouseExited(null);
            UtilDispose.TEMP.detachChildDisposeListener(containerLinkedCardImages);
            cardImage.setImage(null);
            // Needs the same listener instance stored in the field, which is then dropped.
            cardImage.hoverProperty().removeListener(listenerCardImageOnHover);
            listenerCardImageOnHover = null;
            buttonCardWebInfo.setOnAction(null);
            descriptionWebView.prefHeightProperty().unbind();
            // After disposal, getLastCardIndex returns null.
            lastCardIndex = null;
        }
    }
