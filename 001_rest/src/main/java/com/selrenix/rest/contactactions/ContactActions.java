/*
 * Opens communication channels for a contact value: calls and SMS through an OS "open" command,
 * WhatsApp through the desktop browser, and mail through the desktop mail client. Each method does
 * nothing when the value is empty after whitespace is removed, or when FeatureFlags.isEnabled() is
 * false. createActions wraps openChannel in Swing actions bound to a contact's first phone item.
 * Failures are printed, not thrown.
 */
package com.selrenix.rest.contactactions;

import com.google.common.base.Strings;
import com.selrenix.rest.i18n.Messages;
import com.selrenix.rest.mfdata.contact.Contact;
import com.selrenix.rest.mfdata.contact.ContactFieldType;
import com.selrenix.rest.mfdata.contact.ContactItem;
import com.selrenix.tools.FeatureFlags;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ContactActions {

    public enum ContactChannel {
        AUDIOCALL, VIDEOCALL, TEXTMESSAGE, WHATSAPPMESSAGE, SIGNALMESSAGE
    }

    public static void openChannel(String value, final ContactChannel channel) {
        // Null becomes empty and returns early. Whitespace is removed, so "1 23 45" becomes
        // "12345".
        String nvalue = Strings.nullToEmpty(value).replaceAll("\\s+", "");
        if (Strings.isNullOrEmpty(nvalue)) {
            return;
        }
        if (FeatureFlags.isEnabled()) {
            try {
                switch (channel) {
                    case VIDEOCALL:
                        // Runtime.exec(String) splits its command on whitespace, so the stripped
                        // value stays a single argument after the scheme.
                        Runtime.getRuntime().exec("open facetime://" + nvalue);
                        break;
                    case AUDIOCALL:
                        Runtime.getRuntime().exec("open facetime-audio://" + nvalue);
                        break;
                    case TEXTMESSAGE:
                        Runtime.getRuntime().exec("open sms:" + nvalue);
                        break;
                    case WHATSAPPMESSAGE:
                        try {
                            // The URISyntaxException is handled here, while browse failures reach
                            // the outer IOException handler.
                            Desktop.getDesktop().browse(new URI("https://wa.me/" + nvalue));
                        } catch (URISyntaxException ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void openMail(String value) {
        // Lowercasing with Locale.ROOT keeps the address independent of the default locale.
        String nvalue = Strings.nullToEmpty(value).replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
        if (Strings.isNullOrEmpty(nvalue)) {
            return;
        }

        if (FeatureFlags.isEnabled()) {
            try {

                Desktop.getDesktop().mail(new URI("mailto:" + nvalue));
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static List<Action> createActions(final Contact contact) {
        // The loop returns at the first PHONE item, so later phone items are ignored. A contact
        // with no phone item gets an immutable empty list.
        for (final ContactItem item : contact.items) {
            if (item.type == ContactFieldType.PHONE) {
                    return List.of(
                            new AbstractAction(Messages.localize("AnrufenmitFacetime")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Each action reads item.value when it fires, not when the action is
                            // created.
                            openChannel(item.value, ContactChannel.AUDIOCALL);
                        }
                    },
                            new AbstractAction(Messages.localize("Video-CallmitFacetime")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            openChannel(item.value, ContactChannel.VIDEOCALL);
                        }
                    },
                            new AbstractAction(Messages.localize("Textmessage")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            openChannel(item.value, ContactChannel.TEXTMESSAGE);
                        }
                    },
                            new AbstractAction(Messages.localize("WhatsappMessage")) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            openChannel(item.value, ContactChannel.WHATSAPPMESSAGE);
                        }
                    }
                    );
            }
        }
        return List.of();
    }
}
