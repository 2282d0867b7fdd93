/*
 * Keeps a list of abilities and shows an icon with their count only while that list is non-empty;
 * clicking the icon opens an information window that lists a copy of them. addAbility and
 * removeAbility change the list, and both then call update, which refreshes the number and the
 * visibility.
 */
package open.batoru.game;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Cursor;

import open.batoru.ImageCache;
import open.batoru.data.ability.Ability;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Plane;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowAbilityInfo;

/**
 * An icon on the LRIG zone showing how many abilities are attached to the player. Clicking it
 * lists them in an {@link OverlayWindowAbilityInfo}.
 */
public class FieldZoneAttachedAbilitiesIndicator extends Group3D {

    private final List<Ability> listAbilities = new ArrayList<>();
    private final Plane icon = new Plane(56, ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("zones/abilities")));
    private final FieldZoneNumbers numbers = new FieldZoneNumbers(FieldZoneNumbers.NumberTexture.OUTLINE);

    public FieldZoneAttachedAbilitiesIndicator() {
        numbers.setScale(0.5);
        numbers.setTranslate(0, 0, -1);
        icon.setCursor(Cursor.HAND);
        icon.setOnMouseClicked(e -> {
            // Consuming the click keeps it from also reaching the nodes beneath the icon.
            e.consume();
            // Nothing opens for an empty list, and the alias built from this indicator's string
            // form stops a second window from opening while one for this indicator is still shown.
            if (listAbilities.isEmpty() || OverlayWindow.getWindowByAlias("abilities" + this).isPresent()) return;
            // The window gets a copy, so abilities added or removed while it is open do not change
            // what it lists.
            OverlayWindowAbilityInfo window = new OverlayWindowAbilityInfo(new ArrayList<>(listAbilities));
            window.setAlias("abilities" + this);
            window.setIsInformationWindow();
            window.getConfirmButton().setOnAction(e2 -> OverlayWindow.close(window));
            OverlayWindow.display(window);
        });
        getChildren().addAll(icon, numbers);
        // Stays hidden until the first ability is added.
        setVisible(false);
    }

    public void addAbility(Ability ability) {
        // A duplicate is ignored, so each ability is counted once.
        if (listAbilities.contains(ability)) return;
        listAbilities.add(ability);
        update();
    }

    public void removeAbility(Ability ability) {
        // update runs only when the ability was actually in the list.
        if (listAbilities.remove(ability)) update();
    }

    private void update() {
        numbers.setValue(listAbilities.size());
        setVisible(!listAbilities.isEmpty());
    }
}
