package open.batoru.game._3d;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.scene.Cursor;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.util.Duration;

import open.batoru.ImageCache;
import open.batoru.Settings;
import open.batoru.core.Disposable;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.game.Zone;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCard;
import open.batoru.game.overlay.window.OverlayWindowCardList;
import open.batoru.game.overlay.window.OverlayWindowViewDeck;
import open.batoru.parsers.LanguageParser;

/**
 * Button plane shown on a card to view the cards under it.
 */
public class CardViewUnderCardsButton extends Plane implements Disposable {
    /**
     * The window this button belongs to. Used to hide and restore it while the under cards are viewed.
     */
    private OverlayWindowCard sourceWindow;

    /**
     * The picker that receives the cards chosen from under the selected card.
     */
    private CardPicker sourcePicker;

    /**
     * The event handler to run when this button was clicked.
     */
    private Runnable callback;

    /**
     * An animation for this button. It highlights the card, making players aware
     * that they are allowed to pick this card for an effect.
     */
    private Timeline aniFlash;

    /**
     * List of all cards whose under cards are currently allowed to be targeted. All cards in this list
     * show a flashing {@link CardViewUnderCardsButton}.
     */
    private static final List<Card3D> LIST_ALLOWED_UNDER_TARGET_CARDS = new ArrayList<>();

    /**
     * Creates a new "view cards under" button.
     */
    public CardViewUnderCardsButton() {
        super(96, ImageCache.INSTANCE.getImage(ImageCache.getBorderIconTexturePath(TargetFilter.TargetHint.LOOK)));
        setCursor(Cursor.HAND);

        //Use the bounds for the click check, so the whole button area is clickable
        setPickOnBounds(true);
    }

    /**
     * Specifies the window and picker this {@link CardViewUnderCardsButton} belongs to.
     *
     * @param cardWindow The card window to hide while the under cards are viewed.
     * @param picker     The picker to run the action on confirmation.
     */
    public void setSourcePicker(OverlayWindowCard cardWindow, CardPicker picker) {
        this.sourceWindow = cardWindow;
        this.sourcePicker = picker;
    }

    /**
     * Positions this button for the given {@link Zone} and assigns the
     * {@link #callback} run on {@link MouseEvent#MOUSE_CLICKED}.
     * <p>
     * For deck zones the callback opens the deck viewer, otherwise it opens a
     * window listing the cards under the top card.
     *
     * @param zone The zone the card of this button belongs to.
     */
    public void setOwnerZone(Zone zone) {
        //Move the button to the correct side of the zone
        setTransY((zone.isFlipped() ? -238 : 238) * 0.5);

        //Target check for deck picker
        if (!GameConst.CardLocation.isDeck(zone.getZoneLocation())) {
            callback = () -> {
                //Do nothing while the source window is locked
                if (sourceWindow != null && sourceWindow.isLocked()) {
                    return;
                }

                //Check if a window with the specified name exists
                Optional<OverlayWindow> oldWindow = OverlayWindow.getWindowByAlias("under" + zone);

                if (oldWindow.isPresent()) {
                    if (sourceWindow != null) {
                        OverlayWindow.setVisible(sourceWindow, false);
                    }
                    OverlayWindow.setVisible(oldWindow.get(), true);
                    return;
                }

                final List<Card3D> listUnder;

                //Check zone, key zone and zone-type under cards list all cards, otherwise the top card is left out
                if (zone.getZoneLocation() == GameConst.CardLocation.CHECK_ZONE || zone.getZoneLocation() == GameConst.CardLocation.KEY || zone.getTopCard().getCardIndex().getUnderType().underCategory == GameConst.CardUnderCategory.ZONE) {
                    listUnder = zone.getZoneCardList();
                } else {
                    listUnder = zone.getZoneCardList().subList(0, zone.getTotalCards() - 1);
                }

                //Create the window to display
                final OverlayWindowCardList window;

                //Open info window when no picker is set
                if (sourceWindow == null && sourcePicker == null) {
                    window = new OverlayWindowCardList(LanguageParser.getString("UI_GAME_WINDOW_UNDER_TITLE_VIEW"), null, listUnder);
                    window.setIsInformationWindow();
                } else {
                    //Create a normal window with the title described (differs depending on the source)
                    window = new OverlayWindowCardList(LanguageParser.getString(zone.getZoneLocation() != GameConst.CardLocation.CHECK_ZONE ? "UI_GAME_WINDOW_UNDER_TITLE_CHOICE" : "UI_GAME_WINDOW_TARGET_DESC"), null, listUnder, sourcePicker, 0);

                    //Make sure that we don't display the source window on top
                    OverlayWindow.setVisible(sourceWindow, false);
                }

                //Set an identifier using the zone, to reuse this window in the
                //future rather than opening a new instance
                window.setAlias("under" + zone);

                //Display window
                OverlayWindow.display(window);

                window.getConfirmButton().setOnAction(e2 -> {
                    //Check if an action can be run from the picker and executes it for every card
                    if (sourcePicker != null) {
                        for (Card3D card : window.getChangedPickedStateList()) {
                            sourcePicker.pick(card);
                        }
                    }

                    if (sourceWindow != null) {
                        OverlayWindow.setVisible(window, false);
                        OverlayWindow.setVisible(sourceWindow, true);

                        //If allowed, immediately close the chooser if max chosen pickings reached
                        if (sourcePicker != null && Settings.INSTANCE.shouldAutoConfirmChosenCards() && sourcePicker.getPickedList().size() == sourcePicker.getMaxPicks()) {
                            sourceWindow.getConfirmButton().fire();
                            OverlayWindow.close(window);
                        }
                    } else {
                        OverlayWindow.close(window);
                    }
                });
            };
        } else {
            //Simply open deck viewer
            callback = () -> showViewDeckWindow(zone);
        }

        //Run #callback on click
        setOnMouseClicked(e -> {
            callback.run();
            e.consume();
        });
    }

    /**
     * Immediately triggers the {@link #callback}.
     */
    public void fire() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Starts the "flash" animation loop for this object: Between lime and white.
     * A running flash animation is stopped first.
     */
    public void playFlashAnimation() {
        if (aniFlash != null) {
            aniFlash.stop();
        }

        aniFlash = new Timeline(new KeyFrame(Duration.millis(250), e -> getMaterial().setDiffuseColor(Color.LIME)), new KeyFrame(Duration.millis(500), e -> getMaterial().setDiffuseColor(Color.WHITE)));
        aniFlash.setCycleCount(Timeline.INDEFINITE);
        aniFlash.play();
    }

    /**
     * Stops the currently playing {@link #aniFlash} for this {@link CardViewUnderCardsButton}
     * and restores the white diffuse color of the {@link Plane}.
     * <p>
     * Does nothing if no animation is playing.
     */
    public void stopFlashAnimation() {
        if (aniFlash == null) {
            return;
        }

        aniFlash.stop();
        aniFlash = null;

        //Restore the default color
        getMaterial().setDiffuseColor(Color.WHITE);
    }

    /**
     * Creates and displays a new {@link OverlayWindowViewDeck} for the given {@link Zone}.
     * <p>
     * If there is already a window with the alias {@code "view" + zone}, no new window
     * will be created, the action will be ignored.
     *
     * @param zone The deck zone to view.
     */
    public static void showViewDeckWindow(Zone zone) {
        if (OverlayWindow.getWindowByAlias("view" + zone).isPresent()) {
            return;
        }

        final OverlayWindowViewDeck window = new OverlayWindowViewDeck(CardIndex.getOriginalOwner(zone.getTopCard().getCardIndex().getId()), zone.getZoneLocation());
        window.setAlias("view" + zone);
        window.setIsInformationWindow();

        //Display window
        OverlayWindow.display(window);

        //Set confirm button
        window.getConfirmButton().setOnAction(e -> OverlayWindow.close(window));
    }

    @Override
    public void dispose() {
        //Remove mouse click event handler
        setOnMouseClicked(null);

        //Stop flashing
        stopFlashAnimation();
        getMaterial().setDiffuseMap(null); //Release the texture
    }

    /**
     * Adds the specified card to the allowed under targets card list.
     * <p>
     * This method also shows the card button with a flash animation.
     *
     * @param card The card whose under cards may be targeted.
     */
    public static void addToAllowedUnderTargetsList(Card3D card) {
        card.showViewCardsUnderButton();
        card.getViewUnderCardsButton().playFlashAnimation();

        LIST_ALLOWED_UNDER_TARGET_CARDS.add(card);
    }

    /**
     * Clears the allowed under targets card list, forcibly removing
     * and hiding the under cards button for all cards.
     * <p>
     * This method also instantly stops the flash animation for every
     * card.
     */
    public static void clearAllowedUnderTargetsList() {
        LIST_ALLOWED_UNDER_TARGET_CARDS.forEach(card -> {
            //Clear source window and picker of the card's button
            card.getViewUnderCardsButton().setSourcePicker(null, null);
            card.getViewUnderCardsButton().stopFlashAnimation();
            card.hideViewCardsUnderButton();
        });
        LIST_ALLOWED_UNDER_TARGET_CARDS.clear();
    }

    /**
     * @return See {@link #LIST_ALLOWED_UNDER_TARGET_CARDS}
     */
    public static List<Card3D> getAllowedUnderTargetsList() {
        return LIST_ALLOWED_UNDER_TARGET_CARDS;
    }
}
