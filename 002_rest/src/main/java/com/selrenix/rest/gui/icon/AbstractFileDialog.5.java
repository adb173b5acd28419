package com.selrenix.rest.gui.icon;

import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.resources.Messages;
import com.selrenix.tools.GridBagHelper2;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Dialog that swaps three views inside contentPanel: a list view, a progress view and a
 * new-project form.
 */
public abstract class AbstractFileDialog extends JDialog implements DocChangeListener, ManagedWindow {

    private ShortcutAction saveAction;

    protected JPanel contentPanel = new JPanel(new GridBagLayout());

    JTextField nameField = new JTextField();


    JButton saveButton = new JButton();

    JButton cancelButton = new JButton();

    JButton createButton;


    ProgressPanel progressPanel;

    JTable table;

    private boolean progressShown = false;
    /**
     * Volatile so a write here is visible to reads on other threads.
     */
    private volatile boolean formShown = false;
    private ShortcutAction createAction;
    private boolean selectionEnabled = true;


    /**
     * Static, so it applies to every dialog: when true, showNewProjectForm creates the project
     * from the trimmed name without showing the form.
     */
    public static boolean createDirectly = true;


    protected void stopTableEditing() {
        // Commits a pending cell edit so its value is not lost.
        if (table != null && table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
    }

    protected void showProgressView() {
        // createButton and progressPanel must be set before this is called.
        contentPanel.removeAll();
        createButton.setVisible(false);

        GridBagHelper2.add(contentPanel, progressPanel, 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), GridBagConstraints.WEST);
        progressShown = true;
        applyVisibility();

        // Needed after removeAll and add so the new layout is computed and drawn.
        revalidate();
        repaint();

    }

    protected void showListView() {
        contentPanel.removeAll();
        formShown = false;

        createButton.setVisible(true);
        getRootPane().setDefaultButton(createButton);
        createButton.setAction(createAction);

        progressShown = false;
        selectionEnabled = true;
        // Requires table to be set; selects only the first row.
        table.getSelectionModel().setSelectionInterval(0, 0);

        applyVisibility();

        revalidate();
        repaint();
    }

    protected void showNewProjectForm() {
        if (createDirectly) {
            // Skip the form and create the project from the current name right away
            createProject(nameField.getText().trim());
        } else {


            formShown = true;
            resetFields();
            contentPanel.removeAll();
            GridBagHelper2.add(contentPanel, nameField, 1, 1, 1, 1, 1., 0., GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), GridBagConstraints.WEST);

            GridBagHelper2.add(contentPanel, cancelButton, 2, 1, 1, 1, 0., 0., GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);
            GridBagHelper2.add(contentPanel, saveButton, 3, 1, 1, 1, 0., 0., GridBagConstraints.NONE, new Insets(10, 10, 10, 10), GridBagConstraints.EAST);

            createButton.setVisible(false);
            saveButton.setAction(saveAction);
            // Enabled only when the field holds more than 3 characters at this point.
            saveButton.setEnabled(nameField.getDocument().getLength() > 3);
            saveButton.setDefaultCapable(true);
            getRootPane().setDefaultButton(saveButton);
            saveButton.repaint();
            nameField.setVisible(true);


            nameField.setText(Messages.getString("NeuesProjektPresetName"));


            nameField.requestFocus();
            progressShown = false;

            selectionEnabled = false;
            table.clearSelection();
            applyVisibility();
            revalidate();
            repaint();
        }


    }


}
