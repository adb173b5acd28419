/*
 * Builds a Swing panel that lists the actions of a BlockActionGroup in a single GridBagLayout
 * column through GuiUtils. The panel shows a translated heading carrying the action count, then
 * one HTML label per listable action, then a filler label that takes the leftover height. The
 * group it was built from is stored in the panel.
 */
package com.selrenix.rest.doccontroller.collectionupdate;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.GuiUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BlockActionPanel extends JPanel {
  BlockActionGroup group;

  public BlockActionPanel (Document doc, BlockActionGroup group) {
    super (new GridBagLayout());
    this.group = group;

    JLabel title = new JLabel();
    // A null group or a null list gives a count of zero in the heading. Otherwise the count covers
    // every action, including the ones the loop below skips.
    if (this.group != null && this.group.actions != null) {
      title.setText(Messages.translate("_FehlerBeiGleichzeitigerAusfuehrung", this.group.actions.size()));
    }
    else {
      title.setText(Messages.translate("_FehlerBeiGleichzeitigerAusfuehrung", 0));
    }

    GuiUtils.addGridBagComponent (this, title,
                                  1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                                  new Insets (5, 5, 5, 5),
                                  GridBagConstraints.WEST);

    if (this.group != null && this.group.actions != null) {
      // The heading sits on row 1, and the action rows start at row 3, so row 2 stays empty.
      int row = 3;
      for (final BlockAction action : this.group.actions) {
        // Only actions that have a description, are not hidden, are rejectable and have no
        // collection update get a row. Skipped actions leave no gap, because the row counter
        // advances only when a label is added.
        if (action.description != null &&
            action.hiddenAction == false &&
            action.isUnrejectable == false &&
            action.hasCollectionUpdate() == false) {
          String titleAction = action.getDescriptionText(doc);
          // For a single protocol comment addition, the panel shows the raw description text
          // instead of the text from getDescriptionText(doc).
          if (action.isSingleProtocolCommentAdd()) {
            titleAction = action.description.getDescription();
          }

          // The html wrapper makes the JLabel render the text as HTML, and the left inset of 15
          // indents each item under the heading.
          GuiUtils.addGridBagComponent (this, new JLabel("<html><p>- " + titleAction + "</p></html>"),
                                        1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
                                        new Insets (2, 15, 2, 5),
                                        GridBagConstraints.WEST);
        }
      }
      // empty filler label that takes up the remaining vertical space
      GuiUtils.addGridBagComponent (this, new JLabel(""),
                                    1, row++, 1, 1, 0.0, 1.0, GridBagConstraints.NONE,
                                    new Insets (0, 5, 0, 5),
                                    GridBagConstraints.WEST);
    }
  }
}
