/*
 * Builds an overlay window that lists action abilities as clickable rows in a scrollable column,
 * and passes the picked row's position in the list to the handler of the parent choice window.
 * Each row shows the ability's description in a WebView. If the source card is not a face-up SIGNI
 * or LRIG, the row also shows the card image with optional payment and warning overlays; otherwise
 * a warning is shown by fading the description under an icon. Clicking a row in the WARN condition
 * state hides this window behind a confirmation window. A direct click or a confirmation calls the
 * handler and locks the window, after which hover and click do nothing.
 */
package open.batoru.game.overlay.window;

import java.util.List;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;

import open.batoru.ImageCache;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.GameConst;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCondition;
import open.batoru.data.ability.CheckZoneAbility;
import open.batoru.data.ability.cost.AbilityCost;
import open.batoru.data.ability.cost.CoinCost;
import open.batoru.game._3d.textures.UtilTexture;
import open.batoru.parsers.LanguageParser;
import open.batoru.ui.UI;
import open.batoru.ui.UIConst;
import open.batoru.ui.UtilDispose;

/**
 * Lets the player choose which of the listed action abilities to activate.
 */
public class OverlayWindowEffectActivateAction extends OverlayWindowChoiceEffect
{
	/**
	 * Holds one row per ability, in list order; dispose clears it.
	 */
	private final VBox scrollContent = new VBox();

	public OverlayWindowEffectActivateAction(List<Ability> listAbilities)
	{
		super(LanguageParser.getString("UI_GAME_WINDOW_ABILITY_TITLE_ACTION"), LanguageParser.getString("UI_GAME_WINDOW_ABILITY_DESC_ACTION"));
		scrollContent.setSpacing(10d);
		ScrollPane scroll = new ScrollPane(scrollContent);
		scroll.setStyle("-fx-background: transparent; -fx-background-color: transparent;");
		scroll.setMaxHeight(500d);
		scroll.setFitToWidth(true);
		scroll.setFitToHeight(true);
		getContentNode().getChildren().add(scroll);

		// The loop index becomes the row's arrayId, so the value handed to the handler equals the
		// ability's index in listAbilities; an empty list leaves the column empty.
		for (int i = 0; i < listAbilities.size(); i++)
			addAbility(i, listAbilities.get(i));

		// the confirm button is reused as the cancel button
		getConfirmButton().setText(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_CANCEL"));
	}

	/**
	 * Builds one row for the ability and appends it to scrollContent; arrayId is what the chosen
	 * handler receives for this row, so rows must be added in list order to match.
	 */
	private void addAbility(int arrayId, Ability ability)
	{
		HBox container = new HBox();
		container.setAlignment(Pos.CENTER);
		container.setSpacing(10d);

		WebView descriptionWebView = new WebView();
		descriptionWebView.setContextMenuEnabled(false);
		descriptionWebView.getEngine().setJavaScriptEnabled(false);
		descriptionWebView.setMaxSize(400d, 80d);
		GameConst.CardLocation location = ability.getSourceCardIndex().getLocation();

		// A source outside the LRIG deck shows only this ability's text; a DECK_LRIG source shows
		// the parsed description of its whole source card.
		if (location != GameConst.CardLocation.DECK_LRIG)
		{
			descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(DescriptionParser.getAbilityDescription(ability)));
		}
		else
		{
			descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(ability.getSourceCardIndex(), false));
		}

		// Final so the dispose callback can capture it; it stays null for the two text-only
		// layouts.
		final ImageView imageCard;

		// source card is not a SIGNI/LRIG, or is face-down: use *image*+warn style
		if (!GameConst.CardLocation.isSIGNI(location) && !GameConst.CardLocation.isLRIG(location)
			|| !ability.getSourceCardIndex().isFaceUp())
		{
			StackPane containerImage = new StackPane();
			imageCard = createCardImage(ability.getCachedSourceCardImageSet());
			containerImage.getChildren().add(imageCard);

			// add another icon to the image for forced reduction payment message, if required
			if (ability instanceof CheckZoneAbility checkZoneAbility && checkZoneAbility.getReductionForcedPaymentMinCount() > 0)
			{
				VBox containerWarnForcedReduction = new VBox();
				containerWarnForcedReduction.setAlignment(Pos.CENTER);
				containerWarnForcedReduction.setPadding(new Insets(5d));
				Text textMinRequiredPayment = new Text(checkZoneAbility.getReductionForcedPaymentMinCount() + "×");
				textMinRequiredPayment.setFont(Font.font(LanguageParser.getString("UI_FONT"), FontWeight.BOLD, 32d));
				textMinRequiredPayment.setFill(Color.RED);
				textMinRequiredPayment.setStroke(Color.BLACK);
				textMinRequiredPayment.setStrokeWidth(1d);
				// Only the first cost in the reduction pay list picks the icon: a coin cost uses
				// the coin icon, any other cost uses its target-hint border icon tinted red at 48
				// by 48.
				AbilityCost reductionCost = checkZoneAbility.getReductionPayCostList().getDataArray().getFirst();
				final ImageView imageCostIcon;

				if (!(reductionCost instanceof CoinCost))
				{
					imageCostIcon = new ImageView(UtilTexture.colorize(ImageCache.INSTANCE.getImage(ImageCache.getBorderIconTexturePath(reductionCost.getDefaultTargetHintType())), Color.RED));
					imageCostIcon.setFitWidth(48d);
					imageCostIcon.setFitHeight(48d);
				}
				else
				{
					imageCostIcon = new ImageView(ImageCache.INSTANCE.getImageIcon("coin"));
				}

				containerWarnForcedReduction.getChildren().addAll(textMinRequiredPayment, imageCostIcon);
				containerImage.getChildren().add(containerWarnForcedReduction);
			}

			CardIndex cardIndex = ability.getSourceCardIndex();

			// add warn icon, unless the ability comes from a non-ARTS/non-PIECE card in the LRIG deck
			if (!(cardIndex.getLocation() == GameConst.CardLocation.DECK_LRIG
				&& cardIndex.getCardReference().getType() != CardConst.CardType.ARTS
				&& cardIndex.getCardReference().getType() != CardConst.CardType.PIECE)
				&& ability.getConditionState(cardIndex) == AbilityCondition.ConditionState.WARN)
			{
				ImageView iconWarn = new ImageView(ImageCache.INSTANCE.getImageIcon("restrict/warning"));
				containerImage.getChildren().add(iconWarn);
			}

			container.getChildren().addAll(containerImage, descriptionWebView);
		}
		// face-up SIGNI/LRIG: use *text*+warn disabled style
		else if (ability.getConditionState(ability.getSourceCardIndex()) == AbilityCondition.ConditionState.WARN)
		{
			// Face-up SIGNI or LRIG in the WARN state: the warning icon is stacked over the
			// description, which is faded to half opacity.
			ImageView iconWarn = new ImageView(ImageCache.INSTANCE.getImageIcon("restrict/warning"));
			StackPane containerDescription = new StackPane();
			containerDescription.getChildren().addAll(descriptionWebView, iconWarn);
			descriptionWebView.setOpacity(0.5d);
			container.getChildren().add(containerDescription);
			imageCard = null;
		}
		else
		{
			// Face-up SIGNI or LRIG without a warning gets the bare description.
			container.getChildren().add(descriptionWebView);
			imageCard = null;
		}

		// Hover highlights the row and shows the source card in the field preview; both hover
		// handlers return early once locked, so rows stop reacting after a choice.
		container.setOnMouseEntered(event ->
		{
			if (isLocked())
				return;

			container.setBackground(UIConst.Style.BACKGROUND_HOVER);
			UI.getTabGame().getFieldSceneOverlay().getCardPreview().update(ability.getSourceCardIndex());
		});
		container.setOnMouseExited(event ->
		{
			if (isLocked())
				return;

			container.setBackground(UIConst.Style.BACKGROUND_TRANSPARENT);
		});
		container.setOnMouseClicked(event ->
		{
			// Clicks are ignored after a choice, or while no handler is set.
			if (isLocked() || getOnAbilityChosenHandler() == null)
				return;

			CardIndex cardIndex = ability.getSourceCardIndex();

			// ask for confirmation first, unless the ability comes from a non-ARTS/non-PIECE card in the LRIG deck
			if (!(cardIndex.getLocation() == GameConst.CardLocation.DECK_LRIG
				&& cardIndex.getCardReference().getType() != CardConst.CardType.ARTS
				&& cardIndex.getCardReference().getType() != CardConst.CardType.PIECE))
			{
				if (ability.getConditionState(cardIndex) == AbilityCondition.ConditionState.WARN)
				{
					// The handler is not called here; the confirmation window's callback calls it
					// or re-shows this window.
					OverlayWindowWarnConfirmation windowWarn = getOverlayWindowEffectWarnConfirmation(arrayId);
					windowWarn.setAlias("warn");
					OverlayWindow.setVisible(this, false);
					OverlayWindow.display(windowWarn);
					return;
				}
			}

			// Locking right after the handler call stops a second click from choosing again.
			getOnAbilityChosenHandler().handle(arrayId);
			setLocked(true);
		});

		// The cleanup removes the row's three mouse handlers, and the image's hover handler when a
		// card image exists.
		UtilDispose.TEMP.setOnDisposed(container, () ->
		{
			container.setOnMouseEntered(null);
			container.setOnMouseExited(null);
			container.setOnMouseClicked(null);

			if (imageCard != null)
				imageCard.setOnMouseEntered(null);
		});
		scrollContent.getChildren().add(container);
	}

	/**
	 * On confirm, closes the confirmation, calls the handler with arrayId and locks this window.
	 * On cancel, it only re-shows this window, which the click had hidden.
	 */
	private OverlayWindowWarnConfirmation getOverlayWindowEffectWarnConfirmation(int arrayId)
	{
		OverlayWindowWarnConfirmation windowWarn = new OverlayWindowWarnConfirmation(LanguageParser.getString("UI_GAME_WINDOW_ABILITY_DESC_WARN"));
		windowWarn.setOnConfirm(isConfirmed ->
		{
			OverlayWindow.close(windowWarn);

			if (isConfirmed)
			{
				getOnAbilityChosenHandler().handle(arrayId);
				setLocked(true);
			}
			// cancelled: show this window again
			else
			{
				OverlayWindow.setVisible(this, true);
			}

		});
		return windowWarn;
	}

	@Override
	public void dispose()
	{
		super.dispose();

		// The rows are cleared between attaching and detaching a child dispose listener on the
		// column.
		UtilDispose.TEMP.attachChildDisposeListener(scrollContent);
		scrollContent.getChildren().clear();
		UtilDispose.TEMP.detachChildDisposeListener(scrollContent);
	}
}
