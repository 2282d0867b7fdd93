/*
 * Constant modifier that copies abilities from a card picked by a target filter onto the modified
 * card, and keeps the copies so they can be removed later. internalEnable reads the filter data
 * once and copies each ability the handler accepts. internalDisable removes the copies, logs each
 * loss on the FX thread and schedules a post-processing job that clears the card's abilities.
 * shouldForceUpdate uses lastSize to request an update when the filter first yields data.
 */
package open.batoru.data.ability.modifiers;

import java.util.ArrayList;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.DataTable;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityFunctionalConditionalHandler;
import open.batoru.data.ability.events.EventAbilityGain;
import open.batoru.game.overlay.log.events.LogEventAbility;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

public class AbilityCopyModifier extends ConstantModifier {
    private TargetFilter filter;
    private AbilityFunctionalConditionalHandler handler;
    private DataTable<CardIndex> cachedData;

    private int lastSize;

    private final ArrayList<Ability> copiedAbilities;

    public AbilityCopyModifier(TargetFilter filter, AbilityFunctionalConditionalHandler handler) {
        this.copiedAbilities = new ArrayList<>();
        this.filter = filter;
        this.handler = handler;
    }

    @Override
    public boolean shouldForceUpdate(CardIndex cardIndex) {
        // While lastSize is still 0, this polls the filter: a size change from 0 to 2 stores 2 and
        // forces an update. Once lastSize is nonzero, this always returns false.
        if (this.lastSize == 0) {
            this.lastSize = this.filter.getExportedData().size();
            return this.lastSize != 0;
        }
        return false;
    }

    @Override
    void internalEnable(CardIndex cardIndex) {
        if (cachedData == null) {
            // The filter data is read once and reused by later enables until dispose clears it.
            cachedData = this.filter.getExportedData();
        }

        if (cachedData.isEmpty()) return;

        this.lastSize = cachedData.size();
        // Abilities are copied only from the one card that the table's get() returns.
        CardIndex source = cachedData.get();
        source.getIndexedInstance().getAbilityList()
                .stream()
                .filter(handler::handle)
                .forEach(ability -> {
                    Ability abilityCopy = cardIndex.getIndexedInstance().copyAbility(ability);
                    // copyAbility may return null, and only non-null copies are tracked for later
                    // removal.
                    if (abilityCopy != null) {
                        this.copiedAbilities.add(abilityCopy);
                    }
                });
    }

    @Override
    void internalDisable(CardIndex cardIndex) {
        if (!this.copiedAbilities.isEmpty()) {
            this.copiedAbilities.forEach(abilityCopy -> {
                cardIndex.getIndexedInstance().removeAbilitySafe(abilityCopy);
                FX.run(() -> {
                    LogEventAbility logEventAbilityLost =
                            new LogEventAbility(new EventAbilityGain(cardIndex, abilityCopy, this.getSourceAbility()), false);
                    UI.getTabGame().getFieldSceneOverlay().getGameLog().addEntry(logEventAbilityLost);
                });
            });

            // Clearing is deferred until after the constant update, and it is skipped if the card
            // no longer has an indexed instance.
            Game.getCurrentGame().getGameRules().getEffectProcessor().addConstantUpdatePostProcessingJob(() -> {
                if (cardIndex.getIndexedInstance() != null) {
                    cardIndex.getIndexedInstance().clearAllAbilitiesSafe();
                }
            });

            // Emptying the list means a repeated disable does not remove or log the same copies
            // again.
            this.copiedAbilities.clear();
        }
    }

    @Override
    public void dispose() {
        this.filter = null;
        this.handler = null;
        this.cachedData = null;
        this.copiedAbilities.clear();

        super.dispose();
    }
}
