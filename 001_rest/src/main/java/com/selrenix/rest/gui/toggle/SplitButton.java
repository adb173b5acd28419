/*
 * Builds a toolbar-style split button: a main JButton in the centre and an arrow button at the
 * east edge that opens an attached popup menu. The outer JButton is only a container with a
 * BorderLayout. Clicks go to the two inner buttons, so callers add actions through getMainButton,
 * and setPopupMenu can be called at any time because the arrow reads the field on each click.
 * showDemo builds a small frame to try it out.
 */
package com.selrenix.rest.gui.toggle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.plaf.basic.BasicArrowButton;

public class SplitButton extends JButton{

    private JButton mainButton;
    private JButton arrowButton;
    private JPopupMenu popupMenu;
    public SplitButton(){
        this(" ");
    }

    public SplitButton(String text ){
    	// The direction 5 is SwingConstants.SOUTH, so the arrow points down by default.
    	this(new JButton(text),5);
    }

    public SplitButton(String text, int arrowDirection ){
        this(new JButton(text),arrowDirection);
    }

    /**
     * The given button is used as is, not copied. Its border painting is switched off.
     */
    public SplitButton(JButton button, int arrowDirection ){
    	mainButton = button;
        arrowButton = new BasicArrowButton(arrowDirection);

        this.setBorderPainted(false);
        arrowButton.setBorderPainted(false);
        mainButton.setBorderPainted(false);

        // The size is fixed at 75x34 by setting preferred, minimum and maximum sizes alike, so
        // toolbars and layouts never stretch it.
        this.setPreferredSize(new Dimension(75,34));
        this.setMaximumSize(new Dimension(75,34));
        this.setMinimumSize(new Dimension(75,34));
        this.setLayout(new BorderLayout());
        // Negative insets push the inner buttons out over the outer button's margin, so they fill
        // its whole area.
        this.setMargin(new Insets(-3,-3,-3,-3));

        this.add(button, BorderLayout.CENTER);
        this.add(arrowButton, BorderLayout.EAST);
        // The popup opens at the left edge just below this component. Until a menu is set, clicks
        // do nothing.
        arrowButton.addActionListener(e -> { if (popupMenu != null) popupMenu.show(this, 0, getHeight()); });
    }
    
    public void setPopupMenu(JPopupMenu popup){
    	this.popupMenu = popup ;
    }

    public JButton getMainButton(){
    	return this.mainButton;
    }
    
    public JButton getArrowButton(){
    	return this.arrowButton ;
    }
    
    public JPopupMenu getPopupMenu(){
    	return this.popupMenu ;
    }

    public static void showDemo() {
        JFrame frame = new JFrame("Simple Split Button Test");
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().setLayout(new BorderLayout());
        JPanel main = new JPanel();

        main.setLayout(new BorderLayout());
        
        JToolBar tb = new JToolBar("tb");
        JButton resizeButton = new JButton(new ImageIcon("D:\\min.png"));
        resizeButton.setBackground(Color.BLACK);
        resizeButton.setContentAreaFilled(false);
        SplitButton resize = new SplitButton(resizeButton,5);
        tb.add(resize);
        
        JPopupMenu optionsMenu = new JPopupMenu("test menu");
        optionsMenu.add("file");
        optionsMenu.add("new");
        resize.setPopupMenu(optionsMenu);
        // The separator still appears, because the button holds a reference to this menu rather
        // than a copy.
        optionsMenu.addSeparator();
        
        frame.getContentPane().add(tb, BorderLayout.NORTH);
        frame.getContentPane().add(main, BorderLayout.CENTER);
        frame.setSize(200,100);
        // show() is the older spelling of setVisible(true).
        frame.show();
        frame.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mousePressed(MouseEvent e) {
				
			}
        });

    }

    public static void main(String[] args) {
        showDemo();
    }
}
