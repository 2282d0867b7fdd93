/*
 * Counts cards for each under type and keeps one icon per type, each with a count label, stacked
 * in a column. addUnderType and removeUnderType change a count, then update creates, refreshes or
 * removes that type's icon and restacks every icon. clearAll drops the counts, the icons and the
 * children at once.
 */
package open.batoru.game;

import java.util.EnumMap;
import java.util.Map;

import open.batoru.ImageCache;
import open.batoru.core.gameplay.GameConst;
import open.batoru.game._3d.Group3D;
import open.batoru.game._3d.Plane;

/**
 * A column of icons on a zone, one for each type of zone object or under card the zone holds,
 * with the number of them.
 */
public class FieldZoneUnderCardsIndicators extends Group3D {

    private static final int SIZE = 48;

    private final Map<GameConst.CardUnderType, Plane> mapIcons = new EnumMap<>(GameConst.CardUnderType.class);
    /**
     * A type has an entry only while its count is at least one.
     */
    private final Map<GameConst.CardUnderType, Integer> mapCounts = new EnumMap<>(GameConst.CardUnderType.class);

    public FieldZoneUnderCardsIndicators() {
        setMouseTransparent(true);
    }

    public void addUnderType(GameConst.CardUnderType underType) {
        // A null type or NONE adds nothing and shows no icon.
        if (underType == null || underType == GameConst.CardUnderType.NONE) return;
        mapCounts.merge(underType, 1, Integer::sum);
        update(underType);
    }

    public void removeUnderType(GameConst.CardUnderType underType) {
        // Removing a type that has no count is ignored, so counts never go below zero.
        if (underType == null || !mapCounts.containsKey(underType)) return;
        // When the count reaches zero the entry is removed, so update finds null and drops the
        // icon.
        if (mapCounts.merge(underType, -1, Integer::sum) <= 0) mapCounts.remove(underType);
        update(underType);
    }

    public void clearAll() {
        mapCounts.clear();
        mapIcons.clear();
        getChildren().clear();
    }

    public int getCount(GameConst.CardUnderType underType) {
        return mapCounts.getOrDefault(underType, 0);
    }

    private void update(GameConst.CardUnderType underType) {
        Integer count = mapCounts.get(underType);
        Plane icon = mapIcons.get(underType);
        if (count == null) {
            if (icon != null) getChildren().remove(mapIcons.remove(underType));
        } else {
            if (icon == null) {
                // The texture path uses the lower-case enum name, one image per under type.
                icon = new Plane(SIZE, ImageCache.INSTANCE.getImage(ImageCache.getGFXTexturePath("zones/under/" + underType.name().toLowerCase())));
                FieldZoneNumbers numbers = new FieldZoneNumbers(FieldZoneNumbers.NumberTexture.OUTLINE);
                numbers.setScale(0.4);
                numbers.setTranslate(SIZE * 0.6, 0, -1);
                // The count label is added as the icon's last child, which update relies on when
                // it refreshes the number.
                icon.getChildren().add(numbers);
                mapIcons.put(underType, icon);
                getChildren().add(icon);
            }
            ((FieldZoneNumbers) icon.getChildren().getLast()).setValue(count);
        }
        int i = 0;
        // EnumMap iterates in enum order, so the icons stack by type order, each 54 units from the
        // previous one: 0, -54, -108.
        for (Plane plane : mapIcons.values()) plane.setTransY(-(SIZE + 6) * i++);
    }
}
