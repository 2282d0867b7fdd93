package open.batoru.catalog;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.image.ImageView;
import javafx.scene.layout.TilePane;
import javafx.scene.text.Text;

import open.batoru.ImageCache;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.CardDataColor;
import open.batoru.data.CardDataLRIGType;
import open.batoru.data.CardDataSIGNIClass;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.parsers.LanguageParser;

/**
 * Formats the data of a card for the previews and the card information window.
 */
public final class UtilCardDataFormatter {

    /**
     * Fit width and height of every cost icon.
     */
    private static final double ICON_SIZE = 16;

    public static String formatType(CardConst.CardType type) {
        return type.label;
    }

    public static String formatColor(CardDataColor color) {
        // All colour labels of a multicolour card, joined by "/".
        return color.getValue().stream().map(c -> c.label).collect(Collectors.joining("/"));
    }

    public static String formatLevel(int level) {
        return LanguageParser.getString("CARD_INFO_LEVEL") + " " + level;
    }

    /**
     * @param isAssist True for an assist LRIG, whose limit adds to the center LRIG's
     */
    public static String formatLimit(double limit, boolean isAssist) {
        // An assist LRIG's limit of 1 shows as "+1"; any other LRIG's shows as "1".
        return LanguageParser.getString("CARD_INFO_LIMIT") + " " + (isAssist ? "+" : "") + formatNumber(limit);
    }

    public static String formatPower(double power) {
        return LanguageParser.getString("CARD_INFO_POWER") + " " + formatNumber(power);
    }

    public static String formatCoins(int coins) {
        return LanguageParser.getString("CARD_INFO_COINS") + " " + coins;
    }

    /**
     * @param isLimit True for the LRIG type that limits a SIGNI or ARTS, false
     * for the types of a LRIG
     * @return The text, empty for a card without LRIG limit
     */
    public static String formatLRIGType(CardDataLRIGType lrigType, boolean isLimit) {
        // NO_LRIG_LIMIT is dropped, so a card holding only that value gives an empty text and no
        // label.
        List<CardConst.CardLRIGType> types = lrigType.getValue().stream().filter(t -> t != CardConst.CardLRIGType.NO_LRIG_LIMIT).toList();
        if (types.isEmpty())
            return "";
        return LanguageParser.getString(isLimit ? "CARD_INFO_LRIG_LIMIT" : "CARD_INFO_LRIG_TYPE") + " "
                + types.stream().map(t -> t.label).collect(Collectors.joining("/"));
    }

    public static String formatSIGNIClass(CardDataSIGNIClass signiClass) {
        return signiClass.getValue().stream().map(c -> c.signiClass().label).collect(Collectors.joining("/"));
    }

    /**
     * @return The classes with their families, e.g. "Wildsong: Feather"
     */
    public static String formatSIGNIClassFamily(CardDataSIGNIClass signiClass) {
        // One line per class, so a SIGNI with two classes takes two lines.
        return signiClass.getValue().stream().map(c -> c.family().label + ": " + c.signiClass().label).collect(Collectors.joining("\n"));
    }

    /**
     * @return The class as card text names it, e.g. "&lt;Feather&gt;"
     */
    public static String formatSIGNIClassMaskedSingle(CardConst.CardSIGNIClass signiClass) {
        return "<" + signiClass.label + ">";
    }

    /**
     * Fills a pane with the icons of costs: the ENER colours, then the coins
     * of the card's matching printed cost; alternatives are split by "/".
     *
     * @param costIcons The pane to fill
     * @param cardObject The card
     * @param costLists The costs shown, one list for each alternative
     */
    public static void formatCostIcons(TilePane costIcons, Card cardObject, List<AbilityCostList> costLists) {
        List<String> printedCosts = cardObject.getCost().getDataArray();
        // Index i walks costLists and the printed costs together: alternative i gets the coins of
        // printed cost i.
        for (int i = 0; i < costLists.size(); i++) {
            if (i > 0)
                costIcons.getChildren().add(new Text("/"));
            for (AbilityCost cost : costLists.get(i).getDataArray())
                if (cost instanceof EnerCost enerCost)
                    for (char c : enerCost.getCostString().getValue().toCharArray()) {
                        CardConst.CardColor color = CardConst.CardColor.getColorByShortLabel(c);
                        if (color != null)
                            costIcons.getChildren().add(createIcon(ImageCache.getColorIconPath(color)));
                    }
            // Alternatives past the last printed cost get no coin icons.
            if (i < printedCosts.size())
                printedCosts.get(i).chars().filter(c -> c == 'C').forEach(c -> costIcons.getChildren().add(createIcon("coin")));
        }
    }

    /**
     * Each call makes a new view, since a JavaFX node can sit in only one parent.
     */
    private static ImageView createIcon(String iconName) {
        ImageView icon = new ImageView(ImageCache.INSTANCE.getImageIcon(iconName));
        icon.setFitWidth(ICON_SIZE);
        icon.setFitHeight(ICON_SIZE);
        return icon;
    }

    private static String formatNumber(double value) {
        // Whole values drop the ".0": 3000.0 prints "3000" and 2.5 stays "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private UtilCardDataFormatter() {}
}
