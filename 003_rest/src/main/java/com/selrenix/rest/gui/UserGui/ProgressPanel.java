/*
 * Displays a ProgressTask as a title, a 0–100 bar, a message line and a cancel button. The
 * constructor registers the panel as a listener, and each progressChanged call then refreshes
 * those widgets. Once the task is completed or aborted, the button switches to an action that
 * cancels only a live task and then unregisters the panel. Setting an icon rebuilds every
 * component.
 */
package com.selrenix.rest.gui.UserGui;

import com.selrenix.GUITools.UIs.Aqua.AquaButtonStyle;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.GridBagHelper;
import com.selrenix.tools.OsUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JPanel implements ProgressListener {

	final ProgressTask task;

	private JLabel titleLabel;
	private JProgressBar progressBar;
	private JLabel messageLabel;
	private JButton cancelButton;

	private Icon icon;

	private boolean isAquaStyle = false;

	/**
	 * This action replaces the cancel button's action after the task has ended, and its label is
	 * "x".
	 */
	private AbstractAction cancelAction;

	private boolean showLabel = true;

	private boolean showMessages = true;

	public ProgressPanel(ProgressTask provider, boolean argShowLabel, boolean argShowMessages) {
		task = provider;
		task.addListener(this);
		showLabel = argShowLabel;
		showMessages = argShowMessages;
		buildLayout();
	}

	public ProgressPanel setIconForExtension(String fileExtension) {
		// removeAll followed by buildLayout creates a new bar, labels and button, so an earlier
		// setIndeterminate(true) is lost and the current progress is not shown again until the
		// next update.
		icon = IconCache.getScaledIcon(fileExtension, 2);
		removeAll();
		buildLayout();
		return this;
	}

	public ProgressPanel setIcon(Icon newIcon) {
		icon = newIcon;
		removeAll();
		buildLayout();
		return this;
	}

	public ProgressPanel setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
		return this;
	}

	private void buildLayout() {
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		if (OsUtils.isMac() && OsUtils.getMajorVersion() >= 10) {
			isAquaStyle = true;
		}

		titleLabel = new JLabel(task.getName());

		if (icon != null) {
			GridBagHelper.addComponent(this, gbl, new JLabel(icon), 0, 1, 1, 3, 0, 0, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), GridBagConstraints.EAST);
		}

		// The title label exists even when hidden, because progressChanged always writes to it.
		if (showLabel) {
			GridBagHelper.addComponent(this, gbl, titleLabel, 2, 1, 1, 1, 10, 1, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), GridBagConstraints.EAST);
		}
		progressBar = new JProgressBar(0, 100);

		progressBar.setStringPainted(false);

		GridBagHelper.addComponent(this, gbl, progressBar, 1, 2, 2, 1, 10, 1, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 20), GridBagConstraints.WEST);

		// A single space gives the label its text height before the first message arrives.
		messageLabel = new JLabel(" ");
		if (showMessages) {
			GridBagHelper.addComponent(this, gbl, messageLabel, 1, 3, 2, 1, 1, 1, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), GridBagConstraints.WEST);
		}

		cancelButton = new JButton(new AbstractAction(Messages.get("Abbrechen")) {
			public void actionPerformed(ActionEvent ae) {
				task.cancel();
			}
		});
		
		AquaButtonStyle.apply(cancelButton);
		GridBagHelper.addComponent(this, gbl, cancelButton, 3, 2, 1, 1, 1, 0, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), GridBagConstraints.EAST);
		
		cancelAction = new AbstractAction("x") {
			public void actionPerformed(ActionEvent ae) {
				onCancel();
			}
		};
	}

	protected void onCancel() {
		// The task is cancelled only while it is still running, but the panel is always detached
		// from it.
		if (task != null && !task.isCancelled() && !task.isCompleted()) { // are we live?
		    task.cancel();
		}
		if (task != null) {
			task.removeListener(this);
		}
	}

	public void progressChanged(ProgressTask progressTask, double newProgress, String message) {
		// The names are compared case-insensitively, so a rename that only changes letter case is
		// not shown.
		if (!progressTask.getName().equalsIgnoreCase(titleLabel.getText())) {
			titleLabel.setText(progressTask.getName());
		}
		
		// From here on a click goes through onCancel, which also removes this panel from the
		// task's listeners.
		if (progressTask.isCompleted() || progressTask.isAborted())  {
            cancelButton.setAction(cancelAction);

			if (progressTask.isAborted()) {
			    progressBar.setEnabled(false);
            }
        }

		// Scales the fraction to the 0–100 bar range, so 0.875 becomes 87.
		progressBar.setValue((int) (100 * newProgress));
		messageLabel.setText(message);
	}
}
