package open.batoru.core.gameplay.actions;

import java.util.List;

import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game.FieldData;
import open.batoru.game.ZoneLRIG;
import open.batoru.game._3d.Card3D;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowCardList;
import open.batoru.parsers.LanguageParser;

/**
 * The growing player's side of a grow: the player picks the LRIG to grow into among the cards of the LRIG deck
 * (or skips), the choice is sent to the server with the LRIG's zone, and the grow is done when it comes back.
 */
public class ActionManualGrow extends ActionGrow {
    private final CardIndex cardIndexCurrentLRIG;
    private final CardIndex cardIndexNextLRIG;
    private final boolean isAssist;

    /**
     * @param cardIndexNextLRIG The first LRIG it can grow into (see {@link #getNextGrowCandidateLRIG}), or null
     * @param isAssist Whether an assist LRIG grows
     */
    public ActionManualGrow(CardIndex cardIndexCurrentLRIG, CardIndex cardIndexNextLRIG, boolean isAssist) {
        this.cardIndexCurrentLRIG = cardIndexCurrentLRIG;
        this.cardIndexNextLRIG = cardIndexNextLRIG;
        this.isAssist = isAssist;
    }

    /**
     * @return The first card of the LRIG's LRIG deck it can grow into, or null.
     */
    public static CardIndex getNextGrowCandidateLRIG(CardIndex cardIndexCurrentLRIG) {
        for (Card3D card3D : FieldData.getZoneByLocation(cardIndexCurrentLRIG.getCurrentOwnerSafe(),
                GameConst.CardLocation.DECK_LRIG).getZoneCardList())
            if (canGrow(cardIndexCurrentLRIG, card3D.getCardIndex())) return card3D.getCardIndex();
        return null;
    }

    @Override
    protected void dispatch() {
        if (getCardIndex() != null) {
            super.dispatch();
            return;
        }
        List<Card3D> listDeck = FieldData.getZoneByLocation(cardIndexCurrentLRIG.getCurrentOwnerSafe(),
                GameConst.CardLocation.DECK_LRIG).getZoneCardList();
        List<Card3D> listValid = listDeck.stream().filter(card3D -> canGrow(cardIndexCurrentLRIG, card3D.getCardIndex())).toList();
        // Nothing to grow into: the skipped choice still goes to the other player
        if (cardIndexNextLRIG == null || listValid.isEmpty()) {
            sendChoice(this, "SELC", packet -> completeEmpty(), "0");
            return;
        }
        OverlayWindowCardList window = new OverlayWindowCardList(LanguageParser.getString(isAssist ?
                "UI_GAME_WINDOW_GROW_TITLE_ASSIST" : "UI_GAME_WINDOW_GROW_TITLE"), LanguageParser.getString("UI_GAME_WINDOW_GROW_DESC"),
                listDeck, listValid::contains, null, 0, 1) {
            @Override
            public void forceFakeChoice(List<String> choices) {
                // The recorded choice is short|LOCATION: the window picks by id
                super.forceFakeChoice(List.of(choices.getFirst().split(":")[0]));
            }
        };
        window.getConfirmButton().setOnAction(e -> {
            window.setLocked(true);
            CardIndex cardIndex = window.getPickedCount() > 0 ? window.getPickedList().getFirst().getCardIndex() : null;
            sendChoice(this, "SELC", packet -> {
                OverlayWindow.close(window);
                if (cardIndex == null) {
                    completeEmpty();
                    return;
                }
                zoneGrow = (ZoneLRIG) cardIndexCurrentLRIG.getZoneByLocation();
                growTo(cardIndex);
            }, ActionPlayerChoice.toShortData(cardIndex), cardIndexCurrentLRIG.getLocation().name());
        });
        OverlayWindow.display(window);
    }
}
