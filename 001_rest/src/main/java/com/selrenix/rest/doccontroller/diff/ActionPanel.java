/*
 * Builds a Swing panel for a group of actions: a heading label takes a localized message filled
 * with the group's action count, then one bulleted label per qualifying action is stacked below it
 * in one column, and a final empty label takes the spare vertical space.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.GridBagUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ActionPanel extends JPanel {

    ActionGroup group ;

    public ActionPanel(Document document, ActionGroup actions) {
        super(new GridBagLayout()) ;
        this.group = actions ;
        JLabel label = new JLabel() ;
        // A null group or null action list shows a count of zero; the count includes actions that
        // get no row below.
        if (group!=null && group.actions != null) {
            label.setText(com.selrenix.rest.i18n.Messages.getMessage("_FehlerBeiGleichzeitigerAusfuehrung", group.actions.size())) ;
        } else {
            label.setText(com.selrenix.rest.i18n.Messages.getMessage("_FehlerBeiGleichzeitigerAusfuehrung", 0)) ;
        }
        GridBagUtil.add(this, label, 1, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.WEST) ;
        if (group!=null && group.actions != null) {
            // Action rows start at position 3 and advance by one per shown action, so they sit
            // below the heading placed at 1.
            int index=3 ;
            for (BlockAction blockAction : group.actions) {
                // Only actions that have a description and are neither hidden, unrejectable nor
                // carry a collection update get a row.
                if (blockAction.description!=null && !blockAction.hiddenAction && !blockAction.isUnrejectable && !blockAction.hasCollectionUpdate()) {
                    String info = blockAction.getDescriptionText(document) ;
                    // For a single protocol-comment addition, the raw description text replaces
                    // the document-based text.
                    if (blockAction.isSingleProtocolCommentAdd())
                        info=blockAction.description.getDescription();
                    // The html wrapper makes JLabel render the text as HTML, so markup inside the
                    // description is interpreted.
                    JLabel descr = new JLabel("<html><p>- "+info+"</p></html>") ;
                    GridBagUtil.add(this, descr, 1, index++, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(2,15,2,5), GridBagConstraints.WEST) ;
                }
            }
            // This filler differs from the rows by passing 1 in the vertical weight slot, which
            // pushes the visible rows to the top when the panel is taller than needed.
            GridBagUtil.add(this, new JLabel(""), 1, index++, 1, 1, 0, 1, GridBagConstraints.NONE, new Insets(0,5,0,5), GridBagConstraints.WEST) ;
        }

    }

}
