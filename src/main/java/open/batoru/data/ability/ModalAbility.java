/*
 * Models an ability whose player picks some of its modes. The minimum and maximum pick counts are
 * ModifiableInteger values so other effects can alter them, and resetFlags returns both to their
 * base values. A mode-choice cost handler can change the costs as picks are made.
 * updateModeChoiceCost undoes the previous modifier before applying the one for the new pick
 * count, and onAbilityEnd undoes the last one. An optional repeat tracker controls how repeated
 * choices of a mode run their action.
 */
package open.batoru.data.ability;

import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ability.modifiers.CostModifier;

public class ModalAbility extends Ability
{
	private ModifiableInteger minPicks;
	private ModifiableInteger maxPicks;
	private ModalChoiceRepeatTracker repeatChoiceTracker;
	private int chosenModes;
	private Runnable handlerOnModesChosenPre;
	private ModeChoiceCostModifierHandler handlerModeChoiceCostModifier;
	private CostModifier lastCostModifier;	
	
	public void setModeChoice(int minPicks)
	{
		// A single argument fixes the pick count, for example 2 means exactly two modes.
		setModeChoice(minPicks, minPicks);
	}
	
	/**
	 * The first call creates both values; later calls only change the base value, so objects
	 * already returned by the getters stay current.
	 */
	public void setModeChoice(int minPicks, int maxPicks)
	{
		if(this.minPicks == null) this.minPicks = new ModifiableInteger(minPicks);
		else this.minPicks.setBaseValue(minPicks);
		
		if(this.maxPicks == null) this.maxPicks = new ModifiableInteger(maxPicks);
		else this.maxPicks.setBaseValue(maxPicks);
	}
	
	public void setModeChoiceAllowRepeat(boolean set)
	{
		// Turning repeats off discards the tracker and any recorded choices, and
		// callRepeatedChoice then runs actions directly.
		repeatChoiceTracker = set ? new ModalChoiceRepeatTracker(this) : null;
	}
	public ModalChoiceRepeatTracker getModalChoiceRepeatTracker()
	{
		return repeatChoiceTracker;
	}
	
	public void setOnModesChosenPre(Runnable handleOnModesChosenPre)
	{
		this.handlerOnModesChosenPre = handleOnModesChosenPre;
	}
	/**
	 * The custom handler runs first, then recorded repeat choices are cleared for the new round of
	 * picks.
	 */
	public void callOnModesChosenPre()
	{
		if(handlerOnModesChosenPre != null) handlerOnModesChosenPre.run();
		if(repeatChoiceTracker != null) repeatChoiceTracker.resetChoices();
	}
	
	public void setModeChoiceCostModifier(ModeChoiceCostModifierHandler handlerCostModifier)
	{
		handlerModeChoiceCostModifier = handlerCostModifier;
	}
	
	/**
	 * Returns null and leaves the costs alone when no handler is set. Otherwise the earlier
	 * modifier is restored before a new one is applied, so going from 1 to 2 picks replaces the
	 * cost for 1 rather than stacking on it.
	 */
	public CostModifier updateModeChoiceCost(int pickedCount)
	{
		if(handlerModeChoiceCostModifier == null) return null;
		if(lastCostModifier != null) lastCostModifier.restore(getCostLists());
		
		// Registers this ability and its source card as TargetFilter's default sources before the
		// handler builds its modifier.
		TargetFilter.setDefaultSources(getSourceCardIndex(), this);
		lastCostModifier = handlerModeChoiceCostModifier.getCostModifier(pickedCount);
		
		if(lastCostModifier != null)
			lastCostModifier.modify(getCostLists(), getSourceCardIndex(), this);

		return lastCostModifier;
	}
	
	public boolean hasModeChoiceCostModifier()
	{
		return handlerModeChoiceCostModifier != null;
	}
	
	@Override
	public void onAbilityEnd()
	{
		// Restores the costs changed by mode choice before the base class finishes the ability.
		if(lastCostModifier != null) lastCostModifier.restore(getCostLists());
		
		super.onAbilityEnd();
	}
	
	/**
	 * A mode value of zero or less, or having no tracker, runs the action once directly.
	 */
	public void callRepeatedChoice(int bitsChosenMode, Runnable repeatableAction)
	{
		if(bitsChosenMode > 0 && repeatChoiceTracker != null)
			repeatChoiceTracker.callRepeatedChoice(bitsChosenMode, repeatableAction);
		else repeatableAction.run();
	}
	
	@Override
	public void resetFlags()
	{
		super.resetFlags();
		if(minPicks != null) minPicks.resetValue();
		if(maxPicks != null) maxPicks.resetValue();
	}
	
	// Queried
	
	public ModifiableInteger getModeChoiceMinPicks()
	{
		return minPicks;
	}
	public ModifiableInteger getModeChoiceMaxPicks()
	{
		return maxPicks;
	}
	
	public void setChosenModes(int modes)
	{
		chosenModes = modes;
	}
	public int getChosenModes()
	{
		return chosenModes;
	}

	
	// Object
	
	@Override
	public void dispose()
	{
		minPicks = null;
		maxPicks = null;
		repeatChoiceTracker = null;
		handlerOnModesChosenPre = null;
		handlerModeChoiceCostModifier = null;
		lastCostModifier = null;
		
		super.dispose();
	}
	
	// Mode choice cost callback
	
	@FunctionalInterface
	public static interface ModeChoiceCostModifierHandler
	{
		/**
		 * Returning null means the pick count leaves the costs unchanged.
		 */
		public CostModifier getCostModifier(int pickedCount);
	}
}
