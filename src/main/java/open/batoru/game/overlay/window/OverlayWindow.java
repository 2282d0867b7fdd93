/*
 * Builds a framed JavaFX overlay panel with an optional title and description, a content area for
 * subclasses and a vertical column of buttons. It also offers static helpers that make card
 * images, text and buttons in one shared style. The static display and close methods keep shown
 * windows in a map keyed by alias, so one alias is on screen at most once. display wraps the
 * window in a WindowFrame, which adds a visibility toggle and optional top padding, and puts that
 * frame into the game overlay's windows node on the FX thread. When the current game has a fake
 * receiver, display blocks input on non-information windows and hands them to that receiver to
 * confirm.
 */
package open.batoru.game.overlay.window;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javafx.event.Event;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.CardLoader;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.FX;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.WindowController;

public abstract class OverlayWindow extends StackPane implements Disposable  {
    /**
     * Windows now on screen, keyed by getAlias(); display adds to it, close removes from it and
     * clearWindows empties it.
     */
    private static final Map<String, OverlayWindow> displayedWindows = new HashMap<>();
    /**
     * Aliases whose frame gets 200 px of top padding; the set is read only in the WindowFrame
     * constructor, so addPadding must come before the first display of that alias.
     */
    private static final Set<String> windowsWithPadding = new HashSet<>();

    /**
     * Created by display on the FX thread the first time the window is shown, and reused if the
     * same window is displayed again.
     */
    private WindowFrame frame;
    private String alias;
    /**
     * Information windows skip both the fake-receiver confirmation and the attention request in
     * display.
     */
    private boolean isInformationWindow;
    private boolean isLocked;
    private final VBox content;
    private final FlowPane containerButtons;
    private final Button buttonConfirm;
    /**
     * Stays null when the constructor got no description, in which case updateDescriptionText does
     * nothing.
     */
    private Text textDescription;

    public OverlayWindow(String title, String description) {
        this(title, description, "border", "border2");
    }

    public OverlayWindow(String title, String description, String borderImageTop, String borderImageBottom) {
        super();
        content = new VBox();
        containerButtons = new FlowPane();
        setMaxWidth(OverlayConst.OVERLAY_WINDOW_WIDTH);

        //frame background
        ImageView borderTop = new ImageView(ImageCache.INSTANCE.getImage("overlay/" + borderImageTop + ".png"));
        ImageView borderBottom = new ImageView(ImageCache.INSTANCE.getImage("overlay/" + borderImageBottom + ".png"));
        // Turning the bottom border image by 180 degrees makes it face the top one.
        borderBottom.setRotate(180);

        //base container
        var container = new VBox();
        container.setPadding(new Insets(25,0,7,0));
        container.setAlignment(Pos.CENTER);
        container.setSpacing(10);
        container.setMaxWidth(OverlayConst.OVERLAY_WINDOW_CONTENT_WIDTH);
        container.setBackground(UIConst.Style.BACKGROUND_OVERLAY);
        container.setBorder(UIConst.Style.BORDER_OVERLAY);

        //content
        content.setAlignment(Pos.CENTER);
        content.setSpacing(10);

        //title & description
        if(title != null && !title.isEmpty()) {
            Text textTitle = new Text(title);
            textTitle.setTextAlignment(TextAlignment.CENTER);
            textTitle.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 16));
            textTitle.setFill(Color.KHAKI);
            textTitle.setWrappingWidth(OverlayConst.OVERLAY_WINDOW_CONTENT_WIDTH);
            container.getChildren().add(textTitle);
        }
        if(description != null && !description.isEmpty()) {
            textDescription = new Text(description);
            textDescription.setTextAlignment(TextAlignment.CENTER);
            textDescription.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 12));
            textDescription.setFill(Color.WHITE);
            textDescription.setWrappingWidth(OverlayConst.OVERLAY_WINDOW_CONTENT_WIDTH);
            container.getChildren().add(textDescription);
        }
        // content is added after the title and description, so nodes that subclasses add appear
        // below the text and above the buttons.
        container.getChildren().add(content);

        //buttons container
        containerButtons.setAlignment(Pos.TOP_CENTER);
        containerButtons.setOrientation(Orientation.VERTICAL);
        containerButtons.setColumnHalignment(HPos.CENTER);
        containerButtons.setVgap(10);
        containerButtons.setHgap(10);
        // The column's preferred height starts at zero and is kept by hand: addButton adds each
        // button's height plus the vgap, and hideConfirmButton takes it off again.
        containerButtons.setPrefHeight(0);

        //add confirm button as default button
        buttonConfirm = createButton(OverlayConst.BUTTON_TEXT_CONFIRM);
        addButton(buttonConfirm);
        container.getChildren().add(containerButtons);

        //position container within the borders
        StackPane.setMargin(container, new Insets(20,0,20,0));

        //position borders
        StackPane.setAlignment(borderTop, Pos.TOP_CENTER);
        StackPane.setAlignment(borderBottom, Pos.BOTTOM_CENTER);

        //draw
        getChildren().addAll(container, borderTop, borderBottom);
    }

    /**
     * Disables every node in the buttons column, the hidden confirm button included; nodes in the
     * content area are not touched.
     */
    public void setLocked(boolean set) {
        isLocked = set;

        for(Node node : containerButtons.getChildren()) {
            node.setDisable(set);
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    private void setFrame(WindowFrame frame) {
        this.frame = frame;
    }

    private WindowFrame getFrame() {
        return frame;
    }

    public void updateDescriptionText(String text) {
        if(textDescription != null) {
            textDescription.setText(text);
        }
    }

    @Override
    public void dispose() {
        // Only detaches action handlers from buttons in the buttons column; text nodes are skipped
        // and the nodes stay in the scene.
        for(Node node : containerButtons.getChildren()) {
            if(node instanceof Button button) {
                button.setOnAction(null);
            }
        }
    }

    public final VBox getContentNode() {
        return content;
    }

    public final Button getConfirmButton() {
        return buttonConfirm;
    }

    public final void hideConfirmButton() {
        // Returning early when already hidden keeps the height from being taken off twice.
        if(!buttonConfirm.isVisible()) {
            return;
        }
        // For a confirm button made by createButton this subtracts 28 + 10 = 38 px;
        // setManaged(false) then stops the FlowPane from reserving its slot.
        containerButtons.setPrefHeight(containerButtons.getPrefHeight()-(buttonConfirm.getPrefHeight()+containerButtons.getVgap()));
        buttonConfirm.setVisible(false);
        buttonConfirm.setManaged(false);
    }

    public void addButton(Button button) {
        // A button from createButton has a preferred height of 28, so with the vgap of 10 each one
        // grows the column by 38 px, e.g. 0 to 38 for the confirm button alone.
        containerButtons.setPrefHeight(containerButtons.getPrefHeight()+button.getPrefHeight()+containerButtons.getVgap());
        containerButtons.getChildren().add(button);
    }

    @Deprecated
    public void addTextToButtonsContainer(Text text) {
        // 28 matches createButton's preferred height, so the text takes a button-sized slot;
        // addFirst puts it above every button and shifts getButton indices by one.
        containerButtons.setPrefHeight(containerButtons.getPrefHeight()+28+containerButtons.getVgap());
        containerButtons.getChildren().addFirst(text);
    }

    public Button getButton(int arrayId) {
        // The index counts every child of the buttons column, and the cast throws
        // ClassCastException if that slot holds a Text.
        return (Button) containerButtons.getChildren().get(arrayId);
    }

    public int getTotalButtons() {
        return containerButtons.getChildren().size();
    }

    public void forceFakeChoice(List<String> choices) {
        // Button.fire does nothing while the button is disabled, so subclasses that disable
        // confirm enable it before calling this.
        buttonConfirm.fire();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        // With no alias set, the node's own toString() serves as the map key in display and close.
        return alias != null ? alias : toString();
    }

    public void setIsInformationWindow() {
        isInformationWindow = true;
    }

    public void toggleVisibility() {
        // Opacity switches between 1 and 0.2 while mouse transparency flips with it, so a dimmed
        // window lets clicks through to the field behind it.
        setOpacity(getOpacity() == 1 ? 0.2 : 1);
        setMouseTransparent(!isMouseTransparent());
    }

    public static ImageView createCardImage(CardIndex cardIndex) {
        return createCardImage(cardIndex, true);
    }

    public static ImageView createCardImage(CardIndex cardIndex, boolean shouldRotate) {
        final String imageSet = cardIndex.getImageSet();
        final ImageView cardImage = createCardImage(imageSet);
        // getIndexedInstance() being non-null marks a card on the field, whose live 3D mesh
        // texture replaces the cached image-set picture.
        if(cardIndex.getIndexedInstance() != null) { //on field
            //update display to represent card indexed instance LOD & texture updates
            cardImage.setImage(cardIndex.getSourceCard3D().getCardMeshFace().getTexture());
        }
        // Turns the image 90 degrees when asked and either the referenced card's type lies
        // horizontally or the image set's mask type is VERTICAL.
        if(shouldRotate && ((cardIndex.getCardReference() != null && CardConst.CardType.isCardInHorizontalOrientation(cardIndex.getCardReference().getType()))
                || CardLoader.getImageSetMaskType(imageSet) == CardDataImageSet.MaskType.VERTICAL)) {
            cardImage.setRotate(90);
        }
        // Replaces the hover handler from createCardImage(String): it previews the field instance
        // when there is one, otherwise the image set, and does nothing when neither exists.
        cardImage.setOnMouseEntered(event -> {
            if(cardIndex.getIndexedInstance() != null) { //on field
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(cardIndex); //update preview to represent card indexed instance LOD & texture updates
            } else if (imageSet != null) {
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(imageSet);
            }
        });
        return cardImage;
    }

    public static ImageView createCardImage(String imageSet) {
        final ImageView cardImage = new ImageView(ImageCache.INSTANCE.getCardImage(imageSet));
        cardImage.setFitWidth(UIConst.CARD_WIDTH);
        cardImage.setFitHeight(UIConst.CARD_HEIGHT);
        final Rectangle clip = new Rectangle(UIConst.CARD_WIDTH, UIConst.CARD_HEIGHT);
        clip.setArcWidth(UIConst.CARD_BORDER_RADIUS);
        clip.setArcHeight(UIConst.CARD_BORDER_RADIUS);
        // The rounded rectangle clip trims the image's corners to the card border radius.
        cardImage.setClip(clip);
        cardImage.setOnMouseEntered(event -> UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(imageSet));
        return cardImage;
    }

    public static Text createText() {
        Text text = new Text();
        text.setFill(Color.WHITE);
        return text;
    }

    public static Text createText(Color color, int fontSize, String string) {
        Text text = new Text(string);
        text.setFill(color);
        text.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, fontSize));
        return text;
    }

    public static Button createButton(String text) {
        Button button = new Button(text);
        button.setMinWidth(OverlayConst.OVERLAY_WINDOW_BUTTON_WIDTH);
        button.setPrefHeight(28);
        button.getStyleClass().add("button_game_ui");
        return button;
    }

    /**
     * Does nothing when the alias is already displayed or the game is in POST_GAME; the alias is
     * recorded before the frame is drawn, so a repeat call returns at once.
     */
    public static void display(OverlayWindow window) {
        if(!displayedWindows.containsKey(window.getAlias())) {
            if(Game.getCurrentGame().getGameState() == Game.GameState.POST_GAME) {
                return; //can't create an overlay window on game end
            }

            displayedWindows.put(window.getAlias(), window);

            //draw
            FX.run(() -> {
                if(window.getFrame() == null) {
                    window.setFrame(new WindowFrame(window));
                }
                UI.getTabGame().getFieldSceneOverlay().getWindowsNode().getChildren().add(window.getFrame());
            });

            //verify choice with opponent's game state
            if(Game.getCurrentGame().getFakeReceiver() != null && !window.isInformationWindow) {
                //the recorded choice confirms it: the watcher's clicks and keys don't reach it
                window.addEventFilter(MouseEvent.MOUSE_PRESSED, Event::consume);
                window.addEventFilter(MouseEvent.MOUSE_CLICKED, Event::consume);
                window.addEventFilter(KeyEvent.ANY, Event::consume);
                // Input filters are added before the receiver gets the window, so the local player
                // cannot act on it while the recorded choice applies.
                Game.getCurrentGame().getFakeReceiver().forceConfirmWindow(window);
            } else if(!window.isInformationWindow) {
                // Interactive windows ask for the user's attention only when no fake receiver is
                // confirming them.
                WindowController.requestAttention();
            }
        }
    }

    /**
     * When the alias was displayed, the frame is only taken out of the windows node and not
     * disposed; a window that was never shown is disposed instead.
     */
    public static void close(OverlayWindow window) {
         FX.run(() -> {
             if(displayedWindows.remove(window.getAlias()) != null) {
                 UI.getTabGame().getFieldSceneOverlay().getWindowsNode().getChildren().remove(window.getFrame());
             } else {
                 window.dispose(); //window was not displayed, only dispose it
             }
         });
    }

    public static void addPadding(String alias) {
        windowsWithPadding.add(alias);
    }

    public static void removePadding(String alias) {
        windowsWithPadding.remove(alias);
    }

    public static void setVisible(OverlayWindow window, boolean isVisible) {
        // Does nothing until display has built the frame; setManaged(false) also frees the frame's
        // layout space in the windows node.
        if(window.getFrame() == null) {
            return;
        }
        window.getFrame().setVisible(isVisible);
        window.getFrame().setManaged(isVisible);
    }

    public static Optional<OverlayWindow> getWindowByAlias(String alias) {
        return Optional.ofNullable(displayedWindows.get(alias));
    }

    public static void clearWindows() {
        // Clears only the bookkeeping; frames already in the windows node stay there.
        displayedWindows.clear();
        windowsWithPadding.clear();
    }

    //frame around window for display purposes
    private static class WindowFrame extends StackPane implements Disposable {
        /**
         * Wraps one overlay window together with a small button at the top right that dims it and
         * lets clicks pass through via toggleVisibility.
         */
        private final OverlayWindow window;
        private final Button buttonToggleVisibility;

        public WindowFrame(OverlayWindow window) {
            super();

            this.window = window;

            buttonToggleVisibility = new Button("\u2796"); //no image required
            buttonToggleVisibility.setFont(Font.font(8));
            buttonToggleVisibility.setMinSize(25, 25);
            buttonToggleVisibility.setMaxSize(25, 25);
            buttonToggleVisibility.getStyleClass().add("button_game_ui");

            StackPane.setAlignment(buttonToggleVisibility, Pos.TOP_RIGHT);
            // The margins move the toggle button inside the top right corner of the window's
            // border area.
            StackPane.setMargin(buttonToggleVisibility, new Insets(40, 30, 0, 0));
            buttonToggleVisibility.setOnAction(action -> window.toggleVisibility());

            // With pick-on-bounds off, empty frame area such as the added padding passes clicks
            // through; only the window and the button take input.
            setPickOnBounds(false);

            if (windowsWithPadding.contains(window.getAlias())) {
                this.setPadding(new Insets(200,0,0,0));
            }

            getChildren().addAll(window, buttonToggleVisibility);
        }

        @Override
        public void dispose() {
            // Clears the toggle handler, then lets the window detach its own button handlers.
            buttonToggleVisibility.setOnAction(null);
            window.dispose();
        }
    }
}
