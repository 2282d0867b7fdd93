/*
 * Builds an overlay window that shows the text of a list of abilities. Each ability is wrapped in
 * markup that records its source card, whether the viewing player owns that card, and whether the
 * ability is muted or cancelled. The markup for all abilities is then parsed once and shown as
 * HTML in a WebView inside the window content.
 */
package open.batoru.game.overlay.window;

import java.util.List;

import javafx.scene.web.WebView;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Game;
import open.batoru.data.ability.Ability;
import open.batoru.parsers.LanguageParser;

public class OverlayWindowAbilityInfo extends OverlayWindow {

    public OverlayWindowAbilityInfo(List<Ability> listAbilities) {
        super(LanguageParser.getString("UI_GAME_WINDOW_ABILITY_TITLE_VIEW"), null);

        final WebView descriptionWebView = new WebView();
        descriptionWebView.setContextMenuEnabled(false);
        descriptionWebView.getEngine().setJavaScriptEnabled(false);
        descriptionWebView.setMaxSize(400, 200);

        final StringBuilder description = new StringBuilder();

        for (Ability ability : listAbilities) {
            // Muted or cancelled abilities get an extra opening marker here and an extra closing
            // marker after their text, so the pairs stay balanced.
            boolean isSuppressed = ability.isMuted() || ability.isCancelled();
            if(isSuppressed) {
                description.append("@<");
            }
            // The marker depends on whether the current game's player role equals the source
            // card's current owner. This separates the viewer's abilities from the opponent's.
            description.append(Game.getCurrentGame().getPlayerRole() == ability.getSourceAttachAbility().getSourceCardIndex().getCurrentOwnerSafe() ? "@+|+" : "@-|-");
            // When the source card has no reference, the ability's cached source card name is used
            // instead.
            description.append(LanguageParser.getString("CARD_TEXT_ABILITY_GAINED_BY")).append(" `").append(ability.getSourceAttachAbility().getSourceCardIndex().getCardReference() != null ? ability.getSourceAttachAbility().getSourceCardIndex().getCardReference().getName() : ability.getCachedSourceCardName()).append("`]@@@"); //add color to card name
            description.append(DescriptionParser.getAbilityDescription(ability));
            description.append("@@"); //fix color
            if(isSuppressed) {
                description.append("@@"); //fix suppression
            }
        }
        // All abilities are joined into one string and parsed in a single pass, so an empty list
        // parses an empty string.
        descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(description.toString()));

        getConfirmButton().setText(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CLOSE"));

        getContentNode().getChildren().add(descriptionWebView);
    }

}
