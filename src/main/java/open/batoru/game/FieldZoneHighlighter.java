/*
 * Frames a zone with four khaki boxes and shows the zone's card count near a corner. install sizes
 * and places the frame on a given zone and shows it; uninstall only hides it. Being mouse
 * transparent, it never takes hover or click events from the zone under it.
 */
package open.batoru.game;

import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;

import open.batoru.game._3d.Group3D;

/**
 * A frame drawn around the hovered zone of a player field, with the number of cards of the zone.
 */
public class FieldZoneHighlighter extends Group3D {

    private static final double EDGE = 8;

    private final Box[] edges = new Box[4];
    private final FieldZoneNumbers numbers = new FieldZoneNumbers(FieldZoneNumbers.NumberTexture.OUTLINE);

    public FieldZoneHighlighter() {
        PhongMaterial material = new PhongMaterial(Color.KHAKI);
        for (int i = 0; i < edges.length; i++) {
            edges[i] = new Box(EDGE, EDGE, EDGE);
            edges[i].setMaterial(material);
            getChildren().add(edges[i]);
        }
        numbers.setScale(0.6);
        getChildren().add(numbers);
        setMouseTransparent(true);
        setVisible(false);
    }

    /**
     * Frames the given zone.
     */
    public void install(FieldZone zone) {
        double w = zone.getWidth() / 2.0, h = zone.getHeight() / 2.0;
        // Edges 0 and 1 are the bars at -h and +h, widened by EDGE so they cover the corners;
        // edges 2 and 3 are the side bars. For a 200 by 280 zone, w is 100 and h is 140, so the
        // bars are 208 wide at y = ±140 and the sides are 280 tall at x = ±100.
        edges[0].setWidth(2 * w + EDGE);
        edges[0].setTranslateY(-h);
        edges[1].setWidth(2 * w + EDGE);
        edges[1].setTranslateY(h);
        edges[2].setHeight(2 * h);
        edges[2].setTranslateX(-w);
        edges[3].setHeight(2 * h);
        edges[3].setTranslateX(w);
        numbers.setValue(zone.getTotalCards());
        // The number sits one card thickness beyond the top card, at z = -4 thicknesses when the
        // zone holds 3 cards, inset 40 from the (-w, -h) corner.
        numbers.setTranslate(-w + 40, -h + 40, -(zone.getTotalCards() + 1) * FieldConst.FIELD_CARD_THICKNESS);
        // An empty zone shows the frame without a count.
        numbers.setVisible(zone.getTotalCards() > 0);
        // Copies the zone node's translation, shifted by EDGE / 2 toward negative z.
        setTranslate(zone.getNode().getTransX(), zone.getNode().getTransY(), zone.getNode().getTransZ() - EDGE / 2);
        setVisible(true);
    }

    public void uninstall() {
        setVisible(false);
    }
}
