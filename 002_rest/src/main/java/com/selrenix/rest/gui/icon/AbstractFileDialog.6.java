package com.selrenix.rest.gui.icon;

import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.address.ShortcutAction;
import com.selrenix.rest.doccontroller.DocumentObserver;
import com.selrenix.rest.localization.Messages;
import com.selrenix.rest.gui.DialogComponent;
import com.selrenix.tools.GuiTools;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Abstract dialog that lays out a name field with OK and Cancel buttons and opens project entries
 * behind a progress task.
 */
public abstract class AbstractFileDialog extends JDialog implements DocumentObserver, DialogComponent {

    JButton hiddenButton;
    JTable fileTable;
    private ShortcutAction action;
    protected JPanel panel = new JPanel(new GridBagLayout());
    JTextField nameField = new JTextField();
    JButton okButton = new JButton();
    JButton cancelButton = new JButton();
    ProgressPanel progressPanel;
    ProgressTask openProcess;
    private boolean busy = false;
    private volatile boolean loading = false;
    private boolean ready = true;
    public static boolean simpleMode = true;
    
    protected void buildLayout() {
        // In simple mode the project is created straight from the trimmed name and no layout is
        // built.
        if (simpleMode) {
            createProject(nameField.getText().trim());
            return;
        }
        resetFields();
        loading = true;
        // Clearing first lets repeated calls rebuild the layout without duplicate components.
        panel.removeAll();
        GuiTools.add(panel, nameField, 1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 10, 10), GridBagConstraints.WEST);
        
        GuiTools.add(panel, okButton, 2, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10, 10),
                GridBagConstraints.EAST);

        GuiTools.add(panel, cancelButton, 3, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(10, 10, 10,
                10), GridBagConstraints.EAST);
        hiddenButton.setVisible(false);
        okButton.setAction(action);
        okButton.setEnabled(nameField.getDocument().getLength() > 3);
        
        okButton.setDefaultCapable(true);
        // Enter in the dialog triggers the OK button.
        getRootPane().setDefaultButton(okButton);
        okButton.repaint();
        nameField.setVisible(true);
        nameField.setText(Messages.translate("NeuesProjektPresetName"));
        nameField.requestFocus();
        busy = false;
        ready = false;
        fileTable.clearSelection();
        updateSelection();
        revalidate();
        repaint();
    }

    /**
     * Each call replaces openProcess, so the listener below responds only to the newest task.
     */
    private void openEntry(UserFileIndexEntry entry) {
        openProcess = new ProgressTask(Messages.translate("ProjektOeffnenProzess"), 20000L);
        openProcess.setListener(new ProgressListener() {
            // Finishes the dialog once the current open process has completed or stopped.
            @Override
            public void onProgress(ProgressTask source, double progress, String details) {
                if (openProcess != null) {
                    // Events from an earlier, replaced task are ignored; completion, done or
                    // cancellation each end the open.
                    if (openProcess == source && (progress == 1.0 || source.isDone() || source.isCancelled()))  {
                        finishOpen();
                    }
                } 
            }
        });
        progressPanel = new ProgressPanel(openProcess, true, false);        
        refreshList();
        loadProject(entry, openProcess);             
    }

}
