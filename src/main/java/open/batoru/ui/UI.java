/*
 * Builds and owns the application's single navigation TabPane, placed in a shared AnchorPane root,
 * and lets other code drive tabs through their UITab object instead of an index. init fills
 * tabNavigation and listUITabs in the same order, so a UITab's position in listUITabs is its tab's
 * index in the pane, and every lookup method relies on that. Tabs whose UITab implements
 * Selectable get onSelected and onDeselected calls from the tab's selected property. init must run
 * once before the other methods and getters are used, since the getters return null until then.
 */
package open.batoru.ui;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.layout.AnchorPane;

import open.batoru.parsers.LanguageParser;
import open.batoru.ui.chat.UITabChat;
import open.batoru.ui.deck.UITabDeck;
import open.batoru.ui.game.UITabGame;
import open.batoru.ui.home.UITabHome;
import open.batoru.ui.rooms.UITabRooms;
import open.batoru.ui.settings.UITabSettings;

public final class UI
{
    private static final AnchorPane root             = new AnchorPane();
    private static final TabPane tabNavigation             = new TabPane();
    /**
     * Kept parallel to tabNavigation's tabs; placeholder tabs with no content hold null here so
     * the later indexes stay aligned.
     */
    private static final List<UITab> listUITabs            = new ArrayList<>();
    private static UITabHome tabHome;
    private static UITabRooms tabRooms;
    private static UITabChat tabChat;
    private static UITabDeck tabDeck;
    private static UITabGame tabGame;

    public static void init()
    {
        tabNavigation.setTabMinWidth(80d);
        tabNavigation.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        // Each addNewTab call appends to listUITabs while building its Tab, and setAll keeps the
        // argument order, so both lists end up with nine entries in matching positions.
        tabNavigation.getTabs().setAll(
                addNewTab("UI_TAB_HOME", tabHome = new UITabHome(), true),
                addNewTab("UI_TAB_ROOMS", tabRooms = new UITabRooms(), false),
                addNewTab("UI_TAB_CHAT", tabChat = new UITabChat(), false),
                addNewTab("UI_TAB_DECK_EDIT", tabDeck = new UITabDeck(), true),
                addNewTab("UI_TAB_SETTINGS", new UITabSettings(), true),
                addNewTab("UI_TAB_PROFILE", null, false),
                addNewTab("UI_TAB_LEADERBOARDS", null, false),
                addNewTab("UI_TAB_TOURNAMENT", null, false),
                addNewTab("UI_TAB_GAME", tabGame = new UITabGame(), false)
        );
        addToRoot(tabNavigation, 0d, 0d, 0d, 0d);
    }

    private static Tab addNewTab(String tokenML, UITab uiTab, boolean enabled)
    {
        Tab tab = new Tab(LanguageParser.getString(tokenML));
        // The bare localized title is kept as user data so setTabInfo and getTabInfo can tell it
        // apart from any suffix appended later.
        tab.setUserData(LanguageParser.getString(tokenML));
        tab.setDisable(!enabled);
        listUITabs.add(uiTab);

        if (uiTab != null)
        {
            tab.setContent(uiTab.getTabRoot());

            if (uiTab instanceof Selectable selectable)
            {
                tab.selectedProperty().addListener((ov, oldValue, newValue) ->
                {
                    if (newValue)
                    {
                        selectable.onSelected();
                    }
                    else
                    {
                        selectable.onDeselected();
                    }
                });
            }
        }

        return tab;
    }

    public static void selectTab(UITab uiTab)
    {
        int idTab = listUITabs.indexOf(uiTab);
        if (idTab == -1)
        {
            return;
        }

        // A disabled target is enabled first, so selecting a tab through this method also unlocks
        // it.
        if (tabNavigation.getTabs().get(idTab).isDisabled())
        {
            tabNavigation.getTabs().get(idTab).setDisable(false);
        }
        tabNavigation.getSelectionModel().select(idTab);
    }

    public static void setTabEnabled(UITab uiTab, boolean isEnabled)
    {
        int idTab = listUITabs.indexOf(uiTab);
        if (idTab == -1)
        {
            return;
        }

        tabNavigation.getTabs().get(idTab).setDisable(!isEnabled);
    }

    /**
     * @return true if tab is enabled, false if disabled or non existing.
     */
    public static boolean isTabEnabled(UITab uiTab)
    {
        int idTab = listUITabs.indexOf(uiTab);
        if (idTab == -1)
        {
            return false;
        }

        return !tabNavigation.getTabs().get(idTab).isDisabled();
    }

    public static void setTabInfo(UITab uiTab, String info)
    {
        int idTab = listUITabs.indexOf(uiTab);
        if (idTab == -1)
        {
            return;
        }
        // The text is always rebuilt from the stored base title, so repeated calls replace the
        // suffix rather than stacking it: with base Chat and info (3), the text becomes Chat (3).
        tabNavigation.getTabs().get(idTab).setText(tabNavigation.getTabs().get(idTab).getUserData() + info);
    }

    public static String getTabInfo(UITab uiTab)
    {
        int idTab = listUITabs.indexOf(uiTab);
        // Returns whatever follows the base title, for example (3) from Chat (3), an empty string
        // when no suffix was set, and null for an unknown UITab.
        return idTab != -1 ? tabNavigation.getTabs().get(idTab).getText().substring(tabNavigation.getTabs().get(idTab).getUserData().toString().length()) : null;
    }

    public static UITab getCurrentTab()
    {
        // Expects a selected tab; the selected index is used directly on listUITabs, so a
        // placeholder tab yields null.
        return listUITabs.get(tabNavigation.getSelectionModel().getSelectedIndex());
    }

    public static UITabHome getTabHome()
    {
        return tabHome;
    }

    public static UITabRooms getTabRooms()
    {
        return tabRooms;
    }

    public static UITabChat getTabChat()
    {
        return tabChat;
    }

    public static UITabDeck getTabDeck()
    {
        return tabDeck;
    }

    public static UITabGame getTabGame()
    {
        return tabGame;
    }

    public static AnchorPane getRoot()
    {
        return root;
    }

    /**
     * Anchors are distances in pixels from each edge of root; init passes zeros so the tab pane
     * stretches over the whole root.
     */
    public static void addToRoot(Node node, double anchorTop, double anchorRight, double anchorBottom, double anchorLeft)
    {
        root.getChildren().add(node);
        AnchorPane.setTopAnchor(node, anchorTop);
        AnchorPane.setRightAnchor(node, anchorRight);
        AnchorPane.setBottomAnchor(node, anchorBottom);
        AnchorPane.setLeftAnchor(node, anchorLeft);
    }

    public interface Selectable
    {
        void onSelected();
        void onDeselected();
    }

    private UI() {}
}
