package open.batoru.data.ability;

import java.util.Arrays;

import open.batoru.data.ability.modifiers.ConstantModifier;
import open.batoru.game.FieldZoneAttachedAbilitiesIndicator;
import open.batoru.ui.FX;
import open.batoru.ui.UI;

/**
 * Represents an ability which acts as an automatic continuous effect
 * for the source card.
 * The effect of this ability is determined by the
 * relevant {@link ConstantModifier} array created for this ability.
 */
public class ConstantAbility extends Ability implements ConstantEffect
{
    private ConstantModifier[] listModifiers;
    private boolean lastMasterState;
    private int priority;
    private boolean mustUpdateLastEnabledTimestamp = true;

    /**
     * Creates a new constant ability.
     *
     * @param listModifiers the array of modifiers of this ability.
     */
    public ConstantAbility(final ConstantModifier... listModifiers)
    {
        // At least one modifier is required; an empty array throws.
        if (listModifiers.length == 0)
        {
            throw new IllegalArgumentException();
        }

        this.listModifiers = listModifiers;
        for (final ConstantModifier modifier : listModifiers)
        {
            // Priority is the negated sum of the modifier priorities, e.g. modifiers of priority 2
            // and 3 give -5.
            priority -= modifier.getPriority();
        }
    }

    @Override
    public int getPriority()
    {
        return priority;
    }

    @Override
    public void onAbilityInit()
    {
        setModifiersSourceAbility();
        super.onAbilityInit();
    }

    /**
     * Sets the source ability of the modifiers of this ability.
     */
    public void setModifiersSourceAbility()
    {
        for (final ConstantModifier modifier : listModifiers)
        {
            modifier.setSourceAbility(this);
        }
    }

    @Override
    public void update()
    {
        // The timestamp is processed before the state is read, once per enable, at the first
        // update where the ability is activated.
        processLastEnabledTimestamp();
        final boolean masterState = getState();

        for (final ConstantModifier modifier : listModifiers)
        {
            boolean state = masterState && modifier.getCondition().getState(getSourceCardIndex()) != AbilityCondition.ConditionState.BAD;
            boolean lastState = modifier.getLastState(getSourceCardIndex());

            // On a forced update, disable the modifier first so that it is enabled again below.
            if (state && lastState && modifier.shouldForceUpdate(getSourceCardIndex()))
            {
                modifier.disable(getSourceCardIndex());
                lastState = false;
            }

            // If there are no changes, skip state change.
            if (state == lastState)
            {
                continue;
            }

            // Otherwise, apply the new state.
            if (state)
            {
                modifier.enable(getSourceCardIndex());
            }
            else
            {
                modifier.disable(getSourceCardIndex());
            }
        }

        // The attached-ability indicator only changes when the master state flips.
        updatePlayerAttachedState(masterState);
        lastMasterState = masterState;
    }

    private void updatePlayerAttachedState(final boolean masterState)
    {
        if (masterState != lastMasterState && getSourceAttachPlayerRole() != null)
        {
            final int nestedDescriptions = getSourceAttachAbility().getTotalNestedAbilityDescriptions();
            // Skipped when there are no nested descriptions or the offset is -1.
            if (nestedDescriptions > 0 && getNestedDescriptionOffset() != -1)
            {
                // Indicator changes are made on the FX thread.
                FX.run(() ->
                {
                    final FieldZoneAttachedAbilitiesIndicator indicator =
                        UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(getSourceAttachPlayerRole())
                            .getLRIGZone().getZoneAttachedAbilitiesIndicator();

                    if (masterState)
                    {
                        indicator.addAbility(this);
                    }
                    else
                    {
                        indicator.removeAbility(this);
                    }
                });
            }
        }
    }

    /**
     * Processes the ability's last enabled timestamp.
     */
    protected final void processLastEnabledTimestamp()
    {
        if (mustUpdateLastEnabledTimestamp && isActivated())
        {
            updateLastEnabledTimestamp();
            mustUpdateLastEnabledTimestamp = false;
        }
    }

    @Override
    public void enable()
    {
        if (internalEnable())
        {
            mustUpdateLastEnabledTimestamp = true;
            update();
        }
    }

    @Override
    public void disable()
    {
        // Only modifiers that are currently on are disabled, so none is disabled twice.
        Arrays.stream(listModifiers).filter(modifier -> modifier.getLastState(getSourceCardIndex())).forEach(modifier -> modifier.disable(getSourceCardIndex()));

        updatePlayerAttachedState(false);
        lastMasterState = false;
        internalDisable();
    }

    private boolean getState()
    {
        return isActivated() && getConditionState(getSourceCardIndex()) != AbilityCondition.ConditionState.BAD;
    }

    /**
     * Checks if an ability has not been disabled.
     *
     * @return <code>true</code> if the ability has not been disabled,
     * <code>false</code> otherwise.
     */
    protected boolean isEnabled()
    {
        // A disabled ability still counts as enabled while its source instance is in state 2048,
        // unless the attach ability is disabled and shares this ability's source card.
        return !isDisabled() || getSourceCardIndex().getIndexedInstance() != null && getSourceCardIndex().getIndexedInstance().isState(2048) &&
            (getSourceAttachAbility() == null || !getSourceAttachAbility().isDisabled() || getSourceAttachAbility().getSourceCardIndex() != getSourceCardIndex());
    }

    @Override
    public boolean isActivated()
    {
        // Every condition must hold: enabled, not muted, face up, an active bond if bonded, and an
        // active location.
        return isEnabled() && !isMuted() && getSourceCardIndex().isFaceUp() && (!isBonded() || getSourceCardIndex().getIndexedInstance().hasActiveBond()) && isInActiveLocation();
    }

    /**
     * Gets the list of modifiers that compose this instance.
     * @return the list of modifiers that compose this instance.
     */
    protected final ConstantModifier[] getListModifiers()
    {
        return listModifiers;
    }

    @Override
    public void dispose()
    {
        if (listModifiers != null)
        {
            for (final ConstantModifier modifier : listModifiers)
            {
                modifier.dispose();
            }
            listModifiers = null;
        }

        super.dispose();
    }
}
