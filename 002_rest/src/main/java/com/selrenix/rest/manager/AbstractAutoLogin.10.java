package com.selrenix.rest.manager;

import com.selrenix.GUITools.icons.TextIcon;
import com.selrenix.GUITools.UIs.Aqua.AquaDialogs;
import com.selrenix.GUITools.UIs.Aqua.AquaButtonStyler;
import com.selrenix.rest.SClient.Adapter.ServerApi;
import com.selrenix.rest.SClient.Adapter.TwoFactorRequiredException;
import com.selrenix.rest.SClient.common.DataException;
import com.selrenix.rest.SClient.common.ResultCallback2;
import com.selrenix.rest.gui.SelectableItem;
import com.selrenix.rest.gui.TextInput;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.validation.PasswordConverter;
import com.selrenix.rest.gui.validation.RequiredStringConverter;
import com.selrenix.rest.gui.validation.ValidationException;
import com.selrenix.rest.text.Messages;
import com.selrenix.tools.Layouts;
import com.selrenix.tools.design.colors.Palette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public abstract class AbstractAutoLogin implements ServerApi {

    public class LoginDialog extends JDialog {

        protected Icon icon;
        public JLabel messageLabel;
        public JButton forgotPasswordButton;

        /**
         * Builds the login dialog and shows it. If a listener is given, the
         * create-user button hands the entered user name to it instead of
         * creating the account here.
         */
        protected void showLogin(String message, String usrname,
                                 final ActionListener listener, final RequiredStringConverter converter) {
            if (null == message) {
                message = " ";
            }
            setTitle(Messages.get("Login"));
            final TextInput userNameField = new TextInput(30, null);
            userNameField.setColumns(25);
            if (usrname != null) {
                userNameField.setText(usrname);
            }
            messageLabel = new JLabel(message);

            forgotPasswordButton = new JButton(Messages.get("PasswortVergessenLabel"));
            forgotPasswordButton.setBorderPainted(false);
            forgotPasswordButton.setOpaque(false);
            forgotPasswordButton.setBorder(null);
            forgotPasswordButton.setFocusable(false);
            forgotPasswordButton.setForeground(Palette.getColor(500).getColor());
            forgotPasswordButton.addActionListener((e) -> {
                showPasswordReset(LoginDialog.this, userNameField.getText());
            });
            final SelectableItem passwordField = new SelectableItem(30, null);

            passwordField.setColumns(25);
            final JCheckBox always = new JCheckBox();
            always.setSelected(true);
            always.setOpaque(false);
            always.setText(Messages.get("PermanentEinloggenFrage"));

            final JButton createUserButton = new JButton();
            final JButton loginButton = new JButton();
            createUserButton.setAction(new AbstractAction(Messages.get("NeuenBenutzerErstellen")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (listener != null) {
                        LoginDialog.this.setVisible(false);
                        listener.actionPerformed(new ActionEvent
                                (LoginDialog.this, 0,
                                        userNameField.getText()));
                        return;

                    }
                    RequiredStringConverter uc = converter;
                    PasswordConverter pc = new PasswordConverter(true);
                    try {
                        final String userName = uc.convert(userNameField.getText());
                        final String password = pc.convert(passwordField.getText());
                        createUserButton.setEnabled(false);
                        loginButton.setEnabled(false);

                        new Thread() {
                            @Override
                            public void run() {
                                getServer().createUser(new ResultCallback2() {

                                    public void onCreateUserResult(Boolean success, Exception ex) {
                                        SwingUtilities.invokeLater(() -> {
                                            loginButton.setEnabled(true);
                                            createUserButton.setEnabled(true);
                                        });
                                        if (success) {
                                            messageLabel.setText(Messages.get("BenutzerWurdeErfolgreichAngelegt"));
                                        } else {
                                            messageLabel.setText(Messages.get("BenutzerKonnteNichtErstelltWerden"));
                                        }

                                        if (ex != null && ex.getMessage() != null
                                                && !ex.getMessage().trim().equalsIgnoreCase("")) {
                                            messageLabel.setText(ex.getMessage());
                                        }
                                        messageLabel.repaint();
                                    }

                                    @Override
                                    public void onResult(Object result, Exception error) {
                                        onCreateUserResult((Boolean) result, error);
                                    }
                                }, userName, password, "", "");
                            }
                        }.start();
                    } catch (ValidationException ex1) {
                        messageLabel.setText(ex1.getMessage());
                        userNameField.getErrorIndicator().setError(true);
                        passwordField.getErrorIndicator().setError(true);
                        if (uc == ex1.getConverter()) {
                            userNameField.requestFocus();
                        } else if (pc == ex1.getConverter()) {
                            passwordField.requestFocus();
                        }
                        messageLabel.repaint();
                    }
                }
            });

            userNameField.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    userNameField.requestFocus();
                    userNameField.requestFocusInWindow();
                }
            });
            int row = 1;
            GridBagLayout grid = new GridBagLayout();
            JPanel gp = new JPanel(grid);
            int margin = 20;
            Layouts.add(gp, messageLabel, 0, row++, 5, 1, 0.0, 0.0, 0, new Insets(10, margin + 3, 1, margin + 3), 512);
            Layouts.add(gp, new JLabel(Messages.get("UserName")), 0, row++, 5, 1, 0.0, 0.0, 2, new Insets(30, margin + 3, 1, margin + 3), 512);
            Layouts.add(gp, userNameField, 0, row++, 5, 1, 0.0, 0.0, 1, new Insets(1, +margin, 11, margin), 512);
            Layouts.add(gp, new JLabel(Messages.get("Password")), 0, row, 5, 1, 0.0, 0.0, 2, new Insets(10, margin + 3, 1, margin + 3), 512);
            Layouts.add(gp, forgotPasswordButton, 3, row++, 2, 1, 0.0, 0.0, 0, new Insets(10, margin + 3, 1, margin + 3), 768);
            Layouts.add(gp, passwordField, 0, row++, 5, 1, 0.0, 0.0, 1, new Insets(1, +margin, 1, margin), 512);
            Layouts.add(gp, always, 0, row++, 5, 1, 1.0, 1.0, 1, new Insets(15, margin, 1, margin), 512);


            final JButton cancelButton = new JButton(new AbstractAction(Messages.get("Abbrechen")) {

                @Override
                public void actionPerformed(ActionEvent e) {
                    LoginDialog.this.setVisible(false);

                }
            });
            loginButton.setAction(new AbstractAction("  " + Messages.get("Login") + "  ") {
                @Override
                public void actionPerformed(ActionEvent ev) {
                    String pw = passwordField.getText();
                    if (looksLikeTicket(pw)) {
                        AquaDialogs.showMessage(LoginDialog.this, Messages.get("PasswortSiehtAusWieLizenzschluesselOderTicketBeiLogin"), "", JOptionPane.WARNING_MESSAGE);
                        passwordField.requestFocusInWindow();
                        passwordField.selectAll();
                        return;
                    }

                    if (!validateInput(LoginDialog.this)) {
                        return;
                    }
                    RequiredStringConverter uc = converter;
                    PasswordConverter pc = new PasswordConverter(true);
                    try {
                        final String userName = uc.convert(userNameField.getText());
                        final String password = pc.convert(passwordField.getText());
                        loginButton.setEnabled(false);
                        createUserButton.setEnabled(false);

                        messageLabel.setText(Messages.get("EinloggenProzess"));
                        Thread th = new Thread(() -> {
                            getServer().login(new ResultCallback2() {
                                public void onLoginResult(Boolean state, Exception ex) {
                                    LoginDialog.this.toFront();
                                    if (state) {
                                        LoginDialog.this.dispose();
                                        if (!getStore().isSaveAllowed()) {
                                            completeLogin(always.isSelected(), userName, password);
                                        }
                                    }
                                    // email with two factor required
                                    else if (ex instanceof TwoFactorRequiredException) {
                                        String code = ((TwoFactorRequiredException) ex).getCode();
                                        String http = ((TwoFactorRequiredException) ex).getToken();

                                        JPanel panel = new JPanel(new BorderLayout(15, 15));
                                        panel.add(new JLabel(Messages.get("_EmailUeberpruefungscodeEingeben", userName)), BorderLayout.CENTER);
                                        JTextField textField = new JTextField(20);
                                        Layouts.prepare((JComponent) textField);
                                        panel.add(textField, BorderLayout.SOUTH);

                                        String[] options = new String[]{Messages.get("JetztUeberpruefen"), Messages.get("Abbrechen")};

                                        int o = AquaDialogs.showOptionDialog(LoginDialog.this, panel, Messages.get("TwoFaktorAuthTitel"), JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, new TextIcon(52, new JLabel().getFont().deriveFont(Font.PLAIN, 52f), "@", new Color(100, 100, 100)), options, options[0]);

                                        if (o == JOptionPane.OK_OPTION) {
                                            String enterCode = textField.getText();
                                            if (enterCode.trim().equalsIgnoreCase(code)) {
                                                // ok
                                                getServer().verifyTwoFactor(new ResultCallback2() {
                                                    public void onTwoFactorResult(Boolean state, Exception ex) {
                                                        LoginDialog.this.toFront();
                                                        if (state) {
                                                            LoginDialog.this.dispose();
                                                        }
                                                    }

                                                    @Override
                                                    public void onResult(Object result, Exception error) {
                                                        onTwoFactorResult((Boolean) result, error);
                                                    }
                                                }, userName, password, http, code);
                                                return;
                                            }
                                            AquaDialogs.showMessage(LoginDialog.this, Messages.get("EmailCodesStimmenNichtUeberein"), "", JOptionPane.OK_OPTION);
                                            messageLabel.setText(Messages.get("EmailCodesStimmenNichtUeberein"));
                                        } else {
                                            messageLabel.setText("");
                                        }
                                    } else {
                                        String message = Messages.get("BenutzerKOnnteNichtEingeloggtWerden");
                                        if (ex != null && ex instanceof DataException) {
                                            if (((DataException) ex).errorCode == 6002) {
                                                message = Messages.get("FehlerBeiInternetverbindung");
                                            }
                                        }
                                        if (ex != null && ex.getMessage() != null) {

                                        }

                                        messageLabel.setText(message);
                                    }
                                    SwingUtilities.invokeLater(() -> {
                                        LoginDialog.this.toFront();
                                        loginButton.setEnabled(true);
                                        createUserButton.setEnabled(true);
                                    });
                                }

                                @Override
                                public void onResult(Object result, Exception error) {
                                    onLoginResult((Boolean) result, error);
                                }
                            }, userName, password);
                        });
                        th.start();

                    } catch (ValidationException ex1) {
                        messageLabel.setText(" ");
                        if (uc == ex1.getConverter()) {
                            userNameField.requestFocus();
                        } else if (pc == ex1.getConverter()) {
                            passwordField.requestFocus();
                        }
                    }
                }
            });

            row++;
            Layouts.add(gp, cancelButton, 0, row, 1, 1, 1.0, 0.0, 0, new Insets(1, margin, 10, margin), 512);
            Layouts.add(gp, createUserButton, 3, row, 1, 1, 0.0, 0.0, 0, new Insets(1, 5, 10, 5), 13);
            Layouts.add(gp, loginButton, 4, row, 1, 1, 0.0, 0.0, 0, new Insets(1, 5, 10, margin), 13);
            setContentPane(gp);
            getRootPane().setDefaultButton(loginButton);
            loginButton.setDefaultCapable(true);
            AquaButtonStyler.apply(loginButton);
            AquaButtonStyler.apply(createUserButton);
            AquaButtonStyler.apply(cancelButton);

            this.pack();
            this.setSize(450, 340);
            this.setResizable(false);
            ViewManager.register(this.getOwner(), this);
            this.setVisible(true);
        }

    }

}
