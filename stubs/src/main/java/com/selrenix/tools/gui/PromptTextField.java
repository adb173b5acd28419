// Stand-in for the maker's Swing tools library (not available): PlaceholderTextField under the name
// whose hint setter is setPrompt.
package com.selrenix.tools.gui;

public class PromptTextField extends HintTextField {

	public PromptTextField(String text, int columns) {
		super(text, columns);
	}

	public void setPrompt(String prompt) {
		setPlaceholder(prompt);
	}
}
