/*
 * Builds an overlay window that lists each given card with LifeBurst abilities, showing one
 * checkbox per ability, and turns the checkbox states into a flat list of 1/0 choices. The
 * constructor keeps only LifeBurstAbility instances from each card and skips cards that have none.
 * It creates one LifeBurstEntry per remaining card and keeps the entries in display order.
 * getDecidedData walks the entries and their checkboxes in that same order, so each list position
 * maps to a card and then to one of its abilities. Once a forced fake choice has been set, it
 * replaces the checkbox states. Locking, deselecting and disposing are passed on to every entry.
 */
package open.batoru.game.overlay.window;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.WebView;

import open.batoru.ImageCache;
import open.batoru.catalog.description.DescriptionParser;
import open.batoru.core.Disposable;
import open.batoru.core.gameplay.CardIndex;
import open.batoru.core.gameplay.rulechecks.CostRuleCheck;
import open.batoru.core.gameplay.rulechecks.card.CardRuleCheckRegistry;
import open.batoru.data.CardConst;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.AbilityCostList;
import open.batoru.data.ability.LifeBurstAbility;
import open.batoru.game._3d.textures.UtilTexture;
import open.batoru.parsers.LanguageParser;

/**
 * Allows the player to select which LifeBurst abilities of the given cards to use.
 */
public class OverlayWindowEffectDecideLifeBurst extends OverlayWindow
{
	private final List<LifeBurstEntry> entries = new ArrayList<>();
	private final Button buttonSkip;
	/**
	 * Null until forceFakeChoice runs. From then on, getDecidedData returns this list instead of
	 * reading the checkboxes.
	 */
	private List<Integer> fakeDecidedData;

	public OverlayWindowEffectDecideLifeBurst(List<CardIndex> listCards)
	{
		super(LanguageParser.getString("UI_GAME_WINDOW_LIFEBURST_TITLE"),
			LanguageParser.getString("UI_GAME_WINDOW_LIFEBURST_DESC"));

		for (CardIndex cardIndex : listCards)
		{
			// The filter keeps the order of the ability list. That order fixes the checkbox order,
			// and so each ability's position in the decided data.
			List<Ability> abilitiesLB = cardIndex.getIndexedInstance().getAbilityList().stream().filter(LifeBurstAbility.class::isInstance).toList();

			if (abilitiesLB.isEmpty())
				continue;

			LifeBurstEntry entry = new LifeBurstEntry(cardIndex, abilitiesLB);
			getContentNode().getChildren().add(entry);
			entries.add(entry);
		}

		buttonSkip = createButton(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_SKIP"));
		addButton(buttonSkip);
	}

	public Button getSkipButton()
	{
		return buttonSkip;
	}

	@Override
	public void setLocked(boolean set)
	{
		super.setLocked(set);

		for (LifeBurstEntry entry : entries)
			entry.setLocked(set);
	}

	public void deselectAll()
	{
		for (LifeBurstEntry entry : entries)
			entry.deselectAll();
	}

	public List<Integer> getDecidedData()
	{
		if (fakeDecidedData != null)
			return fakeDecidedData;

		// Example: the first card has two LifeBursts, selected and unselected, and the second card
		// has one selected LifeBurst; this gives [1, 0, 1].
		List<Integer> data = new ArrayList<>();

		for (LifeBurstEntry entry : entries)
			entry.forEachLifeBurst(isSelected -> data.add(isSelected ? 1 : 0));

		return data;
	}

	@Override
	public void forceFakeChoice(List<String> choices)
	{
		fakeDecidedData = new ArrayList<>();

		// Starts at index 1, so the first choice string is not put in the list. Each later string
		// must parse as an int, or parseInt throws NumberFormatException. For example, ["x", "1",
		// "0"] gives [1, 0].
		for (int i = 1; i < choices.size(); i++)
			fakeDecidedData.add(Integer.parseInt(choices.get(i)));

		super.forceFakeChoice(choices);
	}

	@Override
	public void dispose()
	{
		for (LifeBurstEntry entry : entries)
			entry.dispose();

		super.dispose();
	}

	/**
	 * Defines an entry for the overlay, that contains a card image, checkbox field of text descriptions of all available
	 * LifeBurst Abilities of that card.
	 */
	private static class LifeBurstEntry extends HBox implements Disposable
	{
		private final ImageView imageCard;
		private final List<CheckBox> listControls = new ArrayList<>();
		/**
		 * Count of the checkboxes that are selected now. The action handler keeps it current, and
		 * it sets the opacity of the card image.
		 */
		private int numSelected;
		/**
		 * Set to false when the LifeBurst cost cannot be paid. Its checkboxes then start
		 * unselected and stay disabled.
		 */
		private boolean isEnabled = true;

		public LifeBurstEntry(CardIndex cardIndex, List<Ability> abilitiesLB)
		{
			setAlignment(Pos.TOP_CENTER);
			setSpacing(10d);

			StackPane containerImage = new StackPane();
			imageCard = OverlayWindow.createCardImage(cardIndex);
			containerImage.getChildren().add(imageCard);

			VBox contentLB = new VBox();
			contentLB.setAlignment(Pos.TOP_CENTER);
			contentLB.setSpacing(10d);
			// abilities start selected, unless the cost to use the LifeBurst cannot be paid
			CostRuleCheck costRuleCheckUseLB = (CostRuleCheck)cardIndex.getIndexedInstance().getRCRegistry().getRuleCheck(CardRuleCheckRegistry.CardRuleCheckType.COST_TO_USE_LB);
			// When this list is empty the LifeBurst has no cost, so no cost icon is added and
			// isEnabled stays true.
			List<AbilityCostList> dataCostListsUseLB = costRuleCheckUseLB.check(cardIndex).getSourceCostList().getSourceDataCostLists();

			if (!dataCostListsUseLB.isEmpty())
			{
				if (!AbilityCostList.canPayDataCostLists(dataCostListsUseLB))
					isEnabled = false;

				StackPane containerCost = new StackPane();
				// A colorless texture tinted red is laid over the card image to mark that using
				// the LifeBurst has a cost.
				ImageView imageCostIcon = new ImageView(UtilTexture.colorize(
					ImageCache.INSTANCE.getImage(ImageCache.getColorTexturePath(CardConst.CardColor.getColorByShortLabel(CardConst.CardColor.COLORLESS.shortLabel))),
					Color.RED));
				imageCostIcon.setFitWidth(36d);
				imageCostIcon.setFitHeight(36d);
				containerCost.getChildren().add(imageCostIcon);
				containerImage.getChildren().add(containerCost);
			}

			for (Ability ability : abilitiesLB)
			{
				HBox containerAbility = new HBox();
				containerAbility.setAlignment(Pos.CENTER_LEFT);
				containerAbility.setSpacing(10d);
				CheckBox checkBox = new CheckBox();
				listControls.add(checkBox);
				WebView descriptionWebView = new WebView();
				descriptionWebView.setContextMenuEnabled(false);
				descriptionWebView.getEngine().setJavaScriptEnabled(false);
				descriptionWebView.setMaxSize(400d, 80d);
				descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(DescriptionParser.getAbilityDescription(ability)));
				checkBox.setOnAction(event ->
				{
					descriptionWebView.setOpacity(checkBox.isSelected() ? 1d : 0.33d);
					// Adds or subtracts one based on the new state, so the handler must run
					// exactly once for each change. setSelected alone does not run it, which is
					// why the count is raised by hand below and deselectAll fires an event.
					numSelected += checkBox.isSelected() ? 1 : -1;
					imageCard.setOpacity(numSelected > 0 ? 1d : 0.75d);
				});

				if (isEnabled)
				{
					checkBox.setSelected(true);
					// Programmatic setSelected does not trigger onAction, so the counter is kept
					// in step here.
					numSelected++;
				}
				else
				{
					checkBox.setDisable(true);
					descriptionWebView.setOpacity(0.33d);
				}

				containerAbility.getChildren().addAll(checkBox, descriptionWebView);
				contentLB.getChildren().add(containerAbility);
			}

			// Only disabled entries reach this point with nothing selected, because enabled
			// entries start fully selected.
			if (numSelected == 0)
				imageCard.setOpacity(0.75d);

			getChildren().addAll(containerImage, contentLB);
		}

		public void setLocked(boolean set)
		{
			for (CheckBox checkBox : listControls)
				checkBox.setDisable(set || !isEnabled);
		}

		public void deselectAll()
		{
			for (CheckBox checkBox : listControls)
				if (checkBox.isSelected())
				{
					checkBox.setSelected(false);
					// The ActionEvent runs the onAction handler, so numSelected and both opacities
					// follow the cleared checkbox.
					checkBox.fireEvent(new ActionEvent());
				}
		}

		public void forEachLifeBurst(Consumer<Boolean> handler)
		{
			for (CheckBox checkBox : listControls)
				handler.accept(checkBox.isSelected());
		}

		@Override
		public void dispose()
		{
			// Removing the handlers drops the lambdas that hold this entry's checkboxes, views and
			// counter.
			for (CheckBox checkBox : listControls)
				checkBox.setOnAction(null);

			imageCard.setOnMouseEntered(null);
		}
	}
}
