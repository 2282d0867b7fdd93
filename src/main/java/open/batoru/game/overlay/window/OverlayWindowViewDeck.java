package open.batoru.game.overlay.window;

import open.batoru.core.Game;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.parsers.LanguageParser;

/**
 * Lists the cards of a deck zone, e.g. the player's own LRIG deck.
 */
public class OverlayWindowViewDeck extends OverlayWindowCardList {

    public OverlayWindowViewDeck(Game.GamePlayerRole rolePlayer, GameConst.CardLocation location) {
        super(LanguageParser.getString("UI_GAME_WINDOW_VIEW_DECK_TITLE"), null, FieldData.getZoneByLocation(rolePlayer, location).getZoneCardList());
        enableCardSorting();
    }
}
