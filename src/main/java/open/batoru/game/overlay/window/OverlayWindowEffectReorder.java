package open.batoru.game.overlay.window;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.web.WebView;

import open.batoru.ImageCache;
import open.batoru.Settings;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Game;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.data.CircularList;
import open.batoru.data.ability.Ability;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**
 * Lets the player order their own pending effects. With instant reorder selected, entries move
 * with arrows and the confirm button sends the result. Otherwise, clicking an entry moves it to
 * the top and confirms at once.
 */
public class OverlayWindowEffectReorder extends OverlayWindow {
    
    ////////////////////////////////////////////////////////////////////
    
    /**
     * List of all buttons that will be disabled when this window is locked.
     */
    private final List<Button> cacheButtons;
    
    /**
     * Checkbox whether effects should be reordered instantly or after a confirmation.
     */
    private final CheckBox checkBoxShouldReorderAtOnce;
    
    /**
     * Container of all ability entries. Currently, this list only
     * has the pending effects of this player.
     */
    private final CircularList<HBox> entries;
    
    /**
     * Content for this window.
     */
    private final VBox scrollContent;
    
    /**
     * Whether the controls of this window are locked.
     */
    private boolean isLocked;
    
    /**
     * Imported ability order diff data so effects can be processed
     * without the user actually choosing it.
     */
    private List<Integer> fakeOrderDiff;
    
    ////////////////////////////////////////////////////////////////////
    
    public OverlayWindowEffectReorder() {
        super(LanguageParser.getString("UI_GAME_WINDOW_REORDER_TITLE"), " ");
        
        cacheButtons = new ArrayList<>();
        entries = new CircularList<>();
        
        // Create check box that toggles whether changes are applied instantly or after confirmation.
        // The StackPane lets the checkbox be right aligned.
        StackPane containerCheckBox = new StackPane();
        containerCheckBox.setAlignment(Pos.CENTER_RIGHT);
        containerCheckBox.setPadding(new Insets(0.0, 5.0, 0.0, 0.0));
        
        this.checkBoxShouldReorderAtOnce = new CheckBox(LanguageParser.getString("UI_GAME_WINDOW_CHECKBOX_DONTASK"));
        this.checkBoxShouldReorderAtOnce.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12.0));
        this.checkBoxShouldReorderAtOnce.setTextFill(Color.KHAKI);
        this.checkBoxShouldReorderAtOnce.setOnAction(e -> {
            Settings.INSTANCE.setShouldReorderAtOnce(checkBoxShouldReorderAtOnce.isSelected());
            Game.getCurrentGame().getOwnPlayerData().setShouldReorderEffectsAtOnce(checkBoxShouldReorderAtOnce.isSelected());
            // The entry layout depends on the mode (arrows versus click to pick), so every entry
            // is rebuilt.
            reset();
        });
        
        // Player data is synced from the saved setting before the first reset, because reset picks
        // the entry layout from the checkbox state.
        Game.getCurrentGame().getOwnPlayerData().setShouldReorderEffectsAtOnce(Settings.INSTANCE.shouldReorderAtOnce());
        this.checkBoxShouldReorderAtOnce.setSelected(Settings.INSTANCE.shouldReorderAtOnce());
        containerCheckBox.getChildren().add(this.checkBoxShouldReorderAtOnce);
        getContentNode().getChildren().add(containerCheckBox);
        
        // Show the confirm button only while this checkbox is selected.
        getConfirmButton().visibleProperty().bind(this.checkBoxShouldReorderAtOnce.selectedProperty());
        // Binding managed as well as visible frees the button's layout space while it is hidden.
        getConfirmButton().managedProperty().bind(this.checkBoxShouldReorderAtOnce.selectedProperty());
        
        // Create scrollbar for effects.
        scrollContent = new VBox();
        scrollContent.setSpacing(10.0);
        UtilDispose.TEMP.attachChildDisposeListener(scrollContent);
        
        ScrollPane scroll = new ScrollPane(scrollContent);
        scroll.setStyle("-fx-background: transparent; -fx-background-color: transparent;");
        // Caps the height so a long effect list scrolls instead of growing the window.
        scroll.setMaxHeight(500.0);
        scroll.setFitToWidth(true);
        scroll.setFitToHeight(true);
        getContentNode().getChildren().add(scroll);
            
        reset();
        // Added after the first reset, so it is the single button kept across later resets.
        cacheButtons.add(getConfirmButton());
    }
    
    ////////////////////////////////////////////////////////////////////
    
    /**
     * Rebuilds the entries from the player's pending effects.
     */
    private void reset() {
        entries.clear();
        // Only the confirm button survives a rebuild. The arrow buttons belong to the entries
        // being discarded and are re-added by newAbilityEntry.
        cacheButtons.removeIf(button -> button != getConfirmButton());
        
        updateDescriptionText(LanguageParser.getString(checkBoxShouldReorderAtOnce.isSelected()
                ? "UI_GAME_WINDOW_REORDER_TITLE_DESC_ATONCE" : "UI_GAME_WINDOW_REORDER_TITLE_DESC_NEXT"));
        scrollContent.getChildren().clear();
        
        EffectBucket playerBucket = Game.getCurrentGame().getGameRules().getEffectProcessor().getPlayerBucket(Game.getCurrentGame().getPlayerRole());
        
        // Lists only abilities not yet completed. When the completed count equals the ability
        // count, the window shows no entries.
        for (int i = playerBucket.getCompletedEffectsNum(); i < playerBucket.getAbilitiesNum(); i++) {
            HBox entry = newAbilityEntry(playerBucket.getAbilityList().get(i));
            entries.add(entry);
            scrollContent.getChildren().add(entry);
        }
    }
    
    // Creates the entry for an ability.
    private HBox newAbilityEntry(Ability ability) {
        HBox container = new HBox();
        container.setAlignment(Pos.CENTER);
        container.setSpacing(10.0);
        
        // Add the card for visual reference.
        String imageSet = ability.getSourceCardIndex().getImageSet();
        // Falls back to the cached image set when the source card reports none.
        ImageView imageCard = new ImageView(ImageCache.INSTANCE.getCardImage(imageSet != null ? imageSet : ability.getCachedSourceCardImageSet()));
        imageCard.setFitWidth(UIConst.CARD_WIDTH);
        imageCard.setFitHeight(UIConst.CARD_HEIGHT);
        
        // Create a rounded clip so the card doesn't look square.
        Rectangle clip = new Rectangle(UIConst.CARD_WIDTH, UIConst.CARD_HEIGHT);
        clip.setArcWidth(UIConst.CARD_BORDER_RADIUS);
        clip.setArcHeight(UIConst.CARD_BORDER_RADIUS);
        imageCard.setClip(clip);
        
        container.getChildren().add(imageCard);
        
        Button buttonUp = null;
        Button buttonDown = null;
        
        // Create up/down buttons to move effect up/down if instant reorder is activated.
        if (this.checkBoxShouldReorderAtOnce.isSelected()) {
            VBox boxButtons = new VBox();
            boxButtons.setSpacing(10.0);
            boxButtons.setAlignment(Pos.CENTER);
            
            buttonUp = createButton("▲");
            buttonUp.setPadding(Insets.EMPTY);
            buttonUp.setMinSize(24.0, 24.0); // Make the button smaller than default.
            buttonUp.setMaxSize(24.0, 24.0);
            
            buttonDown = createButton("▼");
            buttonDown.setPadding(Insets.EMPTY);
            buttonDown.setMinSize(24.0, 24.0);
            buttonDown.setMaxSize(24.0, 24.0);
            
            boxButtons.getChildren().addAll(buttonUp, buttonDown);
            
            cacheButtons.add(buttonUp);
            cacheButtons.add(buttonDown);
            
            // Move the effect up.
            buttonUp.setOnAction(e -> {
                // The target index is taken before the removal. Moving up from the top wraps to
                // the end: with 3 entries, index 0 gives 2, and after removal add(2) appends.
                int arrayId = scrollContent.getChildren().indexOf(container) - 1;
                if (arrayId < 0) arrayId = scrollContent.getChildren().size() - 1;
                // The scroll content has a child dispose listener attached, so a plain remove
                // would run this entry's dispose handler and clear its image and handlers.
                // Suppressing it lets the same node be re-added intact.
                UtilDispose.TEMP.suppressDispose(() -> scrollContent.getChildren().remove(container));
                scrollContent.getChildren().add(arrayId, container);
                
                // The entries list must move in step with the view, since getAbilityOrderDiffData
                // reads the order only from entries.
                entries.moveBackward(container);
            });
            
            // Move the effect down.
            buttonDown.setOnAction(e -> {
                // Also computed before the removal. With [A, B, C], A gives 1, so [B, C] becomes
                // [B, A, C]; C gives 3, which wraps to 0 and moves it to the top.
                int arrayId = scrollContent.getChildren().indexOf(container) + 1;
                if (arrayId >= scrollContent.getChildren().size()) arrayId = 0;
                // Same dispose suppression as moving up.
                UtilDispose.TEMP.suppressDispose(() -> scrollContent.getChildren().remove(container));
                scrollContent.getChildren().add(arrayId, container);
                
                entries.moveForward(container);
            });
            
            // If user hovers their mouse over the effect, it will highlight the card on the field.
            container.setOnMouseEntered(e -> {
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getSourceCardIndex());
                Zone zone = ability.getSourceCardIndex().getZoneByLocation();
                if (zone instanceof FieldZone fieldZone)
                    fieldZone.installZoneHighlighter();
            });
            
            container.setOnMouseExited(e -> {
                Zone zone = ability.getSourceCardIndex().getZoneByLocation();
                if (zone instanceof FieldZone fieldZone)
                    fieldZone.uninstallZoneHighlighter();
            });
            
            container.getChildren().add(boxButtons);
        } else {
            // If user hovers their mouse over the effect, it will highlight the card on the field.
            container.setOnMouseEntered(e -> {
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getSourceCardIndex());
                Zone zone = ability.getSourceCardIndex().getZoneByLocation();
                if (zone instanceof FieldZone fieldZone)
                    fieldZone.installZoneHighlighter();
                
                // The hover background is applied only while unlocked, so a locked window gives no
                // clickable cue.
                if (!this.isLocked)
                    container.setBackground(UIConst.Style.BACKGROUND_HOVER);
            });
            
            container.setOnMouseExited(e -> {
                Zone zone = ability.getSourceCardIndex().getZoneByLocation();
                if (zone instanceof FieldZone fieldZone)
                    fieldZone.uninstallZoneHighlighter();
                
                if (!this.isLocked)
                    container.setBackground(UIConst.Style.BACKGROUND_TRANSPARENT);
            });
            
            // Move this effect to top and fire the confirm button.
            container.setOnMouseClicked(e -> {
                // Clicks are ignored while locked, so a locked window never reorders or confirms.
                if (this.isLocked) return;
                
                UtilDispose.TEMP.suppressDispose(() -> {
                    scrollContent.getChildren().remove(container);
                    scrollContent.getChildren().addFirst(container);
                });
                
                // Entries are reordered before the confirm button fires, so the diff data read on
                // confirmation already holds this move.
                entries.moveToTop(container);
                getConfirmButton().fire();
            });
        }
        
        // Add the description to a web view to parse any kind of icon.
        WebView descriptionWebView = new WebView();
        descriptionWebView.setContextMenuEnabled(false);
        // The description is loaded as HTML only to show icons, and needs no scripting.
        descriptionWebView.getEngine().setJavaScriptEnabled(false);
        descriptionWebView.setMaxSize(300.0, 80.0);
        descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(ability.getCachedAbilityDescription()));
            
        container.getChildren().add(descriptionWebView);
        
        Button finalButtonUp = buttonUp;
        Button finalButtonDown = buttonDown;
        
        // Clears handlers and the image when the entry is disposed, so their lambdas stop
        // referencing this window and the card.
        UtilDispose.TEMP.setOnDisposed(container, () -> {
            imageCard.setOnMouseEntered(null);
            imageCard.setImage(null);
            
            container.setOnMouseEntered(null);
            container.setOnMouseExited(null);
            container.setOnMouseClicked(null);
            if (finalButtonUp != null) finalButtonUp.setOnAction(null);
            if (finalButtonDown != null) finalButtonDown.setOnAction(null);
        });
        
        return container;
    }
    
    ////////////////////////////////////////////////////////////////////
    
    public void lockControls(boolean set) {
        // cacheButtons holds the confirm button and the arrows of the current entries, so all of
        // them follow the lock.
        for (Control control : this.cacheButtons)
            control.setDisable(set);
        
        this.checkBoxShouldReorderAtOnce.setDisable(set);
        
        this.isLocked = set;
    }
    
    /**
     * Processes all entries and adds to a list indexes how much the user has
     * moved the effect up/down where the list is to reorder the array once.
     * @return List of how much the user has moved the effect up/down.
     */
    public List<Integer> getAbilityOrderDiffData() {
        // If this field is valid, it will return it irrespectively of this window's content.
        if (fakeOrderDiff != null) return fakeOrderDiff;
        
        // Diffs are listed in original order, one per entry, holding how far each entry moved.
        List<HBox> listEntriesOriginal = this.entries.listWithOriginalOrder();
        List<Integer> listAbilitiesOrderDiff = new ArrayList<>();
        
        for (HBox entry : listEntriesOriginal)
            listAbilitiesOrderDiff.add(this.entries.getDiffOf(entry));
        
        return listAbilitiesOrderDiff;
    }
    
    ////////////////////////////////////////////////////////////////////
    
    /**
     * Imports the list of how much the user moved each effect up/down.
     */
    @Override
    public void forceFakeChoice(List<String> choices) {
        // Every choice, including the final mode flag, must parse as an integer, or parseInt
        // throws. An empty list makes getLast throw.
        this.fakeOrderDiff = new ArrayList<>();
        
        // Parse the moves up/down the player did, simulating user choice.
        for (String choice : choices)
            this.fakeOrderDiff.add(Integer.parseInt(choice));
        
        // The last choice tells whether effects should be reordered instantly or not.
        Game.getCurrentGame().getPlayerGameData(Game.getCurrentGame().getPlayerRole()).setShouldReorderEffectsAtOnce(choices.getLast().equals("1"));
        
        // The parent class runs after the fake diff is stored, so anything it triggers already
        // sees that diff.
        super.forceFakeChoice(choices);
    }
    
    ////////////////////////////////////////////////////////////////////
    
    @Override
    public void dispose() {
        // After the parent's dispose, the entries are cleared and the listener detached. The
        // bindings and checkbox handler are released so the shared confirm button and settings
        // keep no hold on this window.
        super.dispose();
        this.entries.clear();
        this.scrollContent.getChildren().clear();
        
        UtilDispose.TEMP.detachChildDisposeListener(this.scrollContent);
        getConfirmButton().visibleProperty().unbind();
        getConfirmButton().managedProperty().unbind();
        this.checkBoxShouldReorderAtOnce.setOnAction(null);
    }
    
    ////////////////////////////////////////////////////////////////////
    
}
