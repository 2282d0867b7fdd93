/*
 * Builds one horizontal row in the effects sidebar for a pending ability. The row starts with a
 * small source-card image whose background shows the ability kind, and markers are added after it
 * as the player picks modes, an option or targets. Hovering the image shows a balloon in the
 * effects pane, updates the card preview and highlights the source card's field zone; clicking
 * toggles a lock so that hover exit no longer hides the balloon. Mode and option choices are also
 * appended to the game log. dispose hides the balloon, clears the children while the child dispose
 * listener is attached, and stops the cut-in flash.
 */
package open.batoru.game.overlay.effects;

import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

import open.batoru.ImageCache;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataImageSet;
import open.batoru.data.CardLoader;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.ActionAbility;
import open.batoru.data.ability.AutoAbility;
import open.batoru.data.ability.EnterAbility;
import open.batoru.data.ability.LifeBurstAbility;
import open.batoru.data.ability.ModalChoiceRepeatTracker;
import open.batoru.game.FieldZone;
import open.batoru.game.Zone;
import open.batoru.game.animations.AnimationUITextFlash;
import open.batoru.game.overlay.log.events.LogEventPlayerChoiceModes;
import open.batoru.game.overlay.log.events.LogEventPlayerChoiceOption;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**
 * Effects sidebar entry showing a pending ability and the choices made for it
 */
public class OverlayEffectsSidebarEntry extends HBox implements Disposable {

    /**
     * Set to null by dispose; nearly every method dereferences it, so none of them may run after
     * dispose.
     */
    private Ability ability;
    /**
     * Non-null only while a balloon is in the effects pane; hideEffectBalloon uses it to decide
     * whether there is anything to remove.
     */
    private OverlayEffectsSidebarBalloon balloon;

    /**
     * Flipped by each click on the source image. While it is true, hover enter and exit neither
     * show nor hide the balloon, so the balloon stays as it was at the click.
     */
    private boolean isBalloonLocked;

    /**
     * Non-null exactly while the cut-in waiting marker is shown, and always set and cleared
     * together with aniCutInTextFlash.
     */
    private Text textCutInResponse;
    private AnimationUITextFlash aniCutInTextFlash;

    /**
     * Computed once here, so a later change of bucket is not reflected.
     */
    private final boolean isInTopGroup;

    public OverlayEffectsSidebarEntry(Ability ability) {
        setAlignment(Pos.CENTER_LEFT);
        setSpacing(5d);

        this.ability = ability;
        // Abilities that are not mandatory are drawn at half opacity.
        if(!EffectBucket.isAbilityMandatory(ability)) setOpacity(.5d);

        // A reference comparison: true only when the effect processor returns the turn player's
        // own bucket object as this ability's source bucket.
        this.isInTopGroup = (((Game.getCurrentGame().getGameRules().getEffectProcessor()
                .getSourceBucket(ability)) == Game.getCurrentGame().getGameRules().getEffectProcessor()
                .getTurnPlayerBucket()));

        addCardImage();
    }

    public boolean isInTopGroup() {
        return isInTopGroup;
    }

    private void addCardImage() {
        StackPane containerImage = new StackPane();            
        
        // Any ability that is none of the three matched kinds gets a white background.
        switch (ability) {
            case EnterAbility ignored -> containerImage.setBackground(UIConst.Style.BACKGROUND_ABILITY_ENTER);
            case AutoAbility ignored -> containerImage.setBackground(UIConst.Style.BACKGROUND_ABILITY_AUTO);
            case ActionAbility ignored -> containerImage.setBackground(UIConst.Style.BACKGROUND_ABILITY_ACTION);
            case null, default -> containerImage.setBackground(UIConst.Style.BACKGROUND_WHITE);
        }
        
        // Uses the card index's current image set, falling back to the image set cached on the
        // ability when the index has none.
        String imageSet = ability.getSourceCardIndex().getImageSet();
        ImageView image = new ImageView(ImageCache.INSTANCE.getCardImage(imageSet != null ? imageSet : ability.getCachedSourceCardImageSet()));
        image.setFitWidth(21d);
        image.setFitHeight(29d);

        // Horizontal cards, and image sets with a VERTICAL mask, are turned 90 degrees clockwise.
        // The 3px padding then goes on the bottom, which after the turn ends up on the left, the
        // same side as the unrotated case.
        if(ability.getSourceCardIndex().getCardReference() != null && 
                (CardConst.CardType.isCardInHorizontalOrientation(ability.getSourceCardIndex().getCardReference().getType()) ||
                CardLoader.getImageSetMaskType(ability.getSourceCardIndex().getImageSet()) == CardDataImageSet.MaskType.VERTICAL)) {
            containerImage.setPadding(new Insets(0, 0, 3, 0));
            containerImage.setRotate(90);
        } else {	
            containerImage.setPadding(new Insets(0, 0, 0, 3));
        }

        containerImage.getChildren().add(image);

        // Add event listeners
        containerImage.setOnMouseEntered(e -> {
            // The preview uses the live card index when it still has an instance, and otherwise
            // the image set cached on the ability.
            if(!isBalloonLocked) showEffectBalloon();

            if (ability.getSourceCardIndex().getIndexedInstance() != null)
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getSourceCardIndex());
            else
                UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getCachedSourceCardImageSet());
        });
        containerImage.setOnMouseExited(e -> {
            if(!isBalloonLocked) hideEffectBalloon();
        });
        // A click only flips the lock and neither shows nor hides anything. Locking after a hover
        // keeps the balloon open; unlocking leaves it until the next exit.
        containerImage.setOnMouseClicked(e -> isBalloonLocked = !isBalloonLocked);
        
        // Runs when the container is disposed: it drops the three handlers and the image so they
        // are not kept alive.
        UtilDispose.TEMP.setOnDisposed(containerImage, () -> {
            containerImage.setOnMouseEntered(null);
            containerImage.setOnMouseExited(null);
            containerImage.setOnMouseClicked(null);
            image.setImage(null);
        });
        
        getChildren().add(containerImage);

        // Life burst abilities get an extra icon right after the card image.
        if(ability instanceof LifeBurstAbility) {
            ImageView imageLB = new ImageView(ImageCache.INSTANCE.getImageIcon("lifeburst"));
            getChildren().add(imageLB);
        }
    }

    public void showEffectBalloon() {
        // Any existing balloon is removed first, together with its zone highlight, so at most one
        // balloon exists per entry.
        if(balloon != null) hideEffectBalloon();

        balloon = new OverlayEffectsSidebarBalloon(ability);

        Pane effectsPane = UI.getTabGame().getFieldSceneOverlay().getEffectsPane();

        effectsPane.getChildren().add(balloon);
        // X is fixed. Y aligns the balloon's top with this entry by taking the difference of the
        // two scene-space tops; for example, an entry at scene y 300 and a pane at 120 give
        // layoutY 180.
        balloon.setLayoutX(40d);

        Bounds entryBounds = localToScene(getBoundsInLocal());
        Bounds paneBounds = effectsPane.localToScene(effectsPane.getBoundsInLocal());
        balloon.setLayoutY(entryBounds.getMinY() - paneBounds.getMinY());
        
        // Update card preview
        UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getSourceCardIndex());
        
        // Paired with the uninstall in hideEffectBalloon.
        if(ability.getSourceCardIndex().getZoneByLocation() instanceof FieldZone fieldZone)
            fieldZone.installZoneHighlighter();
    }

    public void hideEffectBalloon() {
        // Returns when there is no balloon, so dispose and showEffectBalloon can call it
        // unconditionally.
        if(balloon == null) return;

        UI.getTabGame().getFieldSceneOverlay().getEffectsPane().getChildren().remove(balloon);
        balloon = null;
        
        // Undoes the highlight installed in showEffectBalloon for the source card's field zone.
        if(ability.getSourceCardIndex().getZoneByLocation() instanceof FieldZone fieldZone)
            fieldZone.uninstallZoneHighlighter();
    }

    public void setAsWaitingCutInResponse(boolean set) {
        // The guards make a repeated call with the same value a no-op. The marker goes in at index
        // 1, right after the source image that the constructor always adds first, so it sits ahead
        // of the life burst icon and any choice markers.
        if(set && textCutInResponse == null) {
            textCutInResponse = new Text("\ud83d\uddf2");
            textCutInResponse.setFont(Font.loadFont("file:fonts/Symbola-12.ttf", 16));
            textCutInResponse.setFill(Color.KHAKI);
            aniCutInTextFlash = new AnimationUITextFlash(null, textCutInResponse);
            aniCutInTextFlash.play();
            getChildren().add(1, textCutInResponse);
        } else if(!set && textCutInResponse != null) {
            // The animation is stopped before its reference is dropped.
            aniCutInTextFlash.stop();
            getChildren().remove(textCutInResponse);
            textCutInResponse = null;
            aniCutInTextFlash = null;
        }
    }

    /**
     * Shows a numbered marker for each chosen mode (once per repeat) and logs the choice
     */
    public void setChosenModes(int bitsModes, ModalChoiceRepeatTracker choiceRepeatTracker) {	
        // Receives a bit mask of chosen modes, where the mode index is the bit position.
        Text text;
        // Walks the single-bit masks 1, 2, 4 and so on while they do not exceed bitsModes. For
        // bitsModes 5 (binary 101) it visits 1, 2 and 4, showing modes 0 and 2 and skipping mode
        // 1.
        for(int i = 1; i <= bitsModes;) {
            if((bitsModes & i) != 0) {
                // Repeats default to zero without a tracker. A mode is drawn 1 + repeats times, so
                // 2 repeats give 3 markers.
                int repeats = choiceRepeatTracker == null ? 0 : choiceRepeatTracker.getChoiceRepeats(Integer.numberOfTrailingZeros(i));
                
                for(int ii = 0; ii < 1 + repeats; ii++) {
                    // The glyph code point is 0x2776 plus the mode index, so consecutive modes get
                    // consecutive code points; mode 2 gives 0x2778.
                    text = new Text(String.valueOf(Character.toChars(0x2776 + Integer.numberOfTrailingZeros(i))));
                    text.setFont(Font.font(16));
                    text.setFill(Color.KHAKI);
                    getChildren().add(text);
                }
            }
            
            i <<= 1;
        }
        
        // update log
        UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(new LogEventPlayerChoiceModes(ability.getAbilityOwner(), bitsModes, choiceRepeatTracker));
    }

    /**
     * Shows the chosen option as a khaki box at the end of the row and logs it under the ability's
     * owner.
     */
    public void setChosenOption(String option) {
        StackPane container = new StackPane();
        container.setPadding(new Insets(5, 10, 5, 10));
        container.setBackground(UIConst.Style.BACKGROUND_KHAKI);

        Text text = new Text(option);
        text.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 14));
        container.getChildren().add(text);

        getChildren().add(container);
        
        // update log
        UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(new LogEventPlayerChoiceOption(ability.getAbilityOwner(), option));
    }

    public void setChosenTarget(Game.GamePlayerRole sourceTargetRole, CardIndex target) {
        StackPane container = new StackPane();
        container.setAlignment(Pos.TOP_LEFT);

        Text textIconTarget = new Text("\ud83c\udfaf");
        textIconTarget.setFont(Font.loadFont("file:fonts/Symbola-12.ttf", 16));
        // The icon is red when the targeting role differs from the local player's role, and light
        // green otherwise.
        textIconTarget.setFill(sourceTargetRole != Game.getCurrentGame().getPlayerRole() ? Color.RED : Color.LIGHTGREEN);
        textIconTarget.setMouseTransparent(true);

        StackPane containerImage = new StackPane();
        containerImage.setAlignment(Pos.BOTTOM_RIGHT);
        StackPane containerImageBackground = new StackPane();
        // The background is sized to the image, with 1px bottom padding. It is light green when
        // the ability's owner currently owns the target, and deep red otherwise.
        containerImageBackground.setMaxSize(12.600000381469727, 17.399999618530273);
        containerImageBackground.setPadding(new Insets(0, 0, 1, 0));
        containerImageBackground.setBackground(ability.getAbilityOwner() == target.getCurrentOwnerSafe() ?
                UIConst.Style.BACKGROUND_GREEN_LIGHT : UIConst.Style.BACKGROUND_RED_DEEP);
        
        String imageSet = target.getImageSet();
        ImageView image = new ImageView(ImageCache.INSTANCE.getCardImage(imageSet));
        image.setFitWidth(12.600000381469727);
        image.setFitHeight(17.399999618530273);
        containerImageBackground.getChildren().add(image);
        containerImage.getChildren().add(containerImageBackground);

        // Add preview update listener
        containerImage.setOnMouseEntered(e -> {
            if (target.getIndexedInstance() != null) UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(target);
            else UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(imageSet);

            Zone zone = target.getZoneByLocation();
            if(zone instanceof FieldZone fieldZone)
                fieldZone.installZoneHighlighter();
        });
        containerImage.setOnMouseExited(e -> {
            if(target.getZoneByLocation() instanceof FieldZone fieldZone)
                fieldZone.uninstallZoneHighlighter();
        });
        
        // The icon is added after the image so the StackPane draws it on top.
        container.getChildren().addAll(containerImage, textIconTarget);
        // Runs when the container is disposed, dropping both hover handlers and the image.
        UtilDispose.TEMP.setOnDisposed(container, () -> {
            containerImage.setOnMouseEntered(null);
            containerImage.setOnMouseExited(null);
            image.setImage(null);
        });
        getChildren().add(container);
    }

    public Ability getSourceAbility() {
        return ability;
    }

    @Override
    public void dispose() {
        // Removes any balloon and its zone highlight before the children go.
        hideEffectBalloon();
        // The children are cleared while the child dispose listener is attached to this row, and
        // the listener is detached afterwards.
        UtilDispose.TEMP.attachChildDisposeListener(this);
        
        getChildren().clear();
        
        UtilDispose.TEMP.detachChildDisposeListener(this);
        
        ability = null;

        // The flash exists only while the cut-in marker is shown.
        if(aniCutInTextFlash != null) {
            aniCutInTextFlash.stop();
            aniCutInTextFlash = null;
        }
    }
}
