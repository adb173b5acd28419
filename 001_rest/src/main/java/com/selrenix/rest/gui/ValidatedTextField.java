package com.selrenix.rest.gui;

import com.selrenix.tools.swing.DocumentChangeAdapter;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * 
 * Permette di creare un campo di testo validato da un indicatore (ovvero una classe
 * che estende {@link FieldStatusIndicator})
 *
 */
public class ValidatedTextField extends JTextField {
    FieldStatusIndicator indicator;
    /**
     * Null keeps the default Swing sizing; once set, it replaces only the vertical size.
     */
    Integer height; // l'altezza dell'elemento

    /**
     * Crea un campo di testo associato ad un indicatore di stato.
     *
     * @param columns le colonne in numero di caratteri per il testo e quindi la
     *            dimensione preferita della casella di testo
     * @param indicator l'indicatore di stato
     */
    public ValidatedTextField(int columns,
                              FieldStatusIndicator indicator) {
        super(columns);
        this.indicator = indicator;
        // The listener is added after super(), so text given to the constructor does not reach the
        // indicator; only later edits do.
        installDocumentListener();
    }

    /**
     * Crea un campo di testo associato ad un indicatore di stato.
     * 
     * @param text il testo della casella di testo
     * @param indicator l'indicatore di stato
     */
    public ValidatedTextField(String text,
                              FieldStatusIndicator indicator) {
        super(text);
        this.indicator = indicator;
        installDocumentListener();
    }

    /**
     * Restiuisce l'indicatore associato al campo di testo.
     * 
     * @return l'indicatore di stato
     */
    public FieldStatusIndicator getIndicator() {
        return indicator;
    }

    /**
     * Imposta l'altezza del campo.
     *
     * @param height the new height
     */
    public void setHeight(int height) {
        this.height = height;
        // Font size follows the height, e.g. 36 gives 20.
        setFont(getFont().deriveFont(height / 1.8f)); // aggiusta il font.
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getPreferredSize() {
        // The stored height covers the text area only, so the border insets are added on top.
        if (height != null)
            return new Dimension(super.getPreferredSize().width, height + getInsets().top + getInsets().bottom);

        return super.getPreferredSize();
    }

    /** {@inheritDoc} */
    @Override
    public Dimension getMinimumSize() {
        if (height != null)
            return new Dimension(super.getMinimumSize().width, height + getInsets().top + getInsets().bottom);

        return super.getMinimumSize();
    }

    /**
     * Installa il listener che riceve gli aggiornamenti dal DocumentListener.
     */
    protected void installDocumentListener() {
        getDocument().addDocumentListener(new DocumentChangeAdapter() {
            @Override
            public void changed(DocumentEvent e) {
                if (indicator == null)
                    return;

                indicator.setText(getText());
                // The tooltip is rebuilt from the indicator right after each text update, so it
                // always reflects the latest validation.
                setToolTipText(indicator.getTooltip());
            }
        });
    }

    /**
     * Disegna il bordo e l'indicatore di stato associato.
     * 
     * @param g il contesto grafico del pannello
     */
    @Override
    protected void paintBorder(Graphics g) {
        // Swing paints the border after the component content, so the indicator is drawn on top of
        // the text and background.
        super.paintBorder(g);

        if (indicator != null) {
            // recupariamo i margini del bordo
            Insets cInsets = getInsets();
            if (cInsets == null && getBorder() != null)
                cInsets = getBorder().getBorderInsets(this);

            if (cInsets == null)
                cInsets = new Insets(0, 0, 0, 0);

            // disegna l'indicatore in un'area quadrata sul lato destro, dentro i margini
            indicator.paintIndicator((Graphics2D) g,
                                     getWidth() - (getHeight()
                                                   - cInsets.top
                                                   - cInsets.bottom)
                                          - cInsets.right,
                                     (getHeight() - (getHeight()
                                                     - cInsets.top
                                                     - cInsets.bottom)) / 2,
                                     getHeight() - cInsets.top - cInsets.bottom,
                                     getHeight() - cInsets.top - cInsets.bottom);
        }
    }
}
