package com.selrenix.rest.manager;
import com.selrenix.rest.SClient.Adapter.BooleanCallback;
import com.selrenix.rest.SClient.User.KeyBound;
import com.selrenix.rest.SClient.User.SUser;
import com.selrenix.rest.SClient.connection.ResultCallback2;
import com.selrenix.rest.SClient.connection.Settings;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.ValidatedField;
import com.selrenix.rest.gui.validation.LengthStringConverter;
import com.selrenix.rest.gui.validation.PasswordConverter;
import com.selrenix.rest.gui.validation.RequiredStringConverter;
import com.selrenix.rest.gui.validation.ValidationException;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.tools.LayoutUtil;
import com.selrenix.tools.swing.DescriptionLabel;
import com.selrenix.tools.swing.DocumentListenerAdapter;
import com.selrenix.tools.JavaVersion;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

public abstract class AbstractAutoLogin implements BooleanCallback{
 public class KeyBoundDialog extends JDialog {

     protected Icon icon;

     /**
      * Written by the background thread started below and read by the create thread; volatile
      * makes that write visible across threads. If the early build has not finished when create
      * runs, the create thread builds its own KeyBound.
      */
     private volatile KeyBound keyBound;


     protected void build(String title, boolean neu, String userName, final Settings settings) {
         // A null title selects the default for the mode; any given title is used as is.
         if (title == null) {
             if (neu) {
                 // Only a new-user dialog with no given title starts building the KeyBound early,
                 // off the event thread. With a given title it is built on demand when the user is
                 // created.
                 new Thread(() -> {
                     keyBound = new KeyBound(true);
                 }).start();
                 title = Messages.get("UserAnmeldung");
             } else {
                 title = Messages.get("UserAenderung");
             }
         }
         JLabel headerLabel = new JLabel(title);
         final JTextField userNameTextField = new JTextField(30);
         if (userName != null) {
             userNameTextField.setText(userName);
         }
         JTextField screenNameTextField = new JTextField(30);

         final JTextField passwordField = new JPasswordField(30);
         JCheckBox extraEmailCheckBox = new JCheckBox();
         final JTextField extraEmailTextField = new JTextField(30);
         new JTextField(30);

         final JCheckBox passwordChangeCheckbox = new JCheckBox();
         final JTextField passwordChangeField = new JPasswordField(30);

         final JLabel oldPwLabel = new JLabel(Messages.get("AltesPasword"));
         final JLabel passwordLabel = new JLabel(Messages.get("Password"));


         // In the edit dialog the fields come from getUser(), overriding any userName argument.
         // The extra email box is ticked only when an extra email is stored.
         if (!neu) {
             SUser user = getUser();
             userNameTextField.setText(user.getUserName());
             screenNameTextField.setText(user.getScreenName());
             if (user.getExtraEmail() != null) {
                 extraEmailCheckBox.setSelected(true);
                 extraEmailTextField.setText(user.getExtraEmail());
             }
         }

         ValidatedField passwordValidatedField = new ValidatedField();
         passwordField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
             @Override
             public void update(DocumentEvent e) {
                 // Keeps passwordValidatedField's text equal to the password field on every
                 // document change.
                 passwordValidatedField.setText(passwordField.getText());
             }
         });

         passwordField.addFocusListener(new FocusAdapter() {
             @Override
             public void focusGained(FocusEvent e) {}

             @Override
             public void focusLost(FocusEvent e) {
                 if (passwordField.getText() != null && passwordField.getText().trim().length() < 1) {
                 }
             }
         });
         ValidatedField oldPasswordField = new ValidatedField() {
              final PasswordConverter passwordConverter = new PasswordConverter(true);
              final SUser tempUser = new SUser();

             // Derives the stored form of the typed text through changePassword on a scratch SUser
             // and compares it, ignoring case, with the current user's password. Returns false
             // when the user has no stored password or the converter rejects the text.
             protected boolean isPasswordValid() {
                 boolean bool = false;
                 if (getUser().password != null) {
                     try {
                         String password = passwordConverter.convert(this.text);
                         tempUser.changePassword(getUser().getUserName(), password);
                         // das Passwort zwischen Feld und Server muss gleich sein.
                         if (tempUser.password.equalsIgnoreCase(getUser().password)) {
                             bool = true;

                         }
                     } catch (ValidationException e) {
                     }

                 }
                 return bool;
             }

             @Override
             public int getStatus() {
                 // 100 means the old password matches and 0 means anything else. The check runs
                 // again on every call, and callers compare against exactly 100.
                 return isPasswordValid() ? 100 : 0;
             }
         };

         passwordChangeField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
             @Override
             public void update(DocumentEvent e) {
                 // Each edit of the old-password field re-checks it. The new password field and
                 // its label are enabled only while the change box is ticked and the old password
                 // matches, and focus moves to the new field once it does.
                 oldPasswordField.setText(passwordChangeField.getText());
                 passwordField.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStatus() == 100);
                 passwordLabel.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStatus() == 100);
                 if (oldPasswordField.getStatus() == 100) {
                     passwordField.requestFocus();
                 }
             }
         });
         passwordChangeField.addFocusListener(new FocusAdapter() {
             @Override
             public void focusGained(FocusEvent e) {}

             @Override
             public void focusLost(FocusEvent e) {
                 if (passwordChangeField.getText() != null && passwordChangeField.getText().trim().length() < 1) {
                 }
             }
         });


         if (!neu) {
             passwordChangeCheckbox.setAction(new AbstractAction() {
                 @Override
                 public void actionPerformed(ActionEvent e) {
                     passwordChangeField.setEnabled(passwordChangeCheckbox.isSelected());
                     passwordField.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStatus() == 100);
                     oldPwLabel.setEnabled(passwordChangeCheckbox.isSelected());
                     passwordLabel.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStatus() == 100);
                     if (passwordChangeCheckbox.isSelected()) {
                         passwordChangeField.requestFocus();
                     }
                 }
             });
             // setAction does not fire the action, so the initial enabled state is applied here by
             // hand. Only the edit dialog does this; in a new-user dialog the password field stays
             // enabled.
             passwordChangeField.setEnabled(passwordChangeCheckbox.isSelected());
             passwordField.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStatus() == 100);
             oldPwLabel.setEnabled(passwordChangeCheckbox.isSelected());
             passwordLabel.setEnabled(passwordChangeCheckbox.isSelected() && oldPasswordField.getStatus() == 100);

         }

         extraEmailCheckBox.addActionListener(new ActionListener() {
             @Override
             public void actionPerformed(ActionEvent e) {
                 extraEmailTextField.setEnabled(extraEmailCheckBox.isSelected());
                 if (extraEmailCheckBox.isSelected()) {
                     extraEmailTextField.requestFocus();
                 }
             }
         });
         extraEmailTextField.setEnabled(extraEmailCheckBox.isSelected());
         extraEmailCheckBox.setText(Messages.get("ExtraEmail"));

         passwordChangeCheckbox.setText(Messages.get("PasswordAendern"));
         final JButton createButton = new JButton();
         final JButton saveButton = new JButton();

         createButton.setAction(new AbstractAction(Messages.get("NeuenBenutzerErstellen")) {
             @Override
             public void actionPerformed(ActionEvent e) {
                 final LengthStringConverter sc = new LengthStringConverter(true);
                 final PasswordConverter pc = new PasswordConverter(true);
                 try {
                     // Converters run in field order: user name, password, screen name, extra
                     // email. The first rejection puts its message into the header, and nothing is
                     // sent.
                     final String userName = sc.convert(userNameTextField.getText());
                     final String password = pc.convert(passwordField.getText());
                     final String screenName = sc.convert(screenNameTextField.getText());


                     // Without the extra email box ticked, null is sent and the text field is not
                     // validated.
                     final String extraEmail = extraEmailCheckBox.isSelected() ? sc.convert(extraEmailTextField.getText()) : null;
                     // Disabled before the thread starts, so a second click cannot send a second
                     // create request while the first is running.
                     createButton.setEnabled(false);

                     new Thread() {
                         @Override
                         public void run() {
                             if (keyBound == null) {
                                 keyBound = new KeyBound(true);
                             }
                             getServer().createUser(new ResultCallback2() {
                                 public void handleCreate(Boolean b, Exception t) {
                                     // Replacing the action also re-enables the button, because
                                     // setAction takes the enabled state from the new
                                     // AbstractAction, which starts enabled. This happens on
                                     // success and on failure alike. The login reuses the user
                                     // name and password validated at create time.
                                     createButton.setAction(new AbstractAction(Messages.get("Login")) {
                                         @Override
                                         public void actionPerformed(ActionEvent e) {
                                             getServer().login(new ResultCallback2() {
                                                 public void handleLogin(Boolean b, Exception t) {
                                                     // The dialog is hidden before the result is checked,
                                                     // on success and failure alike.
                                                     KeyBoundDialog.this.setVisible(false);
                                                     if (b) {
                                                         // A null owner is passed for the main window.
                                                         openMainWindow((Window) null);
                                                     } else {
                                                         String msg = Messages.get("BenutzerKOnnteNichtEingeloggtWerden");

                                                         showError(msg, userName, null);
                                                     }
                                                 }

                                                 @Override
                                                 public void onResult(Object r, Exception e) {
                                                     handleLogin((Boolean) r, e);
                                                 }
                                             }, userName, password);
                                         }
                                     });
                                     if (b) {
                                         headerLabel.setText(Messages.get("BenutzerWurdeErfolgreichAngelegt"));
                                     } else {
                                         headerLabel.setText(Messages.get("BenutzerKonnteNichtErstelltWerden"));
                                     }
                                     // A non-blank exception message replaces the success or
                                     // failure text set above.
                                     if (t != null && t.getMessage() != null && !t.getMessage().trim().equalsIgnoreCase("")) {
                                         headerLabel.setText(t.getMessage());
                                     }
                                     headerLabel.repaint();
                                 }

                                 @Override
                                 public void onResult(Object r, Exception e) {
                                     handleCreate((Boolean) r, e);
                                 }
                             }, keyBound, userName, password, screenName, extraEmail, false, getSettings());

                         }
                     }.start();

                 } catch (ValidationException ve) {
                     headerLabel.setText(ve.getMessage());
                     headerLabel.repaint();
                 }
             }
         });

         /**
          * erst wenn der Dialog sichtbar wird, wird der Fokus auf das UserName Feld gesetzt
          */
         userNameTextField.addComponentListener(new ComponentAdapter() {
             @Override
             public void componentShown(ComponentEvent e) {
                 userNameTextField.requestFocus();
                 userNameTextField.requestFocusInWindow();
             }
         });


         final GridBagLayout layout = new GridBagLayout();
         final JPanel contentPanel = new JPanel(layout);
         int i = 1;
         LayoutUtil.addToPanel(contentPanel, headerLabel, 0, i++, 5, 1, 0.0, 0.0, 0, new Insets(10, 10, 1, 10), 512);
         LayoutUtil.addToPanel(contentPanel, new JLabel(Messages.get("UserName")), 0, i++, 2, 1, 0.0, 0.0, 0, new Insets(30, 10, 1, 10), 512);
         LayoutUtil.addToPanel(contentPanel, userNameTextField, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 5, 10), 512);
         LayoutUtil.addToPanel(contentPanel, new DescriptionLabel(Messages.get("UserNameDescr")), 0, i++, 2, 1, 0.0, 0.0, 0, new Insets(0, 12, 1, 10), 512);

         LayoutUtil.addToPanel(contentPanel, new JLabel(Messages.get("ScreenName")), 0, i++, 2, 1, 0.0, 0.0, 0, new Insets(20, 10, 1, 10), 512);
         LayoutUtil.addToPanel(contentPanel, screenNameTextField, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 5, 10), 512);
         LayoutUtil.addToPanel(contentPanel, new DescriptionLabel(Messages.get("ScreenNameDesc")), 0, i++, 2, 1, 0.0, 0.0, 0, new Insets(0, 12, 1, 10), 512);

         if (!neu) {
             LayoutUtil.addToPanel(contentPanel, passwordChangeCheckbox, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 1, 10), 512);
             LayoutUtil.addToPanel(contentPanel, oldPwLabel, 0, i++, 2, 1, 0.0, 0.0, 0, new Insets(15, 10, 1, 10), 512);
             LayoutUtil.addToPanel(contentPanel, passwordChangeField, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 5, 10), 512);
             LayoutUtil.addToPanel(contentPanel, new JLabel(""), 6, i, 1, 1, 0.0, 0.0, 1, new Insets(10, 0, 10, 1), 512);
             i++;
         }
         LayoutUtil.addToPanel(contentPanel, passwordLabel, 0, i++, 2, 1, 0.0, 0.0, 0, new Insets(20, 10, 1, 10), 512);
         LayoutUtil.addToPanel(contentPanel, passwordField, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 5, 10), 512);
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 6, i, 1, 1, 0.0, 0.0, 1, new Insets(10, 0, 30, 1), 512);
         i++;
         LayoutUtil.addToPanel(contentPanel, extraEmailCheckBox, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 1, 10), 512);
         LayoutUtil.addToPanel(contentPanel, extraEmailTextField, 0, i++, 5, 1, 0.0, 0.0, 1, new Insets(1, 10, 1, 10), 512);
         // This filler gets weight 1.0 in both directions, so it takes up extra space above the
         // buttons.
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 0, i++, 5, 1, 1.0, 1.0, 1, new Insets(1, 10, 1, 10), 512);

         JButton b3;
         b3 = new JButton(new AbstractAction(Messages.get("Schliessen")) {
             @Override
             public void actionPerformed(ActionEvent e) {
                 setVisible(false);
             }
         });
         saveButton.setAction(new AbstractAction(Messages.get("AenderungenSpeichern")) {
             @Override
             public void actionPerformed(ActionEvent e) {
                 final RequiredStringConverter rsc = new RequiredStringConverter(true);
                 final PasswordConverter pc = new PasswordConverter(true);
                 try {
                     String userName = rsc.convert(userNameTextField.getText());
                     String screenName = rsc.convert(screenNameTextField.getText());
                     SUser oldUser = getUser();
                     SUser user = null;
                     if (oldUser != null) {
                         // Edits go to the copy, so the object returned by getUser() is not
                         // changed here before the server replies.
                         user = oldUser.copy();
                         user.setScreenName(screenName);
                     }
                     // There are three cases. With a password change, the old password must match.
                     // Without one, a changed user name either re-sets the password from the new
                     // name or, when no password is set, is refused with a request to log out and
                     // in again. Names are compared ignoring case, so a change in case alone
                     // triggers neither.
                     if (passwordChangeCheckbox.isSelected()) {
                         if (oldPasswordField.getStatus() == 100) {
                             user.changePassword(userName, pc.convert(passwordField.getText()));
                         } else {
                             throw new ValidationException(pc, Messages.get("PasswordNichtGleich"));
                         }

                     } else {
                         if (user.isPasswordSet()) {
                             if (!oldUser.getUserName().equalsIgnoreCase(userName)) {
                                 user.setPassword(userName);
                             }
                         } else {
                             if (!oldUser.getUserName().equalsIgnoreCase(userName)) {
                                 throw new ValidationException(rsc, Messages.get("BitteLoggenSieSichAusUndWiederEin"));
                             }
                         }
                     }

                     String extraEmail = null;
                     if (extraEmailCheckBox.isSelected()) {
                         extraEmail = rsc.convert(extraEmailTextField.getText());
                         if (user != null) {
                             user.setExtraEmail(extraEmail);

                         }

                     } else {
                         // Unticking the extra email box clears any stored extra email on save.
                         user.setExtraEmail(null);

                     }
                     // Only the save button is re-enabled by the update callback; the create
                     // button stays disabled.
                     saveButton.setEnabled(false);
                     createButton.setEnabled(false);


                     headerLabel.setText(Messages.get("UpdateBenutzer"));
                     if (user != null) {
                         SUser user2 = user;
                         new Thread(() -> {
                             getServer().updateUser(new ResultCallback2() {
                                 public void handleUpdate(Boolean b, Exception t) {
                                     String msg = null;

                                     if (b) {
                                         msg = Messages.get("BenutzerWurdeGeaendert");
                                         // On success, a fresh edit dialog for the same owner,
                                         // titled with the success message, takes this dialog's
                                         // bounds, and this one is hidden.
                                         KeyBoundDialog dialog = new KeyBoundDialog(KeyBoundDialog.this.getOwner(), msg, false, null, settings);
                                         dialog.setBounds(KeyBoundDialog.this.getBounds());
                                         KeyBoundDialog.this.setVisible(false);
                                     } else {
                                         msg = Messages.get("BenutzerKonnteNichtGeaendertWerden");

                                         if (t != null && t.getMessage() != null) {
                                             // The server message is appended directly, with no
                                             // separator.
                                             msg += t.getMessage();
                                         }
                                     }
                                     headerLabel.setText(msg);
                                     saveButton.setEnabled(true);

                                 }

                                 @Override
                                 public void onResult(Object r, Exception e) {
                                     handleUpdate((Boolean) r, e);
                                 }
                             }, user2);
                         }).start();


                     }

                 } catch (ValidationException ve) {
                     headerLabel.setText(ve.getMessage());
                 } catch (UnsupportedEncodingException uee) {
                     headerLabel.setText(uee.getMessage());
                 }
             }
         });
         /**
          * Leere JLabel werden hinzugefügt, damit das Layout besser aussieht.
          */
         i++;
         // These fillers use the fixed values 1 and 6 rather than i.
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 0, 1, 1, 1, 0.0, 0.0, 1, new Insets(1, 5, 1, 5), 512);
         LayoutUtil.addToPanel(contentPanel, new JLabel(""), 0, 6, 1, 1, 0.0, 0.0, 1, new Insets(1, 5, 1, 5), 512);

         LayoutUtil.addToPanel(contentPanel, b3, 1, i, 1, 1, 0.0, 0.0, 1, new Insets(1, 5, 1, 5), 512);
         if (neu) {
             createButton.setDefaultCapable(true);
             LayoutUtil.addToPanel(contentPanel, createButton, 4, i, 1, 1, 0.0, 0.0, 1, new Insets(1, 5, 1, 5), 512);
             getRootPane().setDefaultButton(createButton);
             // White text is used only when both version checks pass.
             if (JavaVersion.isModern() && JavaVersion.majorVersion() >= 10) {
                 createButton.setForeground(Color.white);
             }
         } else {
             saveButton.setDefaultCapable(true);
             LayoutUtil.addToPanel(contentPanel, saveButton, 4, i, 1, 1, 0.0, 0.0, 1, new Insets(1, 5, 1, 5), 512);
             getRootPane().setDefaultButton(saveButton);
             if (JavaVersion.isModern() && JavaVersion.majorVersion() >= 10) {
                 saveButton.setForeground(Color.white);
             }

         }

         setContentPane(contentPanel);
         pack();
         // Groesse der box besser einstellen.
         if (neu) {
             // Overrides the packed size. The edit dialog is taller because it carries three extra
             // rows for the password change.
             setSize(450, 500);
         } else {
             setSize(450, 600);
         }
         setResizable(false);
         ViewManager.center(getOwner(), this);
         // build ends by centering and showing the dialog, so everything must be set up before it
         // is called.
         setVisible(true);

     }

 }

 public class LoginDialog extends JDialog {

     protected Icon icon;

     public JLabel messageLabel;
     public JButton actionButton;


     public LoginDialog(Window owner, String titleString, String messageString) {
         super(owner);
         // Passes no listener and defaults to a LengthStringConverter.
         buildLoginDialog(titleString, messageString, null, new LengthStringConverter(true));
     }

     public LoginDialog(Window owner, String titleString, String messageString, ActionListener l, RequiredStringConverter sc) {
         super(owner);
         buildLoginDialog(titleString, messageString, l, sc);
     }


 }





}
