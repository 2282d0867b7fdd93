package open.batoru.core.gameplay.actions;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameAction;
import open.batoru.data.Card;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * Gives a player a bond with a card: the bond abilities of that card become active for them.
 * Completes with the card's primary image set.
 */
public class ActionGainBond extends GameAction<String> {
    private final Game.GamePlayerRole rolePlayer;
    private final Card cardObject;

    public ActionGainBond(Game.GamePlayerRole rolePlayer, Card cardObject) {
        this.rolePlayer = rolePlayer;
        this.cardObject = cardObject;
    }

    @Override
    protected void dispatch() {
        String imageSet = cardObject.getImageSets().getPrimaryImageSet();
        Game.getCurrentGame().getPlayerGameData(rolePlayer).addStudentBond(imageSet);
        Game.getCurrentGame().getGameRules().getEffectProcessor().updateConstantAbilities();
        FX.run(() -> UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(imageSet));
        getDataTable().add(imageSet);
        setAsCompleted();
    }
}
