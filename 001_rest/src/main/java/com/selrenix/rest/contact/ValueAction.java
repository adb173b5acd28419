package com.selrenix.rest.contact;

import com.selrenix.rest.Tickable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Basic Actions that have a formatted name that can be built out of a value
 *
 * @param <T> type of the value
 */
public abstract class ValueAction<T> extends AbstractAction implements Tickable {

    protected final T value;

    protected boolean changed=false;

    public ValueAction() {
        super();
        value = null;
        tick();
    }

    public ValueAction(T value) {
        super();
        this.value = value;
        tick();
    }

    public ValueAction(T value, Icon icon) {
        // The empty name is replaced by initName below.
        super("", icon);
        this.value = value;
        tick();
    }

    public ValueAction(T value, KeyStroke ks) {
        super();
        this.value = value;
        putValue(ACCELERATOR_KEY, ks);
        tick();
    }

    public ValueAction(T value, Icon icon, KeyStroke ks) {
        super("", icon);
        this.value = value;
        putValue(ACCELERATOR_KEY, ks);
        tick();
    }

    /**
     * Called from the constructors before subclass fields are set, so it may rely only on value,
     * which is assigned first.
     */
    protected abstract String getDisplayedName();

    public KeyStroke getAcceleratorKey() {
        return (KeyStroke) getValue(ACCELERATOR_KEY);
    }

    @Override
    public final void tick() {
        // Final, so every constructor runs exactly this step. Calling it again refreshes the shown
        // name from getDisplayedName.
        putValue(Action.NAME, getDisplayedName());
    }
}
