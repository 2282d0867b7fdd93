/*
 * Builds a choice dialog showing an ability's source card image beside its rendered description,
 * with either Yes/No buttons or one button per supplied option. The constructor picks the title
 * and description from the ability's type. setOnConfirm and setOnCancel attach the Yes/No handlers
 * afterwards and do nothing when custom options replaced those buttons.
 */
package open.batoru.game.overlay.window;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.web.WebView;

import open.batoru.catalog.description.DescriptionParser;
import open.batoru.data.ability.Ability;
import open.batoru.data.ability.ConstantAbility;
import open.batoru.data.ability.EnterAbility;
import open.batoru.parsers.LanguageParser;

public class OverlayWindowChoice extends OverlayWindow {
	
	
	private final ImageView imageCard;
	
	private Button buttonYes, buttonNo;
	
	
	public OverlayWindowChoice(String title, Ability ability) {
		this(title, ability, null);
	}
	
	public OverlayWindowChoice(String title, Ability ability, List<String> listOptions) {
		// A null title falls back to the activate wording for any non-constant ability and to the
		// use wording for a constant one.
		super(title != null ? title : LanguageParser.getString(!(ability instanceof ConstantAbility) ? "UI_GAME_WINDOW_ABILITY_TITLE_ACTIVATE" : "UI_GAME_WINDOW_ABILITY_TITLE_USE"), null);
		
		final HBox container = new HBox();
		container.setAlignment(Pos.CENTER);
		container.setSpacing(10);
		
		imageCard = createCardImage(ability.getSourceCardIndex());
		
		final WebView descriptionWebView = new WebView();
		descriptionWebView.setContextMenuEnabled(false); // Disables right-click menu
		descriptionWebView.getEngine().setJavaScriptEnabled(false); // Prevents scripts from being executed
		descriptionWebView.setMaxSize(300, 80);
		
		
		final String abilityDescription;
		
		// Constant abilities wrap the cached text in an action-replacement description, and enter
		// abilities whose card has an image set get a freshly generated one. Every other ability
		// uses the cached text.
		if (!(ability instanceof ConstantAbility)) {
			if (!(ability instanceof EnterAbility) || ability.getSourceCardIndex().getImageSet() == null) abilityDescription = ability.getCachedAbilityDescription(); // Optimal path
			else abilityDescription = DescriptionParser.getAbilityDescription(ability); // Generate the description when the card has an image set
		} else abilityDescription = DescriptionParser.getActionReplacementAbilityDescription(ability.getCachedAbilityDescription());
		
		descriptionWebView.getEngine().loadContent(DescriptionParser.DEFAULT.parseDescription(abilityDescription));
		container.getChildren().addAll(imageCard, descriptionWebView);
		
		getContentNode().getChildren().add(container);
		// An empty list is treated like null and still yields Yes/No. With options, buttonYes and
		// buttonNo stay null.
		if (listOptions == null || listOptions.isEmpty()) {
			buttonYes = createButton(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_YES"));
			buttonNo = createButton(LanguageParser.getString("UI_GAME_WINDOW_BUTTON_NO"));
			
			addButton(buttonYes);
			addButton(buttonNo);
		} else listOptions.forEach(option -> addButton(createButton(option)));
		
		hideConfirmButton();
	}
	
	
	public void lockOptions() {
		setLocked(true);
		// After locking, one button is re-enabled: No in Yes/No mode, otherwise the confirm
		// button.
		if (buttonNo != null) buttonNo.setDisable(false);
		else getConfirmButton().setDisable(false);
	}
	
	@Override
	public void forceFakeChoice(List<String> choices) {
		// The first entry must be an integer index for getButton; a non-numeric entry throws
		// NumberFormatException.
		getButton(Integer.parseInt(choices.getFirst())).fire();
	}
	
	
	public void setOnConfirm(Runnable action) {
		if (buttonYes != null) buttonYes.setOnAction(e -> action.run());
	}
	
	public void setOnCancel(Runnable action) {
		if (buttonNo != null) buttonNo.setOnAction(e -> action.run());
	}
	
	
	@Override
	public void dispose() {
		super.dispose();
		imageCard.setOnMouseEntered(null);
	}
	
}
