/*
 * Navigation bar of three segmented buttons that read and change the time of a CalTableSettings.
 * The outer buttons step one month back or forward. The middle button shows the current month and
 * opens a menu for jumping to nearby months. Every change event from the settings refreshes the
 * middle button's text, so a change made elsewhere also updates the label. The constructor builds
 * the buttons before adding listeners because the listeners refer to them, and it sets the label
 * last so it is correct from the start.
 */
package com.selrenix.rest.gui.calendar.navigation;

import com.selrenix.rest.gui.calendar.CalTableSettings;
import com.selrenix.rest.gui.CalendarFormats;
import com.selrenix.tools.DateUtils2;
import com.selrenix.tools.FontUtils;
import com.selrenix.tools.gui.SmallLabel;
import com.selrenix.tools.gui.menu.ContextMenu;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class MonthNavigator extends JPanel {
    private final CalTableSettings timeComponent;
    public JButton previousButton;

    public JButton monthButton;
    public JButton nextButton;

    public MonthNavigator(CalTableSettings timeComponent) {
        this.timeComponent = timeComponent;
        initLayout();
        addListeners();
        updateMonthLabel();
    }

    private void initLayout() {
        this.setLayout(new GridBagLayout());

        this.setOpaque(false);

        previousButton = new JButton("\u25c0");
        // Preferred, minimum and maximum width are all fixed at 100 with the natural height kept,
        // so the bar does not resize as the month text changes.
        monthButton = new JButton("Sept.2005XX") {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(100, super.getPreferredSize().height);
            }

            @Override
            public Dimension getMaximumSize() {
                return getPreferredSize();
            }

            @Override
            public Dimension getMinimumSize() {
                return getPreferredSize();
            }
        };
        nextButton = new JButton("\u25b6");

        // Client properties group the three buttons as the first, middle and last segments of one
        // control for look-and-feels that read these keys.
        previousButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        previousButton.putClientProperty("JButton.segmentPosition", "first");


        monthButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        monthButton.putClientProperty("JButton.segmentPosition", "middle");

        nextButton.putClientProperty("JButton.buttonType", "segmentedTextured");
        nextButton.putClientProperty("JButton.segmentPosition", "last");


        previousButton.setFocusable(false);
        nextButton.setFocusable(false);
        monthButton.setFocusable(false);

        FontUtils.addComponent(this, previousButton, 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), GridBagConstraints.NORTHEAST);
        FontUtils.addComponent(this, monthButton, 1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), GridBagConstraints.NORTH);
        // Only this last cell has horizontal weight, so extra width goes to its column. With the
        // northwest anchor, the three buttons stay together on the left.
        FontUtils.addComponent(this, nextButton, 2, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), GridBagConstraints.NORTHWEST);
    }

    private void addListeners() {
        timeComponent.addChangeListener(e -> updateMonthLabel());

        previousButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Stepping uses Calendar.add in the settings' zone, which keeps the time of day
                // and clamps the day of month; for example, day 31 moved into a 30-day month
                // becomes day 30.
                Calendar cal = Calendar.getInstance(timeComponent.getTimeZone());
                cal.setTimeInMillis(timeComponent.getTimeMillis());
                cal.add(Calendar.MONTH, -1);
                timeComponent.setTimeMillis(cal.getTimeInMillis());
            }
        });

        nextButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Calendar cal = Calendar.getInstance(timeComponent.getTimeZone());
                cal.setTimeInMillis(timeComponent.getTimeMillis());
                cal.add(Calendar.MONTH, 1);
                timeComponent.setTimeMillis(cal.getTimeInMillis());
            }
        });

        monthButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {


                // A fresh popup is built on each click, so the list is always centred on the
                // current time.
                JPopupMenu pm = new ContextMenu();
                pm.putClientProperty("JComponent.sizeVariant", "small");

                JLabel smallLabel = new SmallLabel();

                // The small label's font size is applied to every menu item so the list matches
                // the small size variant.
                final int fontSize = smallLabel.getFont().getSize();

                Calendar cal = DateUtils2.toCalendar(timeComponent.getTimeMillis(), timeComponent.getTimeZone());

                cal.add(Calendar.MONTH, -12);

                //list the 12 months before the current one, the current one and the 11 after it
                for (int i = 0; i < 24; i++) {
                    // Each item keeps its own month's time, captured before cal advances, and sets
                    // it when the item is chosen.
                    final long timeToSet = cal.getTimeInMillis();

                    // A disabled year heading is added before each January only.
                    if (cal.get(Calendar.MONTH) == Calendar.JANUARY) {
                        JMenuItem yearMI = new JMenuItem(CalendarFormats.yearFormat.format(cal.getTime()));
                        yearMI.setEnabled(false);
                        yearMI.putClientProperty("JComponent.sizeVariant", "small");
                        yearMI.setFont(yearMI.getFont().deriveFont((float) fontSize));
                        pm.add(yearMI);
                    }
                    JCheckBoxMenuItem mi = new JCheckBoxMenuItem(new AbstractAction(CalendarFormats.monthYearFormat.format(new Date(timeToSet))) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            timeComponent.setTimeMillis(timeToSet);
                        }
                    });
                    mi.putClientProperty("JComponent.sizeVariant", "small");
                    mi.setFont(mi.getFont().deriveFont((float) fontSize));
                    pm.add(mi);

                    // Index 12 is the month of the current time, since the loop starts 12 months
                    // back, so only that item is checked.
                    mi.setSelected(i == 12);
                    cal.add(Calendar.MONTH, 1);
                }

                // The popup is centred over the button. Each offset is half the size difference
                // and is negative when the menu is larger than the button.
                pm.show(monthButton, (monthButton.getWidth() - pm.getPreferredSize().width) / 2, (monthButton.getHeight() - pm.getPreferredSize().height) / 2);

            }
        });

    }

    /**
     * Enabling or disabling the panel passes the same state to all three buttons.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        previousButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        monthButton.setEnabled(enabled);
    }

    /**
     * The text comes from the current time in the short month-year format.
     */
    public void updateMonthLabel() {
        monthButton.setText(CalendarFormats.shortMonthYearViewFormat.format(timeComponent.getTimeMillis()));
    }

}
