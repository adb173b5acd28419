package com.selrenix.rest.gui.icon;

import com.selrenix.base.ui.table.StripedTableUI;
import com.selrenix.rest.SClient.Adapter.SCollectionUserRights;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * Base class for dialogs that show a table of files
 * 
 */
public abstract class AbstractFileDialog
  extends JDialog implements DocChangeListener, ManagedWindow
{
  //==============================================================================

  protected class EmptyFocusListener implements FocusListener
  {
    public void focusGained( FocusEvent event) {}
    public void focusLost  ( FocusEvent event) {}
  }//EmptyFocusListener class

  //==============================================================================

  protected class HeaderCornerPanel extends JPanel
  {
    final Border headerBorder =  UIManager.getBorder("TableHeader.cellBorder");

    protected void paintComponent( Graphics graphics)
    {
      // The border is painted one pixel wider than the panel, so its right edge falls outside and
      // is clipped. The corner then looks like a continuation of the header cells.
      headerBorder.paintBorder( this, graphics, 0, 0, this.getWidth() + 1, this.getHeight());
    }//paintComponent()
  }//HeaderCornerPanel

  //==============================================================================

  protected JScrollPane createScrollPane()
  {
    table = new FileTable();

    // These UIManager entries are global and apply to every component that reads these keys, not
    // just this table.
    UIManager.put( "List.stripedBackground1", new Color( 242,242,242));
    UIManager.put( "List.stripedBackground2", Color.white);
    table.setUI( new StripedTableUI());
    table.putClientProperty( "List.style", "striped");

    model = new FileTableModel( this, table);
    configureTable();
    RowSelectionModel selModel = new RowSelectionModel( model);
    if ( isMultiSelect())
    {
      selModel.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
    else
    {
      selModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
    }
    table.setModel( model);

    for ( int i = 0; i < model.columnWidths.length; i++)
      table.getColumnModel().getColumn( i).setPreferredWidth( model.columnWidths[i]);

    // A click count of 100 means mouse clicks never start editing in practice, so renaming begins
    // only when code starts it.
    table.setDefaultEditor( File.class, new CellEditor());
    ((DefaultCellEditor)table.getDefaultEditor(File.class)).setClickCountToStart( 100);
    
    JTextField editor = (JTextField)((DefaultCellEditor)table.getDefaultEditor(File.class)).getComponent();
    // The original editor border is kept inside a 25-pixel empty left inset.
    editor.setBorder( new CompoundBorder( new EmptyBorder( 0, 25, 0, 0), editor.getBorder()));
    editor.addFocusListener( new FocusAdapter()
    {
      public void focusLost( FocusEvent event)
      {
        // Any loss of focus commits the edit, so clicking elsewhere never leaves a half-finished
        // name open.
        table.getDefaultEditor(File.class).stopCellEditing();
      }//focusLost()
    });

    // Escape restores the original text and ends editing
    editor.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0), "cancelEditAction");
    // Escape puts the text back to its start value and then stops editing rather than cancelling.
    // The original text is therefore committed as the value. If the editor's textField is null,
    // the current text is committed unchanged.
    editor.getActionMap().put( "cancelEditAction", new AbstractAction()
    {
      public void actionPerformed( ActionEvent event)
      {
        if (((CellEditor)table.getDefaultEditor(File.class))
          .textField != null)
        {
          editor.setText( ((CellEditor)table.getDefaultEditor(File.class)).textField.getStartValue());
        }//if
        ((CellEditor)table.getDefaultEditor(File.class)).stopCellEditing();
      }//actionPerformed()
    });
    table.setSelectionModel( selModel);
    table.getSelectionModel().addListSelectionListener( createSelectionListener( this));
    addPropertyChangeListener( model);

    table.addFocusListener( new EmptyFocusListener());

    ColumnHeader header = new ColumnHeader( table.getColumnModel());
    table.setTableHeader( header);
    table.setRowMargin( 0);
    table.setIntercellSpacing( new Dimension(0,1));
    table.setShowVerticalLines( false);
    table.setShowHorizontalLines( false);
    
    Font font = table.getFont();
    table.setDefaultRenderer( File.class, new FileNameRenderer( font));
    table.setDefaultRenderer( Date.class, new DateRenderer( font));
    table.setDefaultRenderer( SCollectionUserRights.class, new RightsCellRenderer( font));
    table.setDefaultRenderer( FileStatus.class, new FileCellRenderer( font));
    table.addMouseListener( new MouseAdapter()
    {
      int lastRow = -1;
      int lastColumn = -1;

      public void mousePressed( MouseEvent event)
      {
        int row = table.rowAtPoint( event.getPoint());
        int column = table.columnAtPoint( event.getPoint());
    	
        Object clickedFile = table.getValueAt( row, column);
        if ( event.isPopupTrigger() && (clickedFile instanceof UserFileIndexEntry))
        {
          JPopupMenu popup = createPopupMenu( (UserFileIndexEntry)clickedFile, row);
          popup.show( table, event.getX(), event.getY());
        }//if
      }//mousePressed()

      public void mouseClicked( MouseEvent event)
      {
        int row = table.rowAtPoint( event.getPoint());
        int column = table.columnAtPoint( event.getPoint());
    	
        Object clickedFile = table.getValueAt( row, column);
        
        if ( table.isEditing())
        {
          if ( (lastRow != row) || (lastColumn != column))
          {
            table.getCellEditor().stopCellEditing();
          }//if
        }//if

        // Only a left-button double click opens a file, and only while doubleClickOpens is true.
        if ( (SwingUtilities.isLeftMouseButton( event)) && (event.getClickCount() > 1) && doubleClickOpens)
        {
          if ( clickedFile instanceof UserFileIndexEntry)
          {
            openEntry( (UserFileIndexEntry)clickedFile);
          }//if
        }//if
      }//mouseClicked()
    });
    
    FontMetrics metrics = table.getFontMetrics( font);
    // Rows are at least 22 pixels high. A font height of 15 gives 22, and a font height of 28
    // gives 28.
    table.setRowHeight( Math.max( metrics.getHeight(), 22));

    JScrollPane scrollPane = new JScrollPane( table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // In a right-to-left default locale, the scroll bar moves to the left. The UPPER_TRAILING
    // corner follows it, so the header filler always sits above the scroll bar.
    scrollPane.setComponentOrientation( ComponentOrientation.getOrientation( Locale.getDefault()));
    scrollPane.setCorner( ScrollPaneConstants.UPPER_TRAILING_CORNER, new HeaderCornerPanel());
           
    scrollPane.setOpaque( false);
    // Typing into a selected row does not start an edit either, so the editor is opened only
    // programmatically.
    table.putClientProperty( "JTable.autoStartsEdit", Boolean.FALSE);

    return scrollPane;
  }//createScrollPane()

  //==============================================================================

  /**
   * Table
   */
  JTable table;
  /**
   * Table model
   */
  private FileTableModel model;
  /**
   * Flag: double-click opens the file
   */
  private boolean doubleClickOpens = true;
 }
