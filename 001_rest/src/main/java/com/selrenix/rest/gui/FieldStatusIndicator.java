package com.selrenix.rest.gui;

import com.selrenix.GUITools.icons.TextIcon;
import com.selrenix.tools.swing.color.ColorShade;
import com.selrenix.tools.swing.icon.ScalableIcon;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.ChangeListener;

/**
 * Permette di creare un indicatore di stato per un campo di testo. Caratteristiche di questo indicatore:
 * <ol>
 *  <li>{@link #isValid()} indica se il testo dell'indicatore è valido</li>
 *  <li>l'indicatore posso visualizzare un tooltip con un messaggio anomalie
 *      (non disponibile direttamente, ma tramite {@link #getTooltip()})</li>
 * </ol>
 *
 */
public abstract class FieldStatusIndicator {
    protected boolean enabled = true; // indica se l'indicatore è abilitato
    private List<ChangeListener> listeners = new LinkedList<>();

    protected ScalableIcon icon = new ScalableIcon();
    protected TextIcon markIcon = new TextIcon(12, new JLabel().getFont(), "!", Color.red);

    protected String text; // il testo da validare
    protected boolean touched = false; // se l'utente ha già iterato coi controlli gui

    /**
     * Imposta un nuovo testo da validare.
     * 
     * @param text il nuovo testo
     */
    public void setText(String text) {
        this.text = text;

        // Listeners get a null event, so they must not read it. They run on every call, even if
        // the text has not changed.
        for (ChangeListener l : listeners) {
            l.stateChanged(null);
        }
    }

    /**
     * Controlla se l'indicatore è in uno stato valido.
     *
     * @return true se l'indicatore è in uno stato valido
     */
    public abstract boolean isValid();

    /**
     * Genera un tooltip per l'indicatore.
     *
     * @return il tooltip
     */
    public abstract String getTooltip();

    /**
     * Abilita l'indicatore.
     *
     * @param enabled true per abilitare l'indicatore
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Controlla se l'indicatore va visualizzato.
     *
     * @return true se l'indicatore va visualizzato
     */
    public boolean shouldShow() {
        // Hidden while disabled. Otherwise it shows once the field was touched, or while it holds
        // non-empty text, so an untouched empty field shows nothing.
        return enabled && (touched || (text != null && !text.isEmpty()));
    }

    /**
     * Imposta l'attributo che indica se l'utente ha iterato con il campo.
     *
     * @param touched lo stato delll'attributo da impostare
     */
    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    /**
     * Controlla se il testo dell'indicatore è vuoto
     * 
     * @return true se il testo è vuoto
     */
    public boolean isTextEmpty() {
        return text == null || text.isEmpty();
    }

    /**
     * Aggiunge un listener {@link ChangeListener} notificato quando il testo cambia
     * 
     * @param listener il listener da aggiungere
     * @return true se il listener è stato aggiunto, altrimenti false
     */
    public boolean addChangeListener(ChangeListener listener) {
        return listeners.add(listener);
    }

    /**
     * Rimuove un listener {@link ChangeListener} notificato quando il testo cambia
     * 
     * @param listener il listener da rimuovere
     * @return true se il listener è stato rimosso, altrimenti false
     */
    public boolean removeChangeListener(ChangeListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Disegna un'icona che indica l'eventuali problemi con il testo
     * visualizzato.
     * 
     * @param g2 il contesto grafico
     * @param x la posizione di partenza sull'asse X
     * @param y la posizione di partenza sull'asse Y
     * @param w la larghezza dell'area dell'indicatore
     * @param h l'altezza dell'area dell'indicatore
     */
    public void paintIndicator(Graphics2D g2, int x, int y, int w, int h) {
        // Nothing is painted, and no graphics state is changed, when the indicator should not
        // show.
        if (!shouldShow())
            return;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);

        // Color and font are set on the caller's context and left that way after painting.
        if (isValid()) {
            g2.setColor(ColorShade.of(400).success());
            // The check icon is sized to two thirds of the area width, e.g. w = 24 gives 16, then
            // centered in the w by h box.
            icon.setSize((int) (w / 1.5f));
            icon.paintIcon(null, g2, x + (w - icon.getIconWidth()) / 2,
                            y + (h - icon.getIconHeight()) / 2);
        } else {
            g2.setColor(ColorShade.of(500).error());
            Font f = g2.getFont();
            // The bold mark's point size is also two thirds of the width; for w = 24 it is 16.
            g2.setFont(f.deriveFont(Font.BOLD, w / 1.5f));
            FontMetrics fm = g2.getFontMetrics();
            String mark = "!";
            // The baseline is the top of the vertically centered line box plus the ascent, so the
            // glyph sits centered rather than hanging above y.
            g2.drawString(mark,
                          x + (w - fm.stringWidth(mark)) / 2,
                          y + (h - fm.getHeight()) / 2 + fm.getAscent());
        }
    }
}
