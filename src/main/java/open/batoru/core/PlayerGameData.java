package open.batoru.core;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import open.batoru.data.ability.Ability;
import open.batoru.game._3d.Card3D;

/**
 * What a game keeps for one player: the abilities attached to the player (barriers, tokens...), coins, collabo livers, bonds,
 * their choice to reorder effects at once, and, for this client's player, the cards whose private image must be
 * cleared.
 */
public class PlayerGameData implements Disposable
{
    private final List<Ability> playerAbilities = new ArrayList<>();
    private final Set<Card3D> privateCardsToClear = new HashSet<>();
    private final List<String> studentBonds = new ArrayList<>();
    private boolean shouldReorderEffectsAtOnce;
    private int coins;
    private int collaboLivers;

    public void addPlayerAbility(Ability ability)
    {
        if (ability != null && !playerAbilities.contains(ability))
            playerAbilities.add(ability);
    }

    /**
     * Removes an ability from the player; it is disabled first.
     */
    public void removePlayerAbility(Ability ability)
    {
        if (playerAbilities.remove(ability))
            ability.disable();
    }

    public List<Ability> getPlayerAbilities()
    {
        return playerAbilities;
    }

    public int getCoins()
    {
        return coins;
    }

    /**
     * Gives (or takes, when negative) coins to the player; they never go below 0.
     */
    public void addCoins(int count)
    {
        coins = Math.max(0, coins + count);
    }

    /**
     * @return How many collabo livers the player invited
     */
    public int getCollaboLivers()
    {
        return collaboLivers;
    }

    /**
     * Invites collabo livers (or sends some back, when negative); never below 0.
     */
    public void addCollaboLivers(int count)
    {
        collaboLivers = Math.max(0, collaboLivers + count);
    }

    /**
     * Adds a bond with a card (by its image set).
     */
    public void addStudentBond(String imageSet)
    {
        if (imageSet != null && !studentBonds.contains(imageSet))
            studentBonds.add(imageSet);
    }

    public boolean hasStudentBond(String imageSet)
    {
        return studentBonds.contains(imageSet);
    }

    public void setShouldReorderEffectsAtOnce(boolean set)
    {
        shouldReorderEffectsAtOnce = set;
    }

    /**
     * Marks a card whose image, seen privately, must be removed once it is hidden again.
     */
    public void addPrivateCardImageSetToClear(Card3D card3D)
    {
        privateCardsToClear.add(card3D);
    }

    public void removePrivateCardImageSetToClear(Card3D card3D)
    {
        privateCardsToClear.remove(card3D);
    }

    public boolean shouldClearPrivateCardImageSet(Card3D card3D)
    {
        return privateCardsToClear.contains(card3D);
    }

    @Override
    public void dispose()
    {
        playerAbilities.clear();
        privateCardsToClear.clear();
        studentBonds.clear();
    }
}
