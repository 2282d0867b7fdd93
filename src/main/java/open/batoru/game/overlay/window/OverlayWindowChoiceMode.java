/*
 * Shows a choice window that splits an ability's description into one selectable row per mode and
 * reports the chosen modes as a bit mask. The constructor cuts the description into mode segments
 * and hands each to addMode, which builds the row and its handlers. Row clicks and repeat
 * checkboxes change pickedModes, pickedCount and the optional repeat tracker, and each change ends
 * in updatePickedCount. That method refreshes the confirm button, the extra-cost display and the
 * counter text. forceFakeChoice sets the result without user input, and dispose tears the rows
 * down.
 */
package open.batoru.game.overlay.window;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;

import open.batoru.ImageCache;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.ModalAbility;
import open.batoru.data.ability.ModalChoiceRepeatTracker;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.EnerCost;
import open.batoru.data.ability.modifiers.CostModifier;
import open.batoru.game.overlay.OverlayConst;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

public class OverlayWindowChoiceMode extends OverlayWindow {
    private final int minPicks;
    private final int maxPicks;
    /**
     * Bit i set means mode i is shown dimmed with no handlers; mode ids serve as bit positions
     * here and in pickedModes.
     */
    private final int bitsDisabled;
    private int pickedModes;
    /**
     * Counts each picked mode once plus each repeat checkbox checked beyond the first, and is
     * compared against minPicks and maxPicks. For example, mode 0 picked with two extra repeats
     * and mode 2 picked gives 4.
     */
    private int pickedCount;
    
    /**
     * When set, each enabled row gets maxPicks checkboxes, and the tracker receives only the extra
     * repeats, never the pick itself.
     */
    private final ModalChoiceRepeatTracker repeatChoiceTracker; // may be null
    
    private final AbilityCostList sourceCostList;
    /**
     * Set only for modal abilities with a mode choice cost modifier; the three UI fields below
     * stay null otherwise, so updatePickedCount checks this before touching them.
     */
    private ModalAbility sourceModalAbility;
    private String costStringInitialCost;
    private HBox contentAdditionalCost;
    private Text textAdditionalCostInfo;
    private HBox containerAdditionalCostIcons;
    
    public OverlayWindowChoiceMode(int minPicks, int maxPicks, Ability ability, int bitsDisabled, ModalChoiceRepeatTracker repeatChoiceTracker, AbilityCostList sourceCostList) {
        // The counter text is omitted only for a single forced pick. For example, min 2 and max 3
        // shows "0 / 3", and min 0 and max 1 shows "0 / 1".
        super(LanguageParser.getString("UI_GAME_WINDOW_MODE_TITLE"), minPicks <= 1 && maxPicks <= minPicks ? null : "0 / " + maxPicks);
        this.minPicks = minPicks;
        this.maxPicks = maxPicks;
        this.bitsDisabled = bitsDisabled;
        this.repeatChoiceTracker = repeatChoiceTracker;
        this.sourceCostList = sourceCostList;
        
        // Break ability description into mode entries at each $$ that starts a line (or follows @)
        String description = ability.getCachedAbilityDescription();
        // Each segment keeps its own "$$" prefix. For example, "Choose one.\n$$A\n$$B" yields mode
        // 0 "$$A\n" and mode 1 "$$B".
        StringBuilder descriptionMode = new StringBuilder();
        int currentMode = -1;
        for(int i=0; i < description.length(); i++) {
            // A char of 0 stands for "before the start", so a marker at index 0 also counts.
            char c0 = i > 0 ? description.charAt(i-1) : 0;
            char c1 = description.charAt(i);
            char c2 = (i != description.length()-1) ? description.charAt(i+1) : 0;
            if ((c0 == '\n' || c0 == '@' || c0 == 0) && c1 == '$' && c2 == '$') {
                // The first marker finds the builder empty, so no empty mode is emitted before
                // mode 0.
                if (!descriptionMode.isEmpty()) {
                    // A new mode found
                    addMode(currentMode, descriptionMode.toString());
                    descriptionMode = new StringBuilder();
                }
                currentMode++;
            }
            
            // Text before the first marker, such as a heading, is dropped.
            if (currentMode != -1)
                descriptionMode.append(c1);
        }
        
        // The last segment has no following marker, so it is flushed here.
        if (!descriptionMode.isEmpty())
            addMode(currentMode, descriptionMode.toString());
        
        
        // Modal abilities with a mode choice cost modifier show the additional cost for the picked modes
        if (ability instanceof ModalAbility modalAbility && modalAbility.hasModeChoiceCostModifier()) {
            sourceModalAbility = modalAbility;
            contentAdditionalCost = new HBox();
            contentAdditionalCost.setAlignment(Pos.CENTER_LEFT);
            contentAdditionalCost.setSpacing(5);
            contentAdditionalCost.setPadding(new Insets(0, 0, 0, 20));
            // Requires the first entry of sourceCostList to be an EnerCost; otherwise the cast
            // throws.
            costStringInitialCost = ((EnerCost)sourceCostList.getDataArray().getFirst()).getCostString().getValue();
            textAdditionalCostInfo = OverlayWindow.createText(Color.WHITE, 12, LanguageParser.getString("CARD_INFO_COST") + ":");
            containerAdditionalCostIcons = new HBox();
            containerAdditionalCostIcons.setSpacing(2);
            contentAdditionalCost.getChildren().addAll(textAdditionalCostInfo, containerAdditionalCostIcons);
            contentAdditionalCost.setVisible(false); // cost string set later
            getContentNode().getChildren().add(contentAdditionalCost);
        }
        
        
        // Confirm button skips if no modes are required, else it's disabled until enough modes are chosen
        getConfirmButton().setText(minPicks > 0 ? OverlayConst.BUTTON_TEXT_CONFIRM : OverlayConst.BUTTON_TEXT_SKIP);
        // pickedCount starts at 0, which is below any positive minimum.
        if (minPicks > 0)
            getConfirmButton().setDisable(true);
        
        // For 1 mode only, don't show button
        if (minPicks == 1 && maxPicks == 1) {
            // With exactly one pick required there is no visible button; updatePickedCount fires
            // it as soon as a row is picked.
            hideConfirmButton();
        }
    }
    
    /**
     * Builds one row for modeId: a description view, plus click, hover and optional repeat
     * checkboxes when the mode is not disabled. It registers a dispose callback that drops those
     * handlers.
     */
    private void addMode(int modeId, String stringAbilityMode) {
        HBox container = new HBox();
        container.setAlignment(Pos.CENTER);
        container.setSpacing(10);
        WebView descriptionWebView;
        descriptionWebView = new WebView();
        descriptionWebView.setContextMenuEnabled(false);
        descriptionWebView.getEngine().setJavaScriptEnabled(false);
        descriptionWebView.setMaxSize(300, 80);
        descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(stringAbilityMode));
        container.getChildren().add(descriptionWebView);
        List<CheckBox> repeatCheckboxes;
        
        if ((bitsDisabled & 1<<modeId) == 0) {
            // Color on mouse hover
            container.setOnMouseEntered((MouseEvent e) -> {
                // Hover colouring skips picked rows so it does not replace their picked
                // background.
                if (!isLocked() && (pickedModes & 1<<modeId) == 0)
                    container.setBackground(UIConst.Style.BACKGROUND_HOVER);
            });

            container.setOnMouseExited((MouseEvent e) -> {
                if (!isLocked() && (pickedModes & 1<<modeId) == 0)
                    container.setBackground(UIConst.Style.BACKGROUND_TRANSPARENT);
            });

            // Checkboxes setup for repeatable modes
            if (repeatChoiceTracker != null) {
                repeatCheckboxes = new ArrayList<> ();
                HBox containerRepeat = new HBox();
                containerRepeat.setAlignment(Pos.CENTER);
                containerRepeat.setSpacing(5);
                // Index 0 marks the pick itself and is never enabled; indexes 1 and up are extra
                // repeats, enabled only while the mode is picked.
                for(int i=0; i < maxPicks; i++) {
                    CheckBox checkBox = new CheckBox();
                    checkBox.setDisable(true);
                    repeatCheckboxes.add(checkBox);
                    final int refI = i;
                    checkBox.setOnAction((ActionEvent e) -> {
                        if (checkBox.isSelected()) {
                            // Check done, ensure all previous are checked
                            pickedCount++;
                            repeatChoiceTracker.incrementChoiceRepeats(modeId, 1);
                            // The loop stops at index 1 because box 0 belongs to the row click,
                            // and at the first selected box because all boxes below it are already
                            // selected.
                            for(int ii=refI-1; ii >= 1; ii--) {
                                if (repeatCheckboxes.get(ii).isSelected()) break;
                                repeatCheckboxes.get(ii).setSelected(true);
                                pickedCount++;
                                repeatChoiceTracker.incrementChoiceRepeats(modeId, 1);
                            }
                        }
                        else {
                            // Uncheck done, ensure all following are unchecked
                            pickedCount--;
                            repeatChoiceTracker.incrementChoiceRepeats(modeId, -1);
                            for(int ii=refI+1; ii < repeatCheckboxes.size(); ii++) {
                                if (!repeatCheckboxes.get(ii).isSelected()) break;
                                repeatCheckboxes.get(ii).setSelected(false);
                                pickedCount--;
                                repeatChoiceTracker.incrementChoiceRepeats(modeId, -1);
                            }
                        }
                        updatePickedCount();
                    });
                    containerRepeat.getChildren().add(checkBox);
                }
                container.getChildren().add(containerRepeat);
            }
            else repeatCheckboxes = null;


            container.setOnMouseClicked(e -> {
                if (isLocked()) return;
                // Handle selection/deselection
                if ((pickedModes & 1<<modeId) == 0) {
                    // Picked
                    pickedModes |= (1<<modeId);
                    // Picking adds one to pickedCount but nothing to the tracker; box 0 is ticked
                    // without firing its action.
                    pickedCount++;
                    container.setBackground(UIConst.Style.BACKGROUND_MID); // override
                    // Prime first checkbox and enable others
                    if (repeatCheckboxes != null) {
                        repeatCheckboxes.getFirst().setSelected(true);
                        for(int i=1; i < repeatCheckboxes.size(); i++)
                            repeatCheckboxes.get(i).setDisable(false);
                    }
                }
                else {
                    // Remove
                    pickedModes &= ~(1<<modeId);
                    // Deselecting takes one off for the pick. The loop then takes one more off
                    // pickedCount and the tracker for each selected box past index 0, and clears
                    // and disables every box.
                    pickedCount--;
                    container.setBackground(UIConst.Style.BACKGROUND_HOVER); // override
                    // disable checkboxes
                    if (repeatCheckboxes != null) {
                        for(int i=0; i < repeatCheckboxes.size(); i++) {
                            repeatCheckboxes.get(i).setDisable(true);
                            if (i > 0 && repeatCheckboxes.get(i).isSelected()) {
                                pickedCount--;
                                repeatChoiceTracker.incrementChoiceRepeats(modeId, -1);
                            }
                            repeatCheckboxes.get(i).setSelected(false);
                        }
                    }
                }
                // Runs after both picking and deselecting, so a single-pick window also
                // re-evaluates when a row is unpicked.
                updatePickedCount();
            });
        }
        else {
            // Unavailable
            container.setOpacity(0.75);
            repeatCheckboxes = null;
        }
        
        UtilDispose.TEMP.setOnDisposed(container, () -> {
            container.setOnMouseEntered(null);
            container.setOnMouseExited(null);
            container.setOnMouseClicked(null);
            if (repeatCheckboxes != null) {
                for(CheckBox checkBox : repeatCheckboxes)
                    checkBox.setOnAction(null);
            }
        });
        
        getContentNode().getChildren().add(container);
    }
    
    /**
     * Bit mask of picked modes; repeat counts are kept only in the tracker.
     */
    public int getPickedModes() { return pickedModes; }
    
    /**
     * Re-derives the confirm state from pickedCount and, for cost-modified modal abilities,
     * redraws the cost icons and checks payability. It then auto-confirms single picks or updates
     * the counter.
     */
    private void updatePickedCount() {
        // Update status on the confirm button
        if (minPicks == 0)
            getConfirmButton().setText(pickedCount > 0 ? OverlayConst.BUTTON_TEXT_CONFIRM : OverlayConst.BUTTON_TEXT_SKIP);
        
        // Check modal choice for additional cost
        boolean isConfirmDisabled = (minPicks > 0 && pickedCount < minPicks) || (pickedCount > maxPicks);
        if (sourceModalAbility != null) {
            containerAdditionalCostIcons.getChildren().clear();
            // The cost is re-queried for the current count on every update; a null modifier hides
            // the whole cost row.
            CostModifier costModifier = sourceModalAbility.updateModeChoiceCost(pickedCount);
            if (costModifier != null) {
                contentAdditionalCost.setVisible(true);
                AbilityCost costSample = costModifier.getCostSample(null);
                if (costSample instanceof EnerCost enerCost) {
                    // Base cost icons are drawn plain, followed by the added cost icons on a red
                    // background.
                    if (costStringInitialCost != null) {
                        // Initial cost
                        for(char c : costStringInitialCost.toCharArray()) {
                            ImageView icon = new ImageView(ImageCache.INSTANCE.getImageIcon(ImageCache.getColorIconPath(CardConst.CardColor.getColorByShortLabel(c))));
                            containerAdditionalCostIcons.getChildren().add(icon);
                        }
                    }
                    
                    String costString = enerCost.getCostString().getValue();
                    for(char c : costString.toCharArray()) {
                        StackPane containerIcon = new StackPane();
                        containerIcon.setBackground(UIConst.Style.BACKGROUND_RED_DEEP);
                        ImageView icon = new ImageView(ImageCache.INSTANCE.getImageIcon(ImageCache.getColorIconPath(CardConst.CardColor.getColorByShortLabel(c))));
                        containerIcon.getChildren().add(icon);
                        containerAdditionalCostIcons.getChildren().add(containerIcon);
                    }
                    
                    // Payability is checked only when the count is already valid; a failed check
                    // both colours the label red and keeps the button disabled.
                    if (!isConfirmDisabled) {
                        boolean canBePaid = sourceCostList.canBePaid();
                        textAdditionalCostInfo.setFill(canBePaid ? Color.KHAKI : Color.RED);
                        isConfirmDisabled = !canBePaid;
                    }
                }
            }
            else contentAdditionalCost.setVisible(false);
        }
        
        getConfirmButton().setDisable(isConfirmDisabled);
        
        // If only 1 mode needed, auto-confirm (unless trying to deselect, or unable to pick mode)
        if (minPicks == 1 && maxPicks == 1)
            getConfirmButton().fire();
        
        // Update overlay window text for modal info
        else if (minPicks > 1 || maxPicks > minPicks)
            updateDescriptionText(pickedCount + " / " + maxPicks);
    }
    
    @Override
    public void forceFakeChoice(List<String> choices) {
        // The first entry is the mask and is followed by (modeId, repeats) pairs. For example,
        // ["5", "0", "2"] picks modes 0 and 2 and adds 2 repeats to mode 0.
        pickedModes = Integer.parseInt(choices.getFirst());
        if (repeatChoiceTracker != null && choices.size() >= 3) {
            // NOTE: start I=1 because first is pickedModes, followed by (modeId, repeats) pairs
            for(int i=1; i < choices.size(); i+=2) {
                int modeId = Integer.parseInt(choices.get(i));
                int repeats = Integer.parseInt(choices.get(i+1));
                repeatChoiceTracker.incrementChoiceRepeats(modeId, repeats);
            }
        }
        // pickedCount is not updated here, so the button is enabled directly before the superclass
        // handles confirmation.
        getConfirmButton().setDisable(false);
        super.forceFakeChoice(choices);
    }
    
    @Override
    public void dispose() {
        super.dispose();
        
        // Dispose all child nodes, including the WebViews
        UtilDispose.TEMP.attachChildDisposeListener(getContentNode());
        getContentNode().getChildren().clear();
        UtilDispose.TEMP.detachChildDisposeListener(getContentNode());
    }
}
