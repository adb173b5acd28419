/*
 * Swing action base that binds an action to a target of type T and keeps its display name in step
 * with that target: each constructor stores the target, optionally an icon and accelerator, then
 * fills NAME from the subclass's computeName.
 */
package com.selrenix.rest.address;

import com.selrenix.rest.Tickable;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class ShortcutAction<T> extends AbstractAction implements Tickable {

    protected final T target;
    protected boolean active = false;

    public ShortcutAction() {
        this.target = null;
        updateName();
    }

    public ShortcutAction(T target) {
        this.target = target;
        updateName();
    }

    public ShortcutAction(T target, Icon icon) {
        super("", icon);
        this.target = target;
        updateName();
    }

    public ShortcutAction(T target, KeyStroke accelerator) {
        this.target = target;
        putValue(ACCELERATOR_KEY, accelerator);
        updateName();
    }

    public ShortcutAction(T target, Icon icon, KeyStroke accelerator) {
        super("", icon);
        this.target = target;
        putValue(ACCELERATOR_KEY, accelerator);
        updateName();
    }

    /**
     * Called from the base constructors before subclass field initializers run, so it must cope
     * with default field values.
     */
    protected abstract String computeName();

    public KeyStroke getAccelerator() {
        return (KeyStroke) getValue(ACCELERATOR_KEY);
    }

    public final void updateName() {
        putValue(NAME, computeName());
    }

}
