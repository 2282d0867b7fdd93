/*
 * Collects the optional settings of a damage block and answers queries about them, filling in
 * defaults for anything left unset. Each builder call stores one setting and returns the same
 * object so calls can be chained. An unset source condition blocks every source, an unset expiry
 * condition makes shouldExpire report true, an unset duration falls back to a record ending at
 * turn end, and unset GFX yields null. ofSIGNI and ofLRIG are presets that block only sources of
 * one card type and attach a colored wall effect.
 */
package open.batoru.data.ability;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndexSnapshot;
import open.batoru.core.gameplay.ChronoDuration;
import open.batoru.core.gameplay.ChronoRecordScheduler;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.CardConst;
import open.batoru.game.gfx.GFX;
import open.batoru.game.gfx.GFXZoneWall;

public class DamageBlockParams
{
	private ChronoRecordScheduler.ChronoRecord record;
	private Function<Game.GamePlayerRole, GFXZoneWall> functionGFX;
	private BooleanSupplier conditionExpire;
	private CardSnapshotFunctionalConditionalHandler conditionSource;
	private Runnable handlerOnDamageBlocked;
	
	public DamageBlockParams withDuration(ChronoDuration duration)
	{
		return withDuration(new ChronoRecordScheduler.ChronoRecord(duration));
	}
	
	public DamageBlockParams withDuration(ChronoRecordScheduler.ChronoRecord record)
	{
		this.record = record;
		
		return this;
	}
	
	/**
	 * The counter lives in the lambda, so each shouldExpire call adds one: with instances 2 the
	 * first call sees 1 (false) and the second sees 2 (true). Only the call that brings the count
	 * exactly to instances reports true. This replaces any earlier expireWhen condition, and a
	 * later expireWhen replaces it.
	 */
	public DamageBlockParams withInstances(int instances)
	{
		AtomicInteger count = new AtomicInteger();
		
		return expireWhen(() -> count.incrementAndGet() == instances);
	}
	
	public DamageBlockParams withGFX(String textureName, int[] colorRGB)
	{
		// A new wall on the LIFE_CLOTH location is built on every getGFX call for the role passed
		// in, not once here.
		this.functionGFX = rolePlayer -> new GFXZoneWall(rolePlayer, GameConst.CardLocation.LIFE_CLOTH, textureName, colorRGB);
		
		return this;
	}
	
	public DamageBlockParams expireWhen(BooleanSupplier conditionExpire)
	{
		this.conditionExpire = conditionExpire;
		
		return this;
	}
	
	public DamageBlockParams blockIf(CardSnapshotFunctionalConditionalHandler conditionSource)
	{
		this.conditionSource = conditionSource;
		
		return this;
	}
	
	public DamageBlockParams whenBlocked(Runnable handlerOnDamageBlocked)
	{
		this.handlerOnDamageBlocked = handlerOnDamageBlocked;
		
		return this;
	}
	
	// Queried
	
	public GFX getGFX(Game.GamePlayerRole rolePlayer)
	{
		return functionGFX == null ? null : functionGFX.apply(rolePlayer);
	}
	
	public ChronoRecordScheduler.ChronoRecord getDuration()
	{
		// When no duration was set, each call builds a new turn-end record rather than storing
		// one.
		return record != null ? record : new ChronoRecordScheduler.ChronoRecord(ChronoDuration.turnEnd());
	}
	
	public boolean shouldBlockDamage(CardIndexSnapshot source)
	{
		// With no condition set, every source card is blocked.
		return conditionSource == null || conditionSource.check(source);
	}
	
	public boolean shouldExpire()
	{
		// With no expiry condition set this returns true, so the block is treated as expiring
		// after its first check.
		return conditionExpire == null || conditionExpire.getAsBoolean();
	}
	
	public void callOnDamageBlocked()
	{
		if(handlerOnDamageBlocked != null) handlerOnDamageBlocked.run();
	}
	
	// --
	
	public static DamageBlockParams ofSIGNI()
	{
		// The color arrays are plain RGB triples passed straight to the wall effect.
		return new DamageBlockParams().blockIf(source -> CardConst.CardType.isSIGNI(source.getCardReference().getType())).withGFX("SIGNI", new int[] {50, 205, 100});
	}

	public static DamageBlockParams ofLRIG()
	{
		return new DamageBlockParams().blockIf(source -> CardConst.CardType.isLRIG(source.getCardReference().getType())).withGFX("LRIG", new int[] {100, 205, 100});
	}
}
