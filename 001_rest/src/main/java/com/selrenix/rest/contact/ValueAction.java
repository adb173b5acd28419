package com.selrenix.rest.contact;

import com.selrenix.rest.ChangeListener2;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Basic Actions that have a formatted name that can be built out of a value
 *
 * @param <T> type of the value
 */
public abstract class ValueAction<T> extends AbstractAction implements ChangeListener2 {

    protected final T value;

    protected boolean changed=false;

    public ValueAction() {
        super();
        value = null;
        initName();
    }

    public ValueAction(T value) {
        super();
        this.value = value;
        initName();
    }

    public ValueAction(T value, Icon icon) {
        // The empty name is replaced by initName below.
        super("", icon);
        this.value = value;
        initName();
    }

    public ValueAction(T value, KeyStroke ks) {
        super();
        this.value = value;
        putValue(ACCELERATOR_KEY, ks);
        initName();
    }

    public ValueAction(T value, Icon icon, KeyStroke ks) {
        super("", icon);
        this.value = value;
        putValue(ACCELERATOR_KEY, ks);
        initName();
    }

    /**
     * Called from the constructors before subclass fields are set, so it may rely only on value,
     * which is assigned first.
     */
    protected abstract String getName();

    public KeyStroke getAcceleratorKey() {
        return (KeyStroke) getValue(ACCELERATOR_KEY);
    }

    @Override
    public final void initName() {
        // Final, so every constructor runs exactly this step. Calling it again refreshes the shown
        // name from getName.
        putValue(Action.NAME, getName());
    }
}
