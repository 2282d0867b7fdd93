/*
 * Shows a choice window that lists abilities as clickable rows, each with the source card's image
 * and its rendered description. Clicking a row passes that ability's position in the list to the
 * window's chosen-ability handler and then locks the window, so only one answer is sent. If
 * skipping is allowed, the confirm button becomes a skip button that sends -1 instead. Each row
 * registers a cleanup callback, and dispose() runs those callbacks when it removes the rows.
 */
package open.batoru.game.overlay.window;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebView;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.ability.Ability;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

public class OverlayWindowEffectUseOverride extends OverlayWindowChoiceEffect {
    
    /**
     * When allowSkip is false the confirm button is hidden, so the player can only answer by
     * clicking a row.
     */
    public OverlayWindowEffectUseOverride(List<Ability> listAbilities, boolean allowSkip) {
        super(LanguageParser.getString("UI_GAME_WINDOW_OVERRIDE_TITLE"), LanguageParser.getString("UI_GAME_WINDOW_OVERRIDE_DESC"));
        
        // The loop index becomes the id the handler receives, so clicking the second ability in
        // the list sends 1.
        for (int i = 0; i < listAbilities.size(); i++) {
            addAbility(i, listAbilities.get(i));
        }
        
        if (!allowSkip) {
            hideConfirmButton();
        } else {
            getConfirmButton().setText(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_SKIP"));
            getConfirmButton().setOnAction(e -> {
                // With no handler set, the click is ignored and the window stays unlocked.
                if (isLocked() || getOnAbilityChosenHandler() == null)
                    return;
                
                // -1 means skip and cannot clash with a row id, because row ids start at 0.
                getOnAbilityChosenHandler().handle(-1);
                setLocked(true);
            });
        }
    }
    
    // Adds a selectable entry for an ability.
    private void addAbility(int arrayId, Ability ability) {
        HBox container = new HBox();
        container.setAlignment(Pos.CENTER);
        container.setSpacing(10.0);
        
        // Add the description to a web view to parse any kind of icon.
        WebView descriptionWebView = new WebView();
        descriptionWebView.setContextMenuEnabled(false);
        descriptionWebView.getEngine().setJavaScriptEnabled(false);
        descriptionWebView.setMaxSize(400.0, 80.0);
        // The cached description first goes through the action-replacement step and is then parsed
        // into content the web view can show, with icons.
        descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(DescriptionParser.getActionReplacementAbilityDescription(ability.getCachedAbilityDescription())));
        
        // Add the card for visual reference.
        ImageView imageCard = createCardImage(ability.getSourceCardIndex());
        container.getChildren().addAll(imageCard, descriptionWebView);
        
        // On hover the row is highlighted, the card preview shows the source card, and if that
        // card is in a field zone the zone highlighter is installed.
        container.setOnMouseEntered(e -> {
            if (isLocked())
                return;
            
            container.setBackground(UIConst.Style.BACKGROUND_HOVER);
            
            UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getSourceCardIndex());
            
            Zone zone = ability.getSourceCardIndex().getZoneByLocation();
            if (zone instanceof FieldZone fieldZone)
                fieldZone.installZoneHighlighter();
        });
        
        container.setOnMouseExited(e -> {
            if (isLocked())
                return;
            
            // Only the background is reset; the card preview and the zone highlighter are left as
            // they are.
            container.setBackground(UIConst.Style.BACKGROUND_TRANSPARENT);
        });
        
        container.setOnMouseClicked(e -> {
            if (isLocked() || getOnAbilityChosenHandler() == null)
                return;
            
            getOnAbilityChosenHandler().handle(arrayId);
            // The window is locked after the handler runs, which blocks further clicks and hover
            // effects.
            setLocked(true);
        });
        
        // This callback runs when the container is disposed and releases the row's handlers and
        // the card image.
        UtilDispose.TEMP.setOnDisposed(container, () -> {
            container.setOnMouseEntered(null);
            container.setOnMouseExited(null);
            container.setOnMouseClicked(null);
            imageCard.setOnMouseEntered(null);
            imageCard.setImage(null);
        });
        
        getContentNode().getChildren().add(container);
    }
    
    ////////////////////////////////////////////////////////////////////
    
    @Override
    public void dispose() {
        super.dispose();
        
        // The listener is attached before clear() so that each removed row fires its registered
        // cleanup, and it is detached afterwards.
        UtilDispose.TEMP.attachChildDisposeListener(getContentNode());
        getContentNode().getChildren().clear();
        
        UtilDispose.TEMP.detachChildDisposeListener(getContentNode());
    }
    
    ////////////////////////////////////////////////////////////////////
    
}
