/*
 * Starts the program and checks that its first root child, a TabPane, holds nine tabs, of which
 * only Home, Deck Edit and Settings are enabled, in that order and with those texts.
 */
package open.batoru.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.junit.jupiter.api.Test;

import open.batoru.FXTestSupport;

class UIStartTest {

    @Test
    void startShowsNineTabsThreeEnabled() throws Exception {
        FXTestSupport.startProgram();
        TabPane tabs = FXTestSupport.onFX(() -> (TabPane) UI.getRoot().getChildren().getFirst());
        assertEquals(9, tabs.getTabs().size());
        assertEquals(List.of("Home", "Deck Edit", "Settings"),
                tabs.getTabs().stream().filter(tab -> !tab.isDisable()).map(Tab::getText).toList());
    }
}
