/*
 * Builds and owns every zone of one player's field. The constructor places each zone using
 * FieldConst offsets and registers it both in a list and as a child node, while getZoneByLocation
 * and the accessors map card locations back to those zones. The zone list drives tinting and
 * disposal, and the SIGNI map drives counts, limit sums and power refreshes. Zone.setShouldFlip is
 * set around construction so that every zone made here records whether this is the top field, and
 * it is reset in finally even if construction throws.
 */
package open.batoru.game;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.paint.Color;

import open.batoru.core.Deck;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.PlayerGameData;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Card3D;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Vector3D;

/**
 * Every zone of one player, laid out from {@link FieldConst}. Both player fields use the same
 * coordinates: the top player's field is rotated by 180 degrees around the center of the
 * {@link GameField}. The cards of the player (whatever zone they are in) are children of this group.
 */
public class PlayerField extends Group3D implements Disposable {

    private static final double CENTER_X = GameField.getFieldCenterX();
    private static final double ROW_SIGNI = FieldConst.FIELD_BOTTOM_PLAYER_YOFFSET;
    private static final double GAP = 20;
    /**
     * Rows stack in increasing y from the SIGNI row: each row center is the previous center plus
     * half of each neighbouring zone's height plus GAP.
     */
    private static final double ROW_LIFECLOTH = ROW_SIGNI + FieldConst.FIELD_CARD_ZONE_HEIGHT / 2.0 + GAP + FieldConst.FIELD_LIFECLOTH_ZONE_HEIGHT / 2.0;
    private static final double ROW_LRIG = ROW_LIFECLOTH + FieldConst.FIELD_LIFECLOTH_ZONE_HEIGHT / 2.0 + GAP + FieldConst.FIELD_CARD_ZONE_HEIGHT / 2.0;
    /**
     * Distance between the centers of neighbouring columns: one zone width plus the spacing.
     */
    private static final double COLUMN = FieldConst.FIELD_CARD_ZONE_WIDTH + FieldConst.FIELD_ZONE_HSPACING;
    /**
     * Step between side zones stacked in the same column, such as the deck, trash and check zone.
     */
    private static final double SIDE_ROW = FieldConst.FIELD_CARD_ZONE_HEIGHT + GAP;
    /**
     * Negative z is the side cards stack toward, so the revealed and looked zones float in front
     * of the rest of the field.
     */
    private static final double FLOATING_Z = -200;

    private final Game.GamePlayerRole rolePlayer;
    /**
     * Every zone created through add, in creation order; the hand is not included, so it is
     * neither tinted nor disposed through this list.
     */
    private final List<FieldZone> listFieldZones = new ArrayList<>();
    private final Map<GameConst.SIGNIZonePosition, ZoneSIGNI> mapSIGNIZones = new EnumMap<>(GameConst.SIGNIZonePosition.class);
    private final PlayerHand hand;
    private final ZoneDeck zoneDeck, zoneDeckLRIG;
    private final ZoneLRIG zoneLRIG, zoneAssistLeft, zoneAssistRight;
    private final FieldStackZone zoneCheer;
    private final FieldSpreadZone zoneEner, zoneRevealed, zoneLooked;
    private final ZoneLifeCloth zoneLifeCloth;
    private final FieldPileZone zoneTrash, zoneTrashLRIG, zoneCheck;
    private final ZoneKeyLRIG zoneKey;
    private final FieldZoneHighlighter zoneHighlighter = new FieldZoneHighlighter();

    /**
     * @param rolePlayer the player owning this field
     * @param isFlipped  true for the top player field
     */
    public PlayerField(Game.GamePlayerRole rolePlayer, boolean isFlipped) {
        this.rolePlayer = rolePlayer;
        // Must be set before any zone is constructed, because each zone reads the flag in its
        // constructor.
        Zone.setShouldFlip(isFlipped);
        try {
            for (GameConst.SIGNIZonePosition position : GameConst.SIGNIZonePosition.values()) {
                // Ordinal 0 lands one COLUMN left of CENTER_X, ordinal 1 on it, and ordinal 2 one
                // COLUMN to the right.
                mapSIGNIZones.put(position, add(new ZoneSIGNI(CENTER_X + (position.ordinal() - 1) * COLUMN, ROW_SIGNI, position.location)));
            }
            zoneLifeCloth = add(new ZoneLifeCloth(CENTER_X, ROW_LIFECLOTH));
            zoneLRIG = add(new ZoneLRIG(CENTER_X, ROW_LRIG, GameConst.CardLocation.LRIG));
            zoneAssistLeft = add(new ZoneLRIG(CENTER_X - COLUMN, ROW_LRIG, GameConst.CardLocation.LRIG_ASSIST_LEFT));
            zoneAssistRight = add(new ZoneLRIG(CENTER_X + COLUMN, ROW_LRIG, GameConst.CardLocation.LRIG_ASSIST_RIGHT));
            // The cheer zone shares the Life Cloth position and has a null location, so
            // getZoneByLocation never returns it; its node starts hidden.
            zoneCheer = add(new FieldStackZone(CENTER_X, ROW_LIFECLOTH, FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT, FieldZone.ZoneType.CHEER, null));
            zoneCheer.getNode().setVisible(false);

            double left = CENTER_X - COLUMN - FieldConst.FIELD_XOFFSET, right = CENTER_X + COLUMN + FieldConst.FIELD_XOFFSET;
            // With isCentered false, cards lie along y from origin in steps of -2 * origin /
            // (maxFit - 1), spanning origin to -origin; for example, origin 100 and maxFit 5 give
            // a step of -50 and cards at 100, 50, 0, -50 and -100. Each card is turned 90 degrees
            // around z.
            zoneEner = add(new FieldSpreadZone(left, ROW_SIGNI - FieldConst.FIELD_CARD_ZONE_HEIGHT / 2.0 + FieldConst.FIELD_ENER_ZONE_HEIGHT / 2.0,
                    FieldConst.FIELD_ENER_ZONE_WIDTH, FieldConst.FIELD_ENER_ZONE_HEIGHT, FieldZone.ZoneType.ENER, GameConst.CardLocation.ENER,
                    false, false, FieldConst.FIELD_ZONE_ENER_OFFSET_ORIGIN, -2.0 * FieldConst.FIELD_ZONE_ENER_OFFSET_ORIGIN / (FieldConst.FIELD_ZONE_ENER_MAX_FIT - 1),
                    FieldConst.FIELD_ZONE_ENER_MAX_FIT, new Vector3D(0, 0, 90)));
            // The key zone sits one more FIELD_XOFFSET to the left of the ener column.
            zoneKey = add(new ZoneKeyLRIG(left - FieldConst.FIELD_XOFFSET, ROW_SIGNI));
            // The main deck, trash and check zone form one column on the right; the LRIG deck and
            // LRIG trash form a second column one FIELD_XOFFSET further right.
            zoneDeck = add(new ZoneDeck(right, ROW_SIGNI, Deck.DeckType.MAIN));
            zoneTrash = add(new FieldPileZone(right, ROW_SIGNI + SIDE_ROW, FieldZone.ZoneType.TRASH, GameConst.CardLocation.TRASH));
            zoneCheck = add(new FieldPileZone(right, ROW_SIGNI + 2 * SIDE_ROW, FieldZone.ZoneType.CHECK, GameConst.CardLocation.CHECK_ZONE));
            zoneDeckLRIG = add(new ZoneDeck(right + FieldConst.FIELD_XOFFSET, ROW_SIGNI, Deck.DeckType.LRIG));
            zoneTrashLRIG = add(new FieldPileZone(right + FieldConst.FIELD_XOFFSET, ROW_SIGNI + SIDE_ROW, FieldZone.ZoneType.TRASH_LRIG, GameConst.CardLocation.TRASH_LRIG));

            // The revealed and looked zones center up to five cards per line, one card width plus
            // GAP apart, before a new line starts.
            zoneRevealed = add(new FieldSpreadZone(CENTER_X, ROW_LIFECLOTH, 3 * FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT,
                    FieldZone.ZoneType.CHECK, GameConst.CardLocation.REVEALED, true, true, 0, FieldConst.FIELD_CARD_WIDTH + GAP, 5, Vector3D.ZERO));
            // On the top field the looked cards get an extra 180 degree turn around y.
            zoneLooked = add(new FieldSpreadZone(CENTER_X, ROW_LRIG, 3 * FieldConst.FIELD_CARD_ZONE_WIDTH, FieldConst.FIELD_CARD_ZONE_HEIGHT,
                    FieldZone.ZoneType.CHECK, GameConst.CardLocation.LOOKED, true, true, 0, FieldConst.FIELD_CARD_WIDTH + GAP, 5,
                    isFlipped ? new Vector3D(0, 180, 0) : Vector3D.ZERO));
            for (FieldZone zone : List.of(zoneRevealed, zoneLooked)) {
                // Both zones are lifted and their meshes hidden, so only their cards show,
                // floating above the field.
                zone.getNode().setTransZ(FLOATING_Z);
                zone.getZoneMesh().setVisible(false);
            }

            // The hand sits past the LRIG row by half a zone height plus half a card height; it is
            // not added through add.
            hand = new PlayerHand(CENTER_X, ROW_LRIG + FieldConst.FIELD_CARD_ZONE_HEIGHT / 2.0 + FieldConst.FIELD_CARD_HEIGHT / 2.0);
            // The highlighter is added after every zone node.
            getChildren().addAll(hand.getNode(), zoneHighlighter);
        } finally {
            // Resetting here keeps zones created later, outside any field construction, from being
            // marked as flipped.
            Zone.setShouldFlip(false);
        }
    }

    /**
     * Returns its argument with its own type, so each field keeps its subtype while still being
     * registered.
     */
    private <T extends FieldZone> T add(T zone) {
        listFieldZones.add(zone);
        getChildren().add(zone.getNode());
        return zone;
    }

    public Game.GamePlayerRole getRole() {
        return rolePlayer;
    }

    /**
     * @return the game data of the player of this field
     */
    public PlayerGameData getData() {
        // Looked up through the current game on every call, so nothing is cached here.
        return Game.getCurrentGame().getPlayerGameData(rolePlayer);
    }

    /**
     * @param location a card location
     * @return the zone of this field at that location, or null if there is none (e.g. for excluded cards)
     */
    public Zone getZoneByLocation(GameConst.CardLocation location) {
        // A null location yields null instead of failing in the switch.
        if (location == null) return null;
        return switch (location) {
            case DECK_MAIN -> zoneDeck;
            case DECK_LRIG -> zoneDeckLRIG;
            case HAND -> hand;
            case ENER -> zoneEner;
            case TRASH -> zoneTrash;
            case TRASH_LRIG -> zoneTrashLRIG;
            case LIFE_CLOTH -> zoneLifeCloth;
            case LRIG -> zoneLRIG;
            case LRIG_ASSIST_LEFT -> zoneAssistLeft;
            case LRIG_ASSIST_RIGHT -> zoneAssistRight;
            // All three SIGNI locations are mapped to their position and then looked up in the
            // SIGNI map.
            case SIGNI_LEFT, SIGNI_CENTER, SIGNI_RIGHT -> getSIGNIZone(GameConst.SIGNIZonePosition.getSIGNIPositionByCardLocation(location));
            case CHECK_ZONE -> zoneCheck;
            case KEY -> zoneKey;
            case REVEALED -> zoneRevealed;
            case LOOKED -> zoneLooked;
            // Any other location, including the cheer zone's missing one, has no zone here.
            default -> null;
        };
    }

    public PlayerHand getHand() {
        return hand;
    }

    public ZoneDeck getDeckZone(Deck.DeckType deckType) {
        // Any deck type other than LRIG, null included, gives the main deck; getTrashZone follows
        // the same rule.
        return deckType == Deck.DeckType.LRIG ? zoneDeckLRIG : zoneDeck;
    }

    public FieldPileZone getTrashZone(Deck.DeckType deckType) {
        return deckType == Deck.DeckType.LRIG ? zoneTrashLRIG : zoneTrash;
    }

    public ZoneLRIG getLRIGZone() {
        return zoneLRIG;
    }

    public ZoneLRIG getLRIGAssistZoneLeft() {
        return zoneAssistLeft;
    }

    public ZoneLRIG getLRIGAssistZoneRight() {
        return zoneAssistRight;
    }

    public ZoneSIGNI getSIGNIZone(GameConst.SIGNIZonePosition position) {
        return mapSIGNIZones.get(position);
    }

    public FieldStackZone getCheerZone() {
        return zoneCheer;
    }

    public FieldSpreadZone getEnerZone() {
        return zoneEner;
    }

    public ZoneLifeCloth getLifeClothZone() {
        return zoneLifeCloth;
    }

    public FieldPileZone getCheckZone() {
        return zoneCheck;
    }

    public ZoneKeyLRIG getKeyZone() {
        return zoneKey;
    }

    public FieldSpreadZone getRevealZone() {
        return zoneRevealed;
    }

    public FieldSpreadZone getLookZone() {
        return zoneLooked;
    }

    public FieldZoneHighlighter getZoneHighlighter() {
        return zoneHighlighter;
    }

    /**
     * @param onlyFaceUp true to count only face up SIGNI, false to count every SIGNI zone holding a card
     * @return the number of SIGNI on this field
     */
    public int getSIGNICount(boolean onlyFaceUp) {
        int count = 0;
        for (ZoneSIGNI zone : mapSIGNIZones.values()) {
            // With onlyFaceUp the check is FieldZone.isOccupied; otherwise a zone counts as soon
            // as it holds any card.
            if (onlyFaceUp ? FieldZone.isOccupied(zone) : zone.getTotalCards() > 0) count++;
        }
        return count;
    }

    /**
     * @return the sum of the SIGNI limit the SIGNI of this field consume
     */
    public double getSIGNILimitSum() {
        double sum = 0;
        for (ZoneSIGNI zone : mapSIGNIZones.values()) {
            // Only zones that pass isOccupied add their top card's consumption, so cards beneath
            // the top one never count.
            if (FieldZone.isOccupied(zone)) sum += zone.getTopCard().getCardIndex().getSIGNILimitConsumption();
        }
        return sum;
    }

    void updateSIGNIPower() {
        // Called by GameField's timer at most once every 100 ms.
        mapSIGNIZones.values().forEach(ZoneSIGNI::updatePower);
    }

    /**
     * Tints the zones of this field, to show that its player is the one to act (or not).
     */
    void setHighlighted(boolean set) {
        // Off gives white; on gives the own color when this field's role is the local player's
        // role, and the opponent color otherwise.
        Color color = !set ? Color.WHITE : rolePlayer == Game.getCurrentGame().getPlayerRole() ? FieldConst.FIELD_COLOR_OWN : FieldConst.FIELD_COLOR_OPPONENT;
        for (FieldZone zone : listFieldZones) zone.setDefaultColor(color);
    }

    @Override
    public void dispose() {
        hand.dispose();
        // Each zone disposes the cards in its own list; the loop below then disposes any child
        // Card3D that still has a card index, such as cards outside every zone list.
        listFieldZones.forEach(FieldZone::dispose);
        for (Node node : getChildren()) {
            if (node instanceof Card3D card3D && card3D.getCardIndex() != null) card3D.dispose();
        }
        // Clearing the children detaches every zone node, the hand node and the highlighter.
        getChildren().clear();
    }
}
