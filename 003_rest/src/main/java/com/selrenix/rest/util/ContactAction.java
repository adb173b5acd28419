package com.selrenix.rest.util;

import com.selrenix.rest.Tickable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Enhancement of AbstractAction with more convenience functions.
 * 
 * 
 */
public abstract class ContactAction<T> extends AbstractAction implements Tickable  {

  /**
   * The ManagedDoc this action works upon.
   */
  protected final T document;
  /**
   * tick() is final and calls the abstract getTitle() from every constructor, before subclass
   * fields are initialised. getTitle() must therefore not depend on such fields.
   */
  protected boolean enabledFlag = false;

  /**
   * Generates a new ContactAction without a document. Name is set from the tick() method.
   */
  public ContactAction() {
    this.document = null;
    tick();
  }

  /**
   * Generates a new ContactAction without icon. Name is set from the tick() method.
   * 
   * @param document the ManagedDoc this action works upon.
   */
  public ContactAction(final T document) {
    this.document = document;
    tick();
  }

  /**
   * Generates a new ContactAction with icon. Name is set from the tick() method.
   * 
   * @param document the ManagedDoc this action works upon.
   * @param icon will be set to the button and or menuitem, or any other component using this action
   */
  public ContactAction(final T document, final Icon icon) {
    // The empty name given to the superclass is replaced at once by tick().
    super("", icon);
    this.document = document;
    tick();
  }

  /**
   * Generates a new ContactAction with shortcut key. Name is set from the tick() method.
   * 
   * @param document the ManagedDoc this action works upon.
   * @param shortcut will be set as this actions keyboard shortcut.
   * @see AbstractAction
   * @see #getShortcut()
   */
  public ContactAction(final T document, final KeyStroke shortcut) {
    this.document = document;
    // A null shortcut is stored as null, so getShortcut() then returns null.
    putValue(AbstractAction.ACCELERATOR_KEY, shortcut);
    tick();
  }

  /**
   * Generates a new ContactAction with icon and shortcut key. Name is set from the tick() method.
   * 
   * @param document the ManagedDoc this action works upon.
   * @param icon will be set to the button and or menuitem, or any other component using this action
   * @param shortcut will be set as this actions keyboard shortcut.
   */
  public ContactAction(final T document, final Icon icon, final KeyStroke shortcut) {
    super("", icon);
    this.document = document;
    putValue(AbstractAction.ACCELERATOR_KEY, shortcut);
    tick();
  }

  /**
   * To be implemented by subclasses.
   * 
   * @return the name of this action
   */
  protected abstract String getTitle();

  /**
   * Returns the shortcut for this action, if there is one set!
   * 
   * @return will return null if it is not set! Or you will get the keystroke as KeyStroke.
   */
  public KeyStroke getShortcut() {
    // Null when no shortcut was set. Throws ClassCastException if something other than a KeyStroke
    // was stored under ACCELERATOR_KEY.
    return (KeyStroke) this.getValue(AbstractAction.ACCELERATOR_KEY);
  }

  /*
   * Sets the name of this action from getTitle().
   * 
   * @see com.selrenix.rest.Tickable#tick()
   */
  @Override
  public final void tick() {
    putValue(AbstractAction.NAME, getTitle());
  }

}
