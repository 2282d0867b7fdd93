package open.batoru.core.gameplay.actions;

import javafx.scene.control.Tooltip;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.data.ability.Ability;
import open.batoru.game.overlay.window.OverlayWindowChoice;

/**
 * Chooses which of a card's values "by reference" an ability uses (its own value, or one given by another
 * ability): each option after the first tells, when hovered, the card whose ability gives that value.
 */
public class ActionManualChoiceByRef extends ActionManualChoice {
    private final Ability[] listSourceAbilityRef;

    /**
     * @param titleRefType What value is chosen, shown as the title with the card's name
     * @param listSourceAbilityRef For each option after the first, the ability giving it
     */
    public ActionManualChoiceByRef(String titleRefType, CardIndex sourceCardIndex, Ability ability, Ability[] listSourceAbilityRef,
                                   String... options) {
        super(ability, sourceCardIndex != null && sourceCardIndex.getCardReference() != null ?
                titleRefType + " - " + sourceCardIndex.getCardReference().getName() : titleRefType, options);
        this.listSourceAbilityRef = listSourceAbilityRef;
    }

    @Override
    void decorateWindow(OverlayWindowChoice window) {
        for (int i = 0; listSourceAbilityRef != null && i < listSourceAbilityRef.length && i + 2 < window.getTotalButtons(); i++) {
            Ability ability = listSourceAbilityRef[i];
            if (ability != null && ability.getSourceCardIndex() != null && ability.getSourceCardIndex().getCardReference() != null)
                Tooltip.install(window.getButton(i + 2), new Tooltip(ability.getSourceCardIndex().getCardReference().getName()));
        }
    }
}
