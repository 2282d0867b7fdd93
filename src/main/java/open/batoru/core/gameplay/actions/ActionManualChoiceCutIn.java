package open.batoru.core.gameplay.actions;

import open.batoru.Settings;
import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.control.PlayerControl;
import open.batoru.data.Card;
import open.batoru.data.ability.Ability;
import open.batoru.game.FieldData;
import open.batoru.parsers.LanguageParser;

/**
 * The question to the opponent of the player using a spell: respond to it with a cut-in (1) or not (2). Without a
 * card of the LRIG deck usable at spell cut-in timing, or with the setting to skip the question, no is answered at once.
 */
public class ActionManualChoiceCutIn extends ActionManualChoice {

    public ActionManualChoiceCutIn(Ability spell) {
        super(spell, LanguageParser.getString("UI_GAME_WINDOW_CUTIN_TITLE"));
    }

    @Override
    protected void dispatch() {
        if (!Settings.INSTANCE.shouldAutoSkipCutInResponse() && !PlayerControl.getLRIGDeckAbilities(
                FieldData.getZoneByLocation(Game.getCurrentGame().getPlayerRole(), GameConst.CardLocation.DECK_LRIG),
                Card.USE_TIMING_SPELL_CUT_IN).isEmpty()) {
            super.dispatch();
            return;
        }
        sendChoice(this, "PLCH", packet -> {
            getDataTable().add(Integer.parseInt(packet.getDataArgument(1)));
            setAsCompleted();
        }, "2");
    }
}
