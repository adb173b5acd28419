/*
 * Swing panel that shows a BlockActionsException. It has a header label formatted with the number
 * of block actions, then one indented HTML label for each action that has a description, is not
 * hidden, not unrejectable and has no collection update. The header count covers every action in
 * the list, including those filtered out, and is 0 when the exception or its list is null.
 */
package com.selrenix.rest.doccontroller.diff;

import com.selrenix.rest.data.actions.BlockAction;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.serialization.data.Document;
import com.selrenix.tools.FontUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BlockActionsPanel extends JPanel
{

    BlockActionsException error;

    public BlockActionsPanel( Document doc, BlockActionsException argEx)
    {
        super(new GridBagLayout());
        this.error=argEx;

        JLabel mess = new JLabel();
        if( error!=null && error.blockActions!=null )
        {
            mess.setText( Messages.formatPlain("_FehlerBeiGleichzeitigerAusfuehrung",error.blockActions.size()));
        } else
        {
            mess.setText( Messages.formatPlain("_FehlerBeiGleichzeitigerAusfuehrung",0));
        }
        FontUtils.addComponent(this, mess, 1, 1, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(5,5,5,5), GridBagConstraints.WEST);

        if( error !=null && error.blockActions!=null)
        {

            // Action rows start at grid row 3, below the header placed in row 1.
            int y = 3;
            for( BlockAction pa: error.blockActions )
            {
                if( pa.description!=null  && !pa.hiddenAction && !pa.isUnrejectable && !pa.hasCollectionUpdate())
                {
                    String s = pa.getDescriptionText(doc);
                    // Single protocol comment additions show the raw description text instead of
                    // the text from getDescriptionText(doc).
                    if( pa.isSingleProtocolCommentAdd() )
                    {
                       s=pa.description.getDescription();
                    }
                    FontUtils.addComponent(this, new JLabel("<html><p>- "+s+"</p></html>"), 1, y++, 1, 1, 0, 0, GridBagConstraints.NONE, new Insets(2,15,2,5), GridBagConstraints.WEST);
                }
            }
            // An empty label is placed in the row after the last action row.
            FontUtils.addComponent(this, new JLabel(""), 1, y++, 1, 1, 0, 1, GridBagConstraints.NONE, new Insets(0,5,0,5), GridBagConstraints.WEST);
        }
    }

}
