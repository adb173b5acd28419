/*
 * Shows the progress of one Node2 as an optional icon, a label, a 0–100 progress bar, a detail
 * line and a button. The constructor registers the panel as the node's listener and builds the
 * components, and progressChanged then pushes each update into them. Setting an icon discards and
 * rebuilds every component, so earlier settings on the bar, such as indeterminate mode, are lost.
 * Once the node is done or resolved, the button's action is swapped for one that stops listening.
 */
package com.selrenix.rest.gui.icon;

import com.selrenix.tools.JavaVersion;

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
	final Node2 node;
	private JLabel textLabel;
	private JProgressBar progressBar;
	private JLabel detailLabel;
	private JButton cancelButton;
	private Icon icon;
	private boolean cancelable = false;
	private AbstractAction cancelAction;
	private boolean showText = true;
	private boolean showDetail = true;

	public ProgressPanel(Node2 node, boolean showText, boolean showDetail) {
		super();
		this.node = node;
		node.addListener(this);
		this.showText = showText;
		this.showDetail = showDetail;
		layoutComponents();
	}

	/**
	 * Loads the icon through the cache, then rebuilds the layout the same way setIcon does.
	 */
	public ProgressPanel setIconName(String s) {
		this.icon = IconCache.getScaledIcon(s, 2);
		this.removeAll();
		layoutComponents();
		return this;
	}

	public ProgressPanel setIcon(Icon icon) {
		this.icon = icon;
		this.removeAll();
		layoutComponents();
		return this;
	}

	/**
	 * Acts only on the bar currently laid out, so call it after setIcon or setIconName, which
	 * replace the bar.
	 */
	public ProgressPanel setIndeterminate(boolean indeterminate) {
		this.progressBar.setIndeterminate(indeterminate);
		return this;
	}

	private void layoutComponents() {
		GridBagLayout layout = new GridBagLayout();
		this.setLayout(layout);
		if (JavaVersion.isDetected() && JavaVersion.getMajorVersion() >= 10) {
			cancelable = true;
		}

		// Created even when showText is false, because progressChanged reads and writes it on
		// every update.
		textLabel = new JLabel(node.getLabel());
		if (icon != null) {
			com.selrenix.tools.GridBagHelper.addComponent(this, layout,
					new JLabel(icon), 0, 1, 1, 3, 0, 0, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), GridBagConstraints.EAST);
		}
		if (showText) {
			com.selrenix.tools.GridBagHelper.addComponent(this, layout, textLabel, 2, 1, 1, 1, 10, 1, GridBagConstraints.BOTH,
					new Insets(5, 5, 0, 5), GridBagConstraints.EAST);
		}
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(false);
		com.selrenix.tools.GridBagHelper.addComponent(this, layout, progressBar, 1, 2, 2, 1, 10, 1, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 20), GridBagConstraints.WEST);
		// Also created when hidden, since progressChanged sets its text on each update.
		detailLabel = new JLabel(" ");
		if (showDetail) {
			com.selrenix.tools.GridBagHelper.addComponent(this, layout, detailLabel, 1, 3, 2, 1, 1, 1,
					GridBagConstraints.HORIZONTAL, new Insets(2, 5, 5, 5), GridBagConstraints.WEST);
		}
		// While the node runs, this button fires the node directly and leaves the panel registered
		// as a listener.
		cancelButton = new JButton(new AbstractAction(com.selrenix.rest.i18n.Messages.translate("Abbrechen")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				node.fire();
			}
		});
		com.selrenix.GUITools.UIs.Aqua.AquaButtonStyle.apply(cancelButton);

		com.selrenix.tools.GridBagHelper.addComponent(this, layout, cancelButton, 3, 2, 1, 1, 1, 0, GridBagConstraints.NONE, new Insets(5, 5, 5, 10),
				GridBagConstraints.EAST);
		// Installed on the button by progressChanged; unlike the first action it checks the node's
		// state before firing and unregisters the panel.
		cancelAction = new AbstractAction("x") {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		};

	}

	/**
	 * Cancels the node unless it is already cancelled or done, and stops listening to it.
	 */
	protected void cancel() {
		if (node != null && !node.isNotified() && !node.isDone()) {
			node.fire();
		}
		if (node != null) {
			node.removeListener(this);
		}
	}

	@Override
	public void progressChanged(Node2 node, double progress, String detailInfo) {
		// Compared ignoring case, so a label that changes only in case is not redrawn.
		if (!node.getLabel().equalsIgnoreCase(textLabel.getText())) {
			textLabel.setText(node.getLabel());
		}
		// once the node is done or has failed, the button switches to the "x" action
		if (node.isDone() || node.isResolved()) {
			this.cancelButton.setAction(cancelAction);
			if (node.isResolved()) {
				progressBar.setEnabled(false);
			}
		}
		// Progress is a fraction scaled to the bar's 0–100 range and truncated, e.g. 0.375 becomes
		// 37.
		this.progressBar.setValue((int) (100 * progress));
		this.detailLabel.setText(detailInfo);
	}
}
