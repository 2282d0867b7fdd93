package open.batoru.core.gameplay.control;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import open.batoru.Settings;
import open.batoru.core.Disposable;
import open.batoru.core.Game;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameAction;
import open.batoru.core.gameplay.GameConst;
import open.batoru.core.gameplay.pickers.CardPicker;
import open.batoru.core.gameplay.pickers.Picker;
import open.batoru.core.gameplay.pickers.TargetFilter;
import open.batoru.core.gameplay.rulechecks.RuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.Card;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.ActionAbility;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.SpellAbility;
import open.batoru.game.FieldData;
import open.batoru.game.FieldZone;
import open.batoru.game.PlayerField;
import open.batoru.game.Zone;
import open.batoru.game.ZoneSIGNI;
import open.batoru.game._3d.Card3D;
import open.batoru.game.animations.AnimationBorderIcon;
import open.batoru.game.overlay.window.OverlayWindow;
import open.batoru.game.overlay.window.OverlayWindowChoice;
import open.batoru.game.overlay.window.OverlayWindowEffectActivateAction;
import open.batoru.networking.PacketParser;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;

/**
 * What this client's player does with the mouse during a game:
 * <ul>
 * <li>while an action lets them choose ({@link #setCurrentPicker(Picker)}), clicks on cards and zones pick;</li>
 * <li>at idle time, the phase waits for a player's {@link Move} with a {@link MoveAction}: the player's own client
 * turns clicks into a move (play a card, use an ability, attack, next phase, retire) and sends it
 * ({@code MOVE|orderId|kind|cardId|arg}); the server echoes it to both clients, whose phase then carries it out.</li>
 * </ul>
 * Windows lock the control while they wait for the server ({@link #setLocked(boolean)}).
 */
public class PlayerControl implements Disposable
{
    /**
     * Kinds of moves of a player at idle time.
     */
    public enum MoveKind
    {
        /** Go to the next phase or step */
        NEXT,
        /** End the turn now (once a turn) */
        RETIRE,
        /** Play a card: a SIGNI (arg = ordinal of its SIGNI zone's location), or {@link #PLAY_SPELL}, {@link #PLAY_KEY},
         * {@link #PLAY_ARTS_PIECE} */
        PLAY,
        /** Use an action ability (arg = index of the ability on its card) */
        ABILITY,
        /** Attack with a SIGNI or the LRIG */
        ATTACK,
    }

    /**
     * A move of a player: its kind, the card it concerns (id, 0 for none) and an argument (-1 for none).
     */
    public record Move(MoveKind kind, int cardId, int arg)
    {
        /**
         * @return The card of the move, or null
         */
        public CardIndex getCardIndex()
        {
            return cardId != 0 ? Game.getCurrentGame().getIndexRegistry().getIndex(cardId) : null;
        }
    }

    /**
     * Waits for the move of a player; completes with it on both clients.
     */
    public static class MoveAction extends GameAction<Move>
    {
        private final Game.GamePlayerRole role;
        private final Set<MoveKind> allowedKinds;
        private boolean isSpellCutIn;

        public MoveAction(Game.GamePlayerRole role, MoveKind... allowedKinds)
        {
            this.role = role;
            this.allowedKinds = allowedKinds.length > 0 ? EnumSet.of(allowedKinds[0], allowedKinds) : EnumSet.noneOf(MoveKind.class);
        }

        public Game.GamePlayerRole getRole()
        {
            return role;
        }

        public boolean isAllowed(MoveKind kind)
        {
            return allowedKinds.contains(kind);
        }

        /**
         * Makes this the move of a player responding to a spell: they play a card of their LRIG deck usable at spell
         * cut-in timing, or go on.
         */
        public MoveAction atSpellCutIn()
        {
            isSpellCutIn = true;
            return this;
        }

        @Override
        protected void dispatch()
        {
            Game game = Game.getCurrentGame();
            if (isChoosingPlayer(role) && game.getFakeReceiver() == null)
            {
                game.getPlayerControl().setPendingMove(this);
                return;
            }
            waitForChoice(this, this::receive);
        }

        private void send(Move move)
        {
            sendChoice(this, "MOVE", this::receive, move.kind().name(), String.valueOf(move.cardId()),
                    String.valueOf(move.arg()));
        }

        private void receive(PacketParser packet)
        {
            Move move;
            try
            {
                move = new Move(MoveKind.valueOf(packet.getDataArgument(1)), Integer.parseInt(packet.getDataArgument(2)),
                        Integer.parseInt(packet.getDataArgument(3)));
            }
            catch (RuntimeException ex)
            {
                move = new Move(MoveKind.NEXT, 0, -1);
            }
            Game.getCurrentGame().getPlayerControl().clearPendingMove(this);
            getDataTable().add(move);
            setAsCompleted();
        }
    }

    /** Argument of a PLAY move: a spell of the hand */
    public static final int PLAY_SPELL = -1;
    /** Argument of a PLAY move: a key of the LRIG deck */
    public static final int PLAY_KEY = -2;
    /** Argument of a PLAY move: an ARTS or a piece of the LRIG deck */
    public static final int PLAY_ARTS_PIECE = -3;

    private static final String TITLE_USE = "UI_GAME_WINDOW_ABILITY_TITLE_USE";

    private Picker<?> currentPicker;
    private boolean isLocked;
    private MoveAction pendingMove;
    private boolean isMoveSent;
    // SIGNI of the hand waiting for the click on the zone to play it on
    private CardIndex cardToPlace;
    private final List<AnimationBorderIcon> listAniZones = new ArrayList<>();

    /**
     * @return True if this client makes the choices of that player (the player of this client)
     */
    public static boolean isChoosingPlayer(Game.GamePlayerRole role)
    {
        Game game = Game.getCurrentGame();
        return game != null && role != null && role == game.getPlayerRole();
    }

    // ################ PICKERS #################

    /**
     * Sets the picker the clicks on cards and zones go to (null when the choice is over).
     */
    public void setCurrentPicker(Picker<?> picker)
    {
        currentPicker = picker;
        if (picker != null)
            cancelPlacing();
    }

    public Picker<?> getCurrentPicker()
    {
        return currentPicker;
    }

    /**
     * Locks or unlocks the clicks (while a choice is being sent).
     */
    public void setLocked(boolean set)
    {
        isLocked = set;
    }

    @SuppressWarnings("unchecked")
    public void onCardClicked(Card3D card3D)
    {
        if (isLocked || card3D == null)
            return;
        if (currentPicker != null)
        {
            if (currentPicker instanceof CardPicker picker)
                picker.pick(card3D);
            else if (card3D.getOwnerZone() instanceof FieldZone zone)
                ((Picker<FieldZone>) currentPicker).pick(zone);
            return;
        }
        if (!canMove())
            return;
        CardIndex cardIndex = card3D.getCardIndex();
        if (cardToPlace != null)
        {
            if (card3D.getOwnerZone() instanceof ZoneSIGNI zone && tryPlace(zone))
                return;
            cancelPlacing();
        }
        onCardChosenForMove(cardIndex, card3D.getOwnerZone());
    }

    @SuppressWarnings("unchecked")
    public void onZoneClicked(FieldZone zone)
    {
        if (isLocked || zone == null)
            return;
        if (currentPicker != null)
        {
            if (currentPicker instanceof CardPicker picker)
            {
                if (zone.getTopCard() != null)
                    picker.pick(zone.getTopCard());
            }
            else
                ((Picker<FieldZone>) currentPicker).pick(zone);
            return;
        }
        if (!canMove())
            return;
        if (cardToPlace != null && zone instanceof ZoneSIGNI zoneSIGNI && tryPlace(zoneSIGNI))
            return;
        cancelPlacing();
        if (zone.getZoneLocation() == GameConst.CardLocation.DECK_LRIG && Zone.getZoneOwner(zone.isFlipped()) == pendingMove.getRole())
            showUsableAbilities(getLRIGDeckAbilities(zone));
        else if (zone.getTopCard() != null)
            onCardChosenForMove(zone.getTopCard().getCardIndex(), zone);
    }

    // ################ MOVES #################

    /**
     * Asks to go to the next phase or step (the next phase button).
     */
    public void requestNextPhase()
    {
        if (canMove() && pendingMove.isAllowed(MoveKind.NEXT))
            sendMove(new Move(MoveKind.NEXT, 0, -1));
    }

    /**
     * Asks to end the turn now (the retire button).
     */
    public void requestRetire()
    {
        if (canMove() && pendingMove.isAllowed(MoveKind.RETIRE) && !Game.getCurrentGame().getGameRules().wasRetireUsed())
            sendMove(new Move(MoveKind.RETIRE, 0, -1));
    }

    private boolean canMove()
    {
        return pendingMove != null && !isMoveSent && !isLocked;
    }

    private void setPendingMove(MoveAction action)
    {
        pendingMove = action;
        isMoveSent = false;
        GameConst.GamePhase phase = Game.getCurrentGame().getGameRules().getPhaseList().getCurrentPhase().getId();
        if (action.isAllowed(MoveKind.NEXT) && !action.isSpellCutIn && (phase == GameConst.GamePhase.ATTACK_SIGNI
                && Settings.INSTANCE.shouldAutoSkipSIGNIAttackPhase() || phase == GameConst.GamePhase.ATTACK_LRIG
                && Settings.INSTANCE.shouldAutoSkipLRIGAttackPhase()))
        {
            sendMove(new Move(MoveKind.NEXT, 0, -1));
            return;
        }
        if (action.isAllowed(MoveKind.NEXT))
            UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonNextPhase().setDisable(false);
        if (action.isSpellCutIn)
            showUsableAbilities(getLRIGDeckAbilities(FieldData.getZoneByLocation(action.getRole(), GameConst.CardLocation.DECK_LRIG)));
    }

    private void clearPendingMove(MoveAction action)
    {
        if (pendingMove != action)
            return;
        pendingMove = null;
        isMoveSent = false;
        cancelPlacing();
        UI.getTabGame().getFieldSceneOverlay().getGameControls().getButtonNextPhase()
                .setDisable(!Game.getCurrentGame().getGameRules().isOwnTurn());
    }

    private void sendMove(Move move)
    {
        isMoveSent = true;
        cancelPlacing();
        pendingMove.send(move);
    }

    private void onCardChosenForMove(CardIndex cardIndex, Zone zone)
    {
        if (cardIndex == null || cardIndex.getIndexedInstance() == null || cardIndex.getCurrentOwnerSafe() != pendingMove.getRole())
            return;
        if (pendingMove.isAllowed(MoveKind.ATTACK) && canAttack(cardIndex))
        {
            sendMove(new Move(MoveKind.ATTACK, cardIndex.getId(), -1));
            return;
        }
        if (zone != null && zone.getZoneLocation() == GameConst.CardLocation.DECK_LRIG)
        {
            showUsableAbilities(getLRIGDeckAbilities(zone));
            return;
        }
        if (pendingMove.isAllowed(MoveKind.PLAY) && !pendingMove.isSpellCutIn && cardIndex.getLocation() == GameConst.CardLocation.HAND)
        {
            CardConst.CardType type = cardIndex.getCardReference().getType();
            if ((type == CardConst.CardType.SIGNI) && isPlayable(cardIndex))
            {
                startPlacing(cardIndex);
                return;
            }
            if (type == CardConst.CardType.SPELL && isPlayable(cardIndex))
            {
                confirmMove(Settings.INSTANCE.shouldAutoConfirmSpellUsage(), SpellAbility.findSpellAbility(cardIndex).orElse(null),
                        TITLE_USE, new Move(MoveKind.PLAY, cardIndex.getId(), PLAY_SPELL));
                return;
            }
        }
        if (pendingMove.isAllowed(MoveKind.ABILITY))
            showUsableAbilities(getActionAbilities(cardIndex));
    }

    private boolean isPlayable(CardIndex cardIndex)
    {
        return UtilCardPlayableControl.isPlayable(pendingMove.getRole(), cardIndex, null) == UtilCardPlayableControl.PlayableResult.OK;
    }

    private static boolean canAttack(CardIndex cardIndex)
    {
        return cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.CAN_ATTACK)
                .check(cardIndex) == RuleCheck.RuleCheckState.OK;
    }

    // A SIGNI of the hand goes on the only free zone, or on the zone clicked next
    private void startPlacing(CardIndex cardIndex)
    {
        List<ZoneSIGNI> zones = getFreeZones(cardIndex);
        if (zones.size() == 1)
        {
            confirmMove(Settings.INSTANCE.shouldAutoConfirmSIGNIPlacement(), getFirstAbility(cardIndex),
                    TITLE_USE, new Move(MoveKind.PLAY, cardIndex.getId(), zones.getFirst().getZoneLocation().ordinal()));
            return;
        }
        cardToPlace = cardIndex;
        for (ZoneSIGNI zone : zones)
        {
            AnimationBorderIcon aniBorder = new AnimationBorderIcon(zone, TargetFilter.TargetHint.FIELD);
            aniBorder.play();
            listAniZones.add(aniBorder);
        }
    }

    private boolean tryPlace(ZoneSIGNI zone)
    {
        if (!getFreeZones(cardToPlace).contains(zone))
            return false;
        confirmMove(Settings.INSTANCE.shouldAutoConfirmSIGNIPlacement(), getFirstAbility(cardToPlace),
                TITLE_USE, new Move(MoveKind.PLAY, cardToPlace.getId(), zone.getZoneLocation().ordinal()));
        return true;
    }

    private List<ZoneSIGNI> getFreeZones(CardIndex cardIndex)
    {
        PlayerField field = UI.getTabGame().getFieldScene().getGameField().getPlayerFieldByRole(pendingMove.getRole());
        List<ZoneSIGNI> zones = new ArrayList<>();
        for (GameConst.SIGNIZonePosition position : GameConst.SIGNIZonePosition.values())
        {
            ZoneSIGNI zone = field.getSIGNIZone(position);
            if (!FieldZone.isOccupied(zone) && UtilCardPlayableControl.isZoneAvailable(pendingMove.getRole(), cardIndex, null, zone.getZoneLocation()))
                zones.add(zone);
        }
        return zones;
    }

    private void cancelPlacing()
    {
        cardToPlace = null;
        AnimationBorderIcon.stopAll(listAniZones);
        listAniZones.clear();
    }

    // The usable action abilities of a card
    private List<Ability> getActionAbilities(CardIndex cardIndex)
    {
        List<Ability> abilities = new ArrayList<>();
        for (Ability ability : cardIndex.getIndexedInstance().getAbilityList())
            if (ability instanceof ActionAbility && ability.isInActiveLocation() && isUsable(ability))
                abilities.add(ability);
        return abilities;
    }

    // The ARTS, pieces and keys of the LRIG deck usable now
    private List<Ability> getLRIGDeckAbilities(Zone zone)
    {
        if (!pendingMove.isAllowed(MoveKind.PLAY))
            return new ArrayList<>();
        return getLRIGDeckAbilities(zone, pendingMove.isSpellCutIn ? Card.USE_TIMING_SPELL_CUT_IN :
                Game.getCurrentGame().getGameRules().getPhaseList().getCurrentPhase().getId() == GameConst.GamePhase.MAIN ?
                Card.USE_TIMING_MAIN : Card.USE_TIMING_ATTACK);
    }

    /**
     * @return The abilities of the ARTS, pieces and keys of an LRIG deck usable at a timing ({@link Card#USE_TIMING_MAIN}...)
     */
    public static List<Ability> getLRIGDeckAbilities(Zone zone, int timing)
    {
        List<Ability> abilities = new ArrayList<>();
        for (Card3D card3D : zone.getZoneCardList())
        {
            CardIndex cardIndex = card3D.getCardIndex();
            if (cardIndex.getIndexedInstance() == null)
                continue;
            CardConst.CardType type = cardIndex.getCardReference().getType();
            boolean isTimingOk = type == CardConst.CardType.KEY || type == CardConst.CardType.PIECE ?
                    timing == Card.USE_TIMING_MAIN : (cardIndex.getCardReference().getUseTiming() & timing) != 0;
            if ((type == CardConst.CardType.ARTS || type == CardConst.CardType.PIECE || type == CardConst.CardType.KEY) && isTimingOk)
                for (Ability ability : cardIndex.getIndexedInstance().getAbilityList())
                    if ((type == CardConst.CardType.KEY || ability instanceof CheckZoneAbility) && isUsable(ability))
                    {
                        abilities.add(ability);
                        break;
                    }
        }
        return abilities;
    }

    private static boolean isUsable(Ability ability)
    {
        return !ability.isDisabled() && !ability.isUseLimited()
                && ability.getConditionState(ability.getSourceCardIndex()) != AbilityCondition.ConditionState.BAD
                && (ability instanceof CheckZoneAbility checkZoneAbility ? checkZoneAbility.canPayCost()
                : AbilityCostList.canPayDataCostListsPrivately(ability.getCostLists()));
    }

    private void showUsableAbilities(List<Ability> abilities)
    {
        if (abilities.isEmpty())
            return;
        OverlayWindowEffectActivateAction window = new OverlayWindowEffectActivateAction(abilities);
        window.getConfirmButton().setOnAction(e -> OverlayWindow.close(window));
        window.setOnAbilityChosen(index -> {
            OverlayWindow.close(window);
            if (!canMove())
                return;
            Ability ability = abilities.get(index);
            CardIndex cardIndex = ability.getSourceCardIndex();
            if (cardIndex.getLocation() == GameConst.CardLocation.DECK_LRIG)
                confirmMove(Settings.INSTANCE.shouldAutoConfirmUseFromLRIGDeck(), ability, TITLE_USE, new Move(MoveKind.PLAY, cardIndex.getId(),
                        cardIndex.getCardReference().getType() == CardConst.CardType.KEY ? PLAY_KEY : PLAY_ARTS_PIECE));
            else
                confirmMove(Settings.INSTANCE.shouldAutoConfirmActionActivation(), ability, null,
                        new Move(MoveKind.ABILITY, cardIndex.getId(), cardIndex.getIndexedInstance().getAbilityList().indexOf(ability)));
        });
        OverlayWindow.display(window);
    }

    /**
     * Sends the move of a pick at once when its setting confirms it at once, else once the player continues in a choice
     * window showing the card and its ability (a card without abilities goes on at once); cancel sends nothing.
     */
    private void confirmMove(boolean isConfirmedAtOnce, Ability ability, String titleKey, Move move)
    {
        if (isConfirmedAtOnce || ability == null)
        {
            sendMove(move);
            return;
        }
        OverlayWindowChoice window = new OverlayWindowChoice(titleKey != null ? LanguageParser.getString(titleKey) : null, ability, List.of(
                LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CONTINUE"), LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CANCEL")));
        window.setAlias("confirmMove");
        window.getButton(1).setOnAction(e -> {
            OverlayWindow.close(window);
            if (canMove())
                sendMove(move);
        });
        window.getButton(2).setOnAction(e -> {
            OverlayWindow.close(window);
            cancelPlacing();
        });
        OverlayWindow.display(window);
    }

    private static Ability getFirstAbility(CardIndex cardIndex)
    {
        List<Ability> abilities = cardIndex.getIndexedInstance().getAbilityList();
        return abilities.isEmpty() ? null : abilities.getFirst();
    }

    @Override
    public void dispose()
    {
        cancelPlacing();
        currentPicker = null;
        pendingMove = null;
    }
}
