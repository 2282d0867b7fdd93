/*
 * Sets up a chat tab holding an empty tab pane, passed to addToTab at CENTER with 5.0 insets on
 * every side.
 */
package open.batoru.ui.chat;

import javafx.geometry.Insets;
import javafx.scene.control.TabPane;

import open.batoru.ui.UITab;

public class UITabChat extends UITab {
    private final TabPane channelTab;

    public UITabChat() {
        channelTab = new TabPane();
        addToTab(channelTab, Position.CENTER, new Insets(5.0));
    }
}
