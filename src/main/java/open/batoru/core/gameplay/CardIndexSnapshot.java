package open.batoru.core.gameplay;

import open.batoru.core.Game;
import open.batoru.data.Card;
import open.batoru.data.ModifiableInteger;
import open.batoru.data.ValueByReference;
import open.batoru.data.ability.cost.AbilityCost;

/**
 * The state of a card at one moment (when an action took it, when an event happened), kept after the card changed:
 * where it was, who owned it, what it was and its level then.
 */
public class CardIndexSnapshot implements AbilityCost.Payable
{
    private final CardIndex sourceCardIndex;
    private final int instanceId;
    private final Card cardReference;
    private final Game.GamePlayerRole owner;
    private final GameConst.CardLocation location;
    private final ModifiableInteger level;

    public CardIndexSnapshot(CardIndex cardIndex)
    {
        sourceCardIndex = cardIndex;
        cardReference = cardIndex.getCardReference();
        owner = cardIndex.getCurrentOwnerSafe();
        location = cardIndex.getLocation();
        Card.IndexedInstance instance = cardIndex.getIndexedInstance();
        instanceId = instance != null ? instance.getInstanceId() : 0;
        level = new ModifiableInteger(instance != null ? instance.getLevel().getValue() : 0);
        if (instance != null)
        {
            ModifiableInteger levelSource = instance.getLevel();
            for (int i = 0; i < levelSource.getDataByReferenceValues().size(); i++)
            {
                ValueByReference<Integer> value = levelSource.getDataByReferenceValues().get(i);
                level.addValueByReference(value, levelSource.getValueByReferenceSourceAbilityRef(i));
            }
        }
    }

    /**
     * @return The card itself, as it is now
     */
    public CardIndex getSourceCardIndex()
    {
        return sourceCardIndex;
    }

    /**
     * @return The id of the card's instance then (a card gets a new instance each time it changes zones), or 0
     */
    public int getInstanceId()
    {
        return instanceId;
    }

    public Card getCardReference()
    {
        return cardReference;
    }

    public Game.GamePlayerRole getOwner()
    {
        return owner;
    }

    public GameConst.CardLocation getLocation()
    {
        return location;
    }

    /**
     * @return The card's level then, with the values it was treated as by reference
     */
    public ModifiableInteger getLevel()
    {
        return level;
    }
}
