/*
 * Shows a window listing an ability's alternative cost lists, one row each, and reports the chosen
 * list's index to a handler registered with setOnCostChosen. The constructor decides which rows
 * are active and whether a skip button appears. addCost builds each row from the runtime type of
 * every cost in the list. A chosen index is the list's position in the constructor's input, and -1
 * means skip. The window's locked state gates hover and click, and dispose empties the rows and
 * drops the handler.
 */
package open.batoru.game.overlay.window;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

import open.batoru.ImageCache;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.CoinCost;
import open.batoru.data.ability.cost.CollaboLiverCost;
import open.batoru.data.ability.cost.DownCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.game.FieldZoneNumbers;
import open.batoru.game._3d.textures.UtilTexture;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

public class OverlayWindowChoiceCost extends OverlayWindow {
    
    @FunctionalInterface
    public interface OnCostChosenHandler {
        /**
         * Receives the list's position in the constructor's dataCostLists, or -1 when the player
         * skips through the confirm button or a fake choice with an empty string.
         */
        void handle(int costIndex);
    }
    
    private OnCostChosenHandler handler;
    /**
     * Indices of the rows built as active, in ascending order. For a non-mandatory window this
     * holds every index.
     */
    private final List<Integer> cachePayableCostListsId = new ArrayList<>();
    
    public OverlayWindowChoiceCost(String title, List<AbilityCostList> dataCostLists, boolean isMandatory) {
        super(title, LanguageParser.getString("UI_GAME_WINDOW_COST_DESC"));
        getContentNode().setSpacing(10);
        
        
        // Add cost lists as selectable entries
        for(int i=0; i < dataCostLists.size(); i++) {
            // When the choice is optional, every list is made clickable without any payment check.
            if (!isMandatory) {
                cachePayableCostListsId.add(i);
                addCost(dataCostLists.get(i), i, true);
                continue;
            }
            
            // Both checks must pass. A list that can be paid but not privately is still drawn,
            // dimmed and unclickable. With three lists where only index 1 passes, the cache
            // becomes [1].
            boolean canBePaidPrivately = dataCostLists.get(i).canBePaid() && dataCostLists.get(i).canBePaidPrivately();
            if (canBePaidPrivately)
                cachePayableCostListsId.add(i);
            
            addCost(dataCostLists.get(i), i, canBePaidPrivately);
        }
        
        // Skip is hidden only when the choice is mandatory and at least one list is payable. A
        // mandatory window with nothing payable keeps the skip button, so it can still close with
        // -1.
        if (isMandatory && !cachePayableCostListsId.isEmpty()) {
            // no skip button
            hideConfirmButton();
        }
        else {
            // can be canceled
            getConfirmButton().setText(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_SKIP"));
            getConfirmButton().setOnAction(e -> {
                // Locking first makes the row hover and click lambdas ignore input, so a row click
                // after skipping reports nothing further.
                setLocked(true);
                if (handler != null)
                    handler.handle(-1);
            });
        }
    }
    
    public void setOnCostChosen(OnCostChosenHandler handler) { this.handler = handler; }
    public OnCostChosenHandler getOnCostChosenHandler() { return handler; }
    
    /**
     * Builds one row: a StackPane layers the HBox of cost icons under a left-aligned strip of
     * overlapping source card images. Inactive rows get no mouse handlers and half opacity.
     */
    private void addCost(AbilityCostList costList, int costId, boolean isActive) {
        StackPane container = new StackPane();
        
        final HBox content = new HBox();
        content.setAlignment(Pos.CENTER);
        content.setSpacing(10);
        content.setMinHeight(OverlayConst.OVERLAY_WINDOW_CARD_HEIGHT);
        if (isActive) {
            content.setOnMouseEntered(e -> {
                if (!isLocked())
                    content.setBackground(UIConst.Style.BACKGROUND_HOVER);
            });
            content.setOnMouseExited(e -> {
                if (!isLocked()) 
                    content.setBackground(UIConst.Style.BACKGROUND_TRANSPARENT);
            });
            content.setOnMouseClicked(e -> {
                // Sends the costId captured for this row. Clicks made before a handler is set are
                // dropped.
                if (!isLocked() && handler != null)
                    handler.handle(costId);
            });
        }
        else content.setOpacity(0.5);
        
        // Add source card images
        HBox contentSources = new HBox();
        contentSources.setSpacing(-41.580000000000005); // negative so the source images overlap
        contentSources.setPadding(new Insets(0, 0, 0, 5));
        contentSources.setMaxWidth(UIConst.CARD_WIDTH);
        StackPane.setAlignment(contentSources, Pos.CENTER_LEFT);
        container.getChildren().addAll(content, contentSources);
        List<ImageView> sourceImages = new ArrayList<>();
        
        for(AbilityCost cost : costList.getDataArray()) {
            // source card image
            if (cost.getSourceAbility() != null) {
                // The image shows the card at the root of the ability's attach chain, not
                // necessarily the ability's own card.
                ImageView imageSourceCard = createCardImage(Ability.getRootSourceAttachAbility(cost.getSourceAbility()).getSourceCardIndex(), false);
                contentSources.getChildren().add(imageSourceCard);
                sourceImages.add(imageSourceCard);
            }
            
            switch (cost) {
                case EnerCost enerCost -> {
                    // Adds one ener icon per character of the cost string, each mapped to a card
                    // color by its short label, so a two-character string yields two icons.
                    for (char color : enerCost.getCostString().getValue().toCharArray())
                        content.getChildren().add(new OverlayWindowEnerCost.EnerIcon(CardConst.CardColor.getColorByShortLabel(color)));
                }
                case CollaboLiverCost collaboLiverCost -> {
                    // Icon count follows the minimum count here and for coins, while DownCost
                    // below uses the maximum count.
                    for(int m=0; m < collaboLiverCost.getCostMinCount(); m++)
                        content.getChildren().add(new ImageView(ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("vtuber/cost_icon"))));
                }
                case CoinCost coinCost -> {
                    // A coin cost with a minimum of zero still shows a single coin0 icon, so the
                    // row isn't empty.
                    if (coinCost.getCostMinCount() > 0) {
                        for(int m=0; m < coinCost.getCostMinCount(); m++)
                            content.getChildren().add(new ImageView(ImageCache.INSTANCE.getImageIcon("coin")));
                    }
                    else content.getChildren().add(new ImageView(ImageCache.INSTANCE.getImageIcon("coin0")));
                }
                case DownCost downCost -> {
                    for(int m=0; m < downCost.getCostMaxCount(); m++)
                        content.getChildren().add(new ImageView(ImageCache.INSTANCE.getImageIcon("down")));
                }
                // Any other cost type is drawn as rounded card backs, one per maximum count.
                default -> {
                    // Card backs with a target type hint from the filter if available, else the cost's default
                    boolean hasZeroCost = cost.getCostMaxCount() == 0;
                    // A maximum of 0 still draws one back (flagged as zero below), while a maximum
                    // of 3 draws three.
                    int maxCount = hasZeroCost ? 1 : cost.getCostMaxCount();
                    for(int m=0; m < maxCount; m++) {
                        StackPane containerImage = new StackPane();
                        containerImage.setMinSize(OverlayConst.OVERLAY_WINDOW_CARD_WIDTH, OverlayConst.OVERLAY_WINDOW_CARD_HEIGHT);
                        containerImage.setMaxSize(containerImage.getMinWidth(), containerImage.getMinHeight());
                        ImageView imageCard = new ImageView(ImageCache.INSTANCE.getMainCardBackImage());
                        imageCard.setFitWidth(OverlayConst.OVERLAY_WINDOW_CARD_WIDTH);
                        imageCard.setFitHeight(OverlayConst.OVERLAY_WINDOW_CARD_HEIGHT);
                        Rectangle clip = new Rectangle(OverlayConst.OVERLAY_WINDOW_CARD_WIDTH, OverlayConst.OVERLAY_WINDOW_CARD_HEIGHT);
                        clip.setArcWidth(OverlayConst.OVERLAY_WINDOW_CARD_BORDER_RADIUS);
                        clip.setArcHeight(OverlayConst.OVERLAY_WINDOW_CARD_BORDER_RADIUS);
                        imageCard.setClip(clip);
                        containerImage.getChildren().add(imageCard);
                        // Uses the filter's hint unless there is no filter or its hint is GENERIC,
                        // in which case the cost's default hint is used.
                        TargetFilter.TargetHint hintTargetType = cost.getFilter() != null && cost.getFilter().getHintTargetType() != TargetFilter.TargetHint.GENERIC ? cost.getFilter().getHintTargetType() : cost.getDefaultTargetHintType();
                        if (hintTargetType != TargetFilter.TargetHint.GENERIC) {
                            ImageView imageHint = new ImageView(ImageCache.INSTANCE.getImage(ImageCache.getBorderIconTexturePath(hintTargetType)));
                            imageHint.setScaleX(0.75);
                            imageHint.setScaleY(0.75);
                            containerImage.getChildren().add(imageHint);
                            // The green zero digit is added only together with a hint icon, so a
                            // zero-count cost with a GENERIC hint shows a plain card back.
                            if (hasZeroCost) {
                                ImageView imageZero = new ImageView(UtilTexture.colorize(ImageCache.INSTANCE.getImage(ImageCache.getDigitsTexturePath(0, FieldZoneNumbers.NumberTexture.OUTLINE)), Color.LIMEGREEN));
                                imageZero.setScaleX(0.4);
                                imageZero.setScaleY(0.4);
                                containerImage.getChildren().add(imageZero);
                            }
                        }
                        content.getChildren().add(containerImage);
                    }
                }
            }
        }
        
        // Unhooks the row's mouse handlers and the source images' enter handlers once the
        // container is disposed through UtilDispose.TEMP.
        UtilDispose.TEMP.setOnDisposed(container, () -> {
            content.setOnMouseEntered(null);
            content.setOnMouseExited(null);
            content.setOnMouseClicked(null);
            for(ImageView image : sourceImages)
                image.setOnMouseEntered(null);
        });
        
        getContentNode().getChildren().add(container);
    }
    
    /**
     * Returns the internal list itself, not a copy.
     */
    public List<Integer> getDataPayableCostLists() { return cachePayableCostListsId; }
    
    @Override
    public void forceFakeChoice(List<String> choices) {
        // An empty first choice maps to skip (-1). Any other value is parsed as a cost index, and
        // a non-numeric value throws NumberFormatException.
        if (!choices.getFirst().isEmpty())
            handler.handle(Integer.parseInt(choices.getFirst()));
        else handler.handle(-1);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        
        // The children are cleared while UtilDispose.TEMP's child listener is attached to the
        // content node. This is the same helper addCost used to register each row's cleanup.
        UtilDispose.TEMP.attachChildDisposeListener(getContentNode());
        getContentNode().getChildren().clear();
        UtilDispose.TEMP.detachChildDisposeListener(getContentNode());
        
        // Once this is null, any remaining row click or skip lambda finds no handler and reports
        // nothing.
        handler = null;
    }
}
