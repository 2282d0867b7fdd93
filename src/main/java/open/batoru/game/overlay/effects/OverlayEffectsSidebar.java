/*
 * Shows pending ability effects as a narrow vertical sidebar with two animated lists, a top one
 * and a bottom one, split by a downward-arrow marker. Each entry is keyed by its source Ability:
 * add places it in the list chosen by the entry's own group, and every later update finds it by
 * identity in the top list when the ability's owner is the turn player, otherwise in the bottom
 * list. The sidebar is hidden while both lists are empty and is shown when an effect is added.
 * reorderEffects rearranges one list from per-index offsets and animates the move.
 */
package open.batoru.game.overlay.effects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import open.batoru.Log;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.EffectBucket;
import open.batoru.data.DataTable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.ModalChoiceRepeatTracker;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UtilDispose;

public class OverlayEffectsSidebar extends VBox implements Disposable {

    private final AnimVBox containerEffectsTop;
    private final AnimVBox containerEffectsBottom;
    private final StackPane nodeSeparator;

    public OverlayEffectsSidebar() {
        this.containerEffectsTop = new AnimVBox();
        this.containerEffectsBottom = new AnimVBox();
        this.nodeSeparator = new StackPane();
        this.setSpacing(10);
        this.setMaxWidth(24);

        // Transparent parts of the sidebar do not catch mouse clicks, so the board underneath
        // stays clickable.
        this.setPickOnBounds(false);

        nodeSeparator.setLayoutX(7);
        nodeSeparator.setMaxWidth(24);
        nodeSeparator.setMaxHeight(14.5);
        Text separator = new Text("\u25bc");
        separator.setFill(Color.KHAKI);
        separator.setFont(Font.font(LanguageParser.getString("UI_FONT"), 16));
        nodeSeparator.getChildren().add(separator);

        this.getChildren().addAll(containerEffectsTop, nodeSeparator, containerEffectsBottom);

        // The sidebar stays hidden until the first addEffect call.
        this.setVisible(false);

        UtilDispose.TEMP.attachChildDisposeListener(containerEffectsTop);
        UtilDispose.TEMP.attachChildDisposeListener(containerEffectsBottom);
    }

    private AnimVBox getContainerByGroup(OverlayEffectsSidebarEntry entry) {
        return entry.isInTopGroup() ? containerEffectsTop : containerEffectsBottom;
    }

    private void removeFromEffectsContainer(OverlayEffectsSidebarEntry entry) {
        entry.hideEffectBalloon();
        getContainerByGroup(entry).remove(entry);
    }

    /**
     * The list is chosen by comparing the owner with the current turn player, so a lookup finds an
     * entry only if it was added to that same list; a miss leaves every caller that uses ifPresent
     * doing nothing.
     */
    private Optional<OverlayEffectsSidebarEntry> getEffectEntryBySource(Ability sourceAbility) {
        if(sourceAbility.getAbilityOwner() == Game.getCurrentGame().getGameRules().getTurnPlayer()) {
            return containerEffectsTop.getChildren().stream().map(OverlayEffectsSidebarEntry.class::cast).filter(e -> e.getSourceAbility() == sourceAbility).findFirst();
        }
        else {
            return containerEffectsBottom.getChildren().stream().map(OverlayEffectsSidebarEntry.class::cast).filter(e -> e.getSourceAbility() == sourceAbility).findFirst();
        }
    }

    public void addEffect(Ability ability) {
        // Passes -1 as the offset to the container's add.
        addEffect(ability, -1);
    }

    public void addEffect(Ability ability, int offset) {

        OverlayEffectsSidebarEntry entry = new OverlayEffectsSidebarEntry(ability);
        getContainerByGroup(entry).add(offset, entry);

        this.setVisible(true);
    }

    public void confirmNonMandatoryEffect(Ability ability) {
        // Restoring opacity to 1 marks the optional effect as confirmed.
        getEffectEntryBySource(ability).ifPresent((entry) -> entry.setOpacity(1d));
    }

    public void removeEffect(Ability ability) {
        getEffectEntryBySource(ability).ifPresent((entry) -> {
            removeFromEffectsContainer(entry);

            // The sidebar is hidden only after the last entry in both lists is gone.
            if(containerEffectsTop.getChildren().isEmpty() && containerEffectsBottom.getChildren().isEmpty()) {
                this.setVisible(false);
            }
        });
    }

    public void setEffectAsWaitingCutInResponse(Ability ability, boolean set) {
        getEffectEntryBySource(ability).ifPresent((entry) -> entry.setAsWaitingCutInResponse(set));
    }

    public void reorderEffects(EffectBucket sourceBucket, DataTable<Integer> dataSortedOrderDiffs) {

        // The list is chosen by identity: only the turn player's bucket maps to the top list.
        boolean isTop = Game.getCurrentGame().getGameRules().getEffectProcessor().getTurnPlayerBucket() == sourceBucket;

        AnimVBox container = isTop ? containerEffectsTop : containerEffectsBottom;

        // The order data must match the side bar entries before reordering
        if(dataSortedOrderDiffs.size() - 1 != container.getChildren().size()) {
            Log.printMessage(true, "Warning: Effect order list differs from side bar list. (" + dataSortedOrderDiffs.size() + " != "+ container.getChildren().size() +")");
            return;
        }

        // Balloons are closed first so none stays attached to an entry while it moves.
        for(Node node : container.getChildren()) {
            ((OverlayEffectsSidebarEntry) node).hideEffectBalloon();
        }

        // each entry is moved by the relative offset stored for its current index
        List<OverlayEffectsSidebarEntry> newOrder = new ArrayList<>(Collections.nCopies(container.getChildren().size(), null));

        for(int i = 0; i < container.getChildren().size(); i++) {
            int diff = (int) dataSortedOrderDiffs.get(i);
            // For example, with three entries and offsets [2, 0, -2], entry 0 moves to 2, entry 1
            // stays at 1 and entry 2 moves to 0.
            int newIndex = i + diff;
            newOrder.set(newIndex, (OverlayEffectsSidebarEntry) container.getChildren().get(i));
        }

        container.animateReorder(newOrder, 100d);
    }

    public void setEffectChosenModes(Ability ability, int bitsModes, ModalChoiceRepeatTracker choiceRepeatTracker) {
        getEffectEntryBySource(ability).ifPresent((entry) -> entry.setChosenModes(bitsModes, choiceRepeatTracker));
    }

    public void setEffectChosenOption(Ability ability, String option) {
        getEffectEntryBySource(ability).ifPresent((entry) -> entry.setChosenOption(option));
    }

    public void setEffectChosenTarget(Ability ability, Game.GamePlayerRole sourceTargetRole, CardIndex target) {
        getEffectEntryBySource(ability).ifPresent((entry) -> entry.setChosenTarget(sourceTargetRole, target));
    }

    public final void clearAll() {
        this.setVisible(false);
        containerEffectsTop.getChildren().clear();
        containerEffectsBottom.getChildren().clear();
        // Unlike dispose, clearing also hides the sidebar and resets the separator's vertical
        // position.
        nodeSeparator.setLayoutY(0);
    }

    @Override
    public void dispose() {
        containerEffectsTop.getChildren().clear();
        containerEffectsBottom.getChildren().clear();
    }

}
