/*
 * Shows a card-choice overlay that tracks how many cards the player has picked against minPicks
 * and maxPicks, and enables, relabels or auto-fires the confirm button to match. When more than
 * one card is required, it draws a dimmed card back for each required pick, then a separator and
 * one for each optional pick, brightening them as the count rises. Callers report each change
 * through updatePickedCount, optionally passing a CardPicker whose condition must also hold. The
 * description carries a live "picked / max" prefix when the pick range is open and maxPicks is not
 * 100.
 */
package open.batoru.game.overlay.window;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Separator;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Rectangle;

import open.batoru.ImageCache;
import open.batoru.Settings;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.data.ability.AbilityConst;
import open.batoru.game.overlay.OverlayConst;

public class OverlayWindowCard extends OverlayWindow {
    private final List<ImageView> listCardImages;
    private boolean autoConfirm;
    private final int minPicks;
    private final int maxPicks;
    private final AbilityConst.ChoiceLogic choiceLogic;
    /**
     * The count from the previous updatePickedCount call, used to tell whether the count went up
     * or down.
     */
    private int oldPickedCount;
    /**
     * The description without the count prefix, kept so the text can be rebuilt on each update.
     */
    private final String description;
    private boolean showPickedCount = true;
    private String buttonTextContinue = OverlayConst.BUTTON_TEXT_CONTINUE;
    private String buttonTextSkip = OverlayConst.BUTTON_TEXT_SKIP;

    public OverlayWindowCard(String title, String description, int minPicks, int maxPicks) {
        this(title, description, minPicks, maxPicks, AbilityConst.ChoiceLogic.DEFAULT);
    }

    public OverlayWindowCard(String title, String description, int minPicks, int maxPicks, AbilityConst.ChoiceLogic choiceLogic) {
        // E.g. minPicks 1, maxPicks 3, description "Pick" gives "0 / 3\nPick"; with maxPicks 100,
        // or equal to minPicks, only the description is shown.
        super(title, (maxPicks > minPicks && maxPicks != 100 ? "0 / " +  maxPicks + "\n" : "") + (description != null ? description : ""));
        this.description = description;

        listCardImages = new ArrayList<>();
        final HBox boxCards = new HBox();
        boxCards.setAlignment(Pos.CENTER);
        boxCards.setSpacing(10);

        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
        this.choiceLogic = choiceLogic;

        //create card images
        if(minPicks > 1) {
            for (int i = 0; i < minPicks; i++) {
                boxCards.getChildren().add(createOverlayCardImage());
            }
            if (maxPicks > minPicks && maxPicks != 100) { //check against standard 'choose up to 100'
                boxCards.getChildren().add(new Separator(Orientation.VERTICAL));
                for (int i = minPicks; i < maxPicks; i++) {
                    boxCards.getChildren().add(createOverlayCardImage());
                }
            }
        }

        //button logic
        getConfirmButton().setText(minPicks > 0 ? buttonTextContinue : buttonTextSkip);
        if(minPicks > 0) {
            getConfirmButton().setDisable(true);
        }

        getContentNode().getChildren().add(boxCards);
    }

    public void setConfirmButtonText(String textConfirm, String textSkip) {
        // The label is matched against the old continue text before the fields are overwritten, so
        // the button keeps its continue or skip state under the new wording.
        getConfirmButton().setText(getConfirmButton().getText().equals(buttonTextContinue) ? textConfirm : textSkip); //update
        buttonTextContinue = textConfirm;
        buttonTextSkip = textSkip;
    }

    private ImageView createOverlayCardImage() {
        ImageView imageCard = new ImageView(ImageCache.INSTANCE.getMainCardBackImage());
        imageCard.setFitWidth(OverlayConst.OVERLAY_WINDOW_CARD_WIDTH);
        imageCard.setFitHeight(OverlayConst.OVERLAY_WINDOW_CARD_HEIGHT);

        final Rectangle clip = new Rectangle(OverlayConst.OVERLAY_WINDOW_CARD_WIDTH, OverlayConst.OVERLAY_WINDOW_CARD_HEIGHT);
        clip.setArcWidth(OverlayConst.OVERLAY_WINDOW_CARD_BORDER_RADIUS);
        clip.setArcHeight(OverlayConst.OVERLAY_WINDOW_CARD_BORDER_RADIUS);
        imageCard.setClip(clip);
        imageCard.setOpacity(0.75);
        listCardImages.add(imageCard);
        return imageCard;
    }

    public void setAutoConfirm(boolean set) {
        // Auto-confirm applies only when the user setting also allows it.
        autoConfirm = Settings.INSTANCE.shouldAutoConfirmChosenCards() && set;
    }

    public void setShowPickedCount(boolean set) {
        showPickedCount = set;
        if(!showPickedCount) {
            // Turning the count off puts back the plain description right away; turning it on
            // again shows the count at the next updatePickedCount.
            updateDescriptionText(description);
        }
    }

    public void updatePickedCount(int newPickedCount) {
        updatePickedCount(newPickedCount, null);
    }

    public void updatePickedCount(int newPickedCount, CardPicker picker) {
        //show how many cards a player has picked so far
        if(minPicks > 1) {
            // A rise lights the image at the new count minus one, e.g. 1 to 2 brightens index 1; a
            // fall dims the image at the old count minus one, e.g. 2 to 1 dims index 1 again.
            if (newPickedCount >= oldPickedCount) {
                if (newPickedCount > 0 && newPickedCount <= listCardImages.size()) {
                    listCardImages.get(newPickedCount-1).setOpacity(1.0);
                }
            } else if (oldPickedCount <= listCardImages.size()) {
                listCardImages.get(oldPickedCount-1).setOpacity(0.75);
            }
        }
        oldPickedCount = newPickedCount;

        //determine if we can confirm this choice
        boolean isConditionValid = picker == null || picker.getCondition() == null || (minPicks == 0 && newPickedCount == 0) || (newPickedCount >= minPicks && picker.getCondition().isValid(picker.getPickedCardIndexList()));
        if(minPicks == 0) {
            getConfirmButton().setText(newPickedCount > 0 ? buttonTextContinue : buttonTextSkip);
        }
        // For BOOLEAN logic only exactly minPicks or maxPicks is allowed, e.g. min 0, max 2
        // accepts 0 or 2 but not 1; other logic rejects counts below a nonzero minimum or above
        // the maximum.
        getConfirmButton().setDisable(!isConditionValid || (choiceLogic != AbilityConst.ChoiceLogic.BOOLEAN ? ((minPicks > 0 && newPickedCount < minPicks) || newPickedCount > maxPicks) : (newPickedCount != minPicks && newPickedCount != maxPicks)));
        // Auto-confirm never applies to BOOLEAN choices; otherwise it fires as soon as the count
        // reaches minPicks and the condition holds.
        if(autoConfirm && choiceLogic != AbilityConst.ChoiceLogic.BOOLEAN && newPickedCount >= minPicks && isConditionValid) {
            getConfirmButton().fire();
        }

        if(showPickedCount && (maxPicks > minPicks && maxPicks != 100)) { //check against standard 'choose up to 100'
            updateDescriptionText(newPickedCount + " / " +  maxPicks + "\n" + (description != null ? description : ""));
        }
    }

    @Override
    public void forceFakeChoice(List<String> choices) {
        // Enabling first is needed because fire() on a disabled button does nothing, and the
        // confirm button may still be disabled from a short pick count.
        getConfirmButton().setDisable(false);
        super.forceFakeChoice(choices);
    }

}
