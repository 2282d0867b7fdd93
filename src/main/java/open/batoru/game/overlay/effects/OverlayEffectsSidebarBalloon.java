/*
 * Builds the pop-up for one ability: a white box of at most 320 by 100 px that shows the parsed
 * description in a WebView, with JavaScript and the context menu turned off. A white triangle on
 * its left edge points back at the sidebar entry.
 */
package open.batoru.game.overlay.effects;

import javafx.geometry.Insets;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.scene.web.WebView;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.ability.Ability;
import open.batoru.ui.UIConst;

public class OverlayEffectsSidebarBalloon extends Pane {

    public OverlayEffectsSidebarBalloon(Ability ability) {

        StackPane content = new StackPane();
        content.setPadding(new Insets(5d));
        content.setBackground(UIConst.Style.BACKGROUND_WHITE);
        content.setMaxSize(320d, 100d);

        WebView descriptionWebView = new WebView();
        descriptionWebView.setContextMenuEnabled(false);
        descriptionWebView.getEngine().setJavaScriptEnabled(false);
        descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(ability.getCachedAbilityDescription()));
        content.getChildren().add(descriptionWebView);

        // The triangle has its tip at (-10, 0), so it points left, and it is moved down 20 px.
        Polygon leadArrow = new Polygon(0,10, -10,0, 0,-10);
        leadArrow.setFill(Color.WHITE);
        leadArrow.setLayoutY(20);

        this.getChildren().addAll(leadArrow, content);
    }

}
