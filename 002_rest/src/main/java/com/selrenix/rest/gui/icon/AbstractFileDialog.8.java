package com.selrenix.rest.gui.icon;

import com.selrenix.rest.SClient.Adapter.IndexEntry;
import com.selrenix.rest.SClient.Adapter.SCollection;
import com.selrenix.rest.SClient.Adapter.UserAdapter;
import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.UserFiles.UserFileIndexEntry;
import com.selrenix.rest.UserFiles.UserFilesCollection;
import com.selrenix.rest.UserFiles.UserLinkedFile;
import com.selrenix.rest.doccontroller.DocChangeListener;
import com.selrenix.rest.gui.ManagedWindow;
import com.selrenix.rest.i18n.Translator;
import com.selrenix.serialization.data.Data;
import com.selrenix.GUITools.UIs.Aqua.DialogCustomizer;
import com.selrenix.GUITools.UIs.Aqua.AquaOptionPane;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class AbstractFileDialog
   extends JDialog
   implements DocChangeListener, ManagedWindow
{
   public UserFilesCollection userFiles;
   protected UserAdapter userAdapter;

   //----------------------------------------------------------------------------------------------
   public void deleteFiles( final ArrayList<UserFileIndexEntry> files, final boolean silent )
   {
      // option 1 is the confirming button; a silent deletion keeps this value
      int result = JOptionPane.NO_OPTION;
      if( !silent )
      {
         String[] options;
         String message;
         final JCheckBox checkBox;

         // One document among the entries is enough for the stricter prompt that must be ticked
         // before deleting.
         if( files.stream().anyMatch(IndexEntry::isDocument) )
         {
            options = new String[] { Translator.translate("Abbrechen"), Translator.translate("Loeschen") };
            message = Translator.translate("_DocumenteLoeschenFrage", files.size(), files.get(0).getName() );
            checkBox = new JCheckBox();
            checkBox.setText( Translator.translate("DocumenteLoeschenFrage2") );
         }
         else
         {
            options = new String[] { Translator.translate("Abbrechen"), Translator.translate("VerknuepfungLoeschen") };
            message = Translator.translate("_VerknuepfungZuDokumentenLoeschenFrage", files.size(), files.get(0).getName() );
            checkBox = null;
         }

         if( checkBox != null )
         {
            checkBox.addActionListener( new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent event)
               {
                  // The dialog window is looked up at click time, so its default button follows
                  // the box's state.
                  Window window = SwingUtilities.getWindowAncestor( checkBox );
                  if( window != null && window instanceof JDialog )
                     ((JDialog) window).getRootPane().getDefaultButton().setEnabled( checkBox.isSelected() );
               }
            } );
         }

         result = AquaOptionPane.showOptionDialog( this, new Object[] { new JLabel( message ), checkBox },
            "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1], new DialogCustomizer()
            {
               @Override
               public void prepare(JDialog dialog)
               {
                  if( checkBox != null )
                  {
                     // The default button starts disabled, so documents can only be deleted after
                     // the box is ticked.
                     dialog.getRootPane().getDefaultButton().setEnabled( false );
                  }
               }
            } );
      }

      final AtomicInteger pending = new AtomicInteger( files.size() );
      final ArrayList<Exception> errors = new ArrayList(files.size() );
      // the deletions run one after another: each finished one starts the next
      final LinkedList<Runnable> tasks = new LinkedList<>();

      final ResultCallback2<Boolean> callback =
      new ResultCallback2<Boolean>()
      {
         @Override
         public void onResult(Boolean value, Exception ex)
         {
            if( !value )
            {
               // A failure without an exception still gets a message, so every failure is counted.
               if( ex == null )
               {
                  ex = new IOException( Translator.translate("_ErrorDocKonnteNichtGeloeschtWerden", files.size() ) );
               }
               errors.add( ex );
            }
            // Counts down once per finished deletion. With three files: 2 starts the second, 1 the
            // third, 0 ends the chain and reports errors.
            int todo = pending.decrementAndGet();
            if( todo <= 0 )
            {
               if( !errors.isEmpty() )
               {
                  String msg = "";
                  for( Exception exception : errors )
                  {
                     msg += ( "\n" + exception.getMessage() );
                  }

                  // A silent deletion collects errors but never shows them.
                  if( !silent )
                     AquaOptionPane.showMessage( AbstractFileDialog.this, Translator.translate("_ErrorDocKonnteNichtGeloeschtWerden", files.size() ) );
               }
            }
            else if( !tasks.isEmpty() )
            {
               tasks.pollFirst().run();
            }
         }
      };

      // Any result other than the confirming button, including cancel, deletes nothing.
      if( result == JOptionPane.NO_OPTION )
      {
         for( final UserFileIndexEntry entry : files )
         {
            tasks.add( new Runnable()
            {
               @Override
               public void run()
               {
                  Logger.getLogger(AbstractFileDialog.class.getName()).log(Level.INFO, "\n + delete Element" + entry.getId() + " und " + entry.name);
                  if( entry.isLinked() )
                  {
                     // Lookup and load failures go to the callback as failures, so the next
                     // deletion still starts.
                     try {
                        if( UserLinkedFile.class.isAssignableFrom( Class.forName(entry.className) ) )
                        {
                           userFiles.loadData( new SCollection.DataCallback()
                           {
                              @Override
                              public void onResult(Data data, Exception ex )
                              {
                                 // Only a loaded UserLinkedFile has its link deleted. Anything
                                 // else fails with the loader's exception, which may be null.
                                 if (data != null && data instanceof UserLinkedFile )
                                    userAdapter.deleteLink(callback, userFiles, (UserLinkedFile) data, userAdapter.getUserId());
                                 else
                                    callback.onResult( false, ex );
                              }
                           }, entry.getId(), UserLinkedFile.class.getName() );
                        }
                        else {
                           try
                           {
                              userFiles.deleteDocument(callback, entry.getId() );
                           }catch( DataException ex )
                           {
                              callback.onResult( false, ex );
                           }
                        }
                     } catch( ClassNotFoundException ex )
                     {
                        callback.onResult( false, ex );
                     }
                  }
                  else
                  {
                     // Entries that are not linked are deleted as folders.
                     userFiles.deleteFolder( callback, entry.getId() );
                  }
               }
            });
         }

         // Starts the chain; the callback runs each later task. Every task must end in exactly one
         // callback call, or the chain stops. The files list must hold at least one entry, as must
         // the prompt, which reads the first name.
         tasks.pollFirst().run();

      }
   }
}
