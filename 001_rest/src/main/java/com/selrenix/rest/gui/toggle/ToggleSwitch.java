/*
 * Paints a toggle button as a sliding switch: a rounded track whose colored fill and round knob
 * follow a progress value from 0 to 1, with the label and an optional icon drawn beside the knob.
 * init installs mouse listeners that turn a horizontal drag into savedProgress and commit the drag
 * target on release. It also gives the superclass a padding icon so the superclass's layout
 * reserves room for the track, while the caller's icon is kept in a field and painted by hand.
 * paintState chooses the state and position to show, taking them from the drag while one is
 * active, then paints the track, fill, outline, text, icon and knob in that order, so the knob
 * lands on top.
 */
package com.selrenix.rest.gui.toggle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Bascule ON/OFF au style interrupteur.
 * Le curseur slide entre les positions. L'état est représenté par la position du curseur et la couleur de fond.
 * Voir la méthode {@link ToggleSwitch#main}  pour un exemple d'utilisation.
 *
 */
public class ToggleSwitch extends AnimatedToggleButton
{

  protected static final BasicStroke OUTLINE_STROKE = new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

  /**
   * Handed to the superclass in place of a real icon; it paints nothing, but its size makes the
   * superclass layout reserve space for the track.
   */
  Icon paddingIcon;
  /**
   * The caller's icon, held here because the overridden setIcon stores it instead of passing it to
   * the superclass.
   */
  Icon icon;
  /**
   * Label drawn while selected; when null, getText is shown in both states.
   */
  String selectedText;
  /**
   * Switch height in pixels, read on every call by trackBounds, the padding icon and
   * getIconTextGap, so changing it needs no cached value refreshed.
   */
  int height = 16;
  Icon spareIcon;
  String spareText;
  /**
   * When true, the track shrinks to knob size at the left and the text sits to its right in the
   * plain foreground color whatever the state.
   */
  boolean iconOnRight = false;

  /**
   * Target of the current drag, always the opposite of the state at press time; null whenever no
   * drag is in progress.
   */
  ButtonState dragState = null;
  Point dragStart;
  boolean dragging = false;

  /**
   * Translucent black laid under the whole track before the colored fill, so the empty part of the
   * track stays visible.
   */
  Color background = new Color(0, 0, 0, 20);
  Color foreground = UIManager.getColor("List.foreground");

  Color selectedBackground = UIManager.getColor("List.selectionBackground");
  Color selectedForeground = UIManager.getColor("List.selectionForeground");

  /**
   * Used for the fill in both disabled states.
   */
  Color inactiveBackground = UIManager.getColor("List.selectionInactiveBackground");

  static final RenderingHints ANTIALIAS_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

  /**
   * Création par défaut sans texte ni icône.
   */
  public ToggleSwitch()
  {
    init();
  }

  /////////////////////////////////////////////////////////////////////////////////////
  // Construction fluide
  /////////////////////////////////////////////////////////////////////////////////////

  public ToggleSwitch withHeight(int height)
  {
    // No refresh is needed here because the field is read live at layout and paint time.
    this.height = height;
    return this;
  }

  public ToggleSwitch withSelectedText(String s)
  {
    selectedText = s;
    return this;
  }

  public ToggleSwitch withSelectedBackground(Color color)
  {
    selectedBackground = color;
    return this;
  }

  public ToggleSwitch withFontSize(int i)
  {
    // Keeps the current font's name and style and changes only the size.
    setFont(new Font(getFont().getName(), getFont().getStyle(), i));
    return this;
  }

  public ToggleSwitch withSelectedForeground(Color selectedForeground)
  {
    this.selectedForeground = selectedForeground;
    return this;
  }

  public ToggleSwitch withIconOnRight(boolean iconOnRight)
  {
    this.iconOnRight = iconOnRight;
    if (this.iconOnRight)
      setIconTextGap(10);
    return this;
  }

  ///////////////////////////////////////////////////////////////////////////////////

  public ToggleSwitch(Action a)
  {
    super(a);
    init();
  }

  public ToggleSwitch(Icon icon)
  {
    super(icon);
    init();
  }

  public ToggleSwitch(String text)
  {
    super(text);
    init();
  }

  public ToggleSwitch(String text, Icon icon)
  {
    super(text, icon);
    init();
  }

  @Override
  public int getIconTextGap() {
    // The gap grows with the switch height using integer division: height 16 gives 8, 24 gives 10
    // and 40 gives 14.
    return 4 + (height / 4);
  }

  @Override
  public String getText()
  {
    String text = super.getText();
    // An empty label becomes three spaces so layout still gets a line of text height. A null text
    // is treated the same way.
    if (text == null || text.isEmpty())
      text="   ";
    return text;
  }

  private void init()
  {
    // With no border and no opaque fill, only the painted track shows and the parent's background
    // shows around the rounded ends.
    setBorder(null);
    setOpaque(false);

    addMouseListener(new MouseAdapter()
    {

      @Override
      public void mousePressed(MouseEvent e)
      {
        // A press is ignored while disabled or while a drag is already running, and the drag
        // target is the opposite of currentState.
        if (!dragging && isEnabled())
        {
          dragStart = e.getLocationOnScreen();
          dragging = true;
          if (currentState == ButtonState.selected || currentState == ButtonState.selectedDisabled)
          {
            dragState = ButtonState.unselected;
          }
          else
          {
            dragState = ButtonState.selected;
          }
        }
        super.mousePressed(e);
      }


      @Override
      public void mouseReleased(MouseEvent e)
      {
        // A release commits the drag target only past a quarter of the knob's travel. With
        // savedProgress null or at most 0.25, the selection is not changed here.
        if (savedProgress != null && savedProgress > .25f)
        {
          if (dragState == ButtonState.selected)
            setSelected(true);
          else
            setSelected(false);
        }
        // Clearing dragState makes paintState stop drawing from the drag's savedProgress.
        dragging = false;
        dragState = null;
        dragStart = null;
        createTimer();
        repaint();
      }
    });

    addMouseMotionListener(new MouseMotionAdapter()
    {

      @Override
      public void mouseDragged(MouseEvent e)
      {
        if (dragging)
        {
          Rectangle r = trackBounds();
          // Progress is the horizontal travel divided by the knob's travel, which is the track
          // width minus one knob diameter. For a track 48 wide and 22 high, a 13-pixel move gives
          // 13 / 26 = 0.5.
          float dragWidth = r.width - r.height;
          float travel = (e.getLocationOnScreen().x - dragStart.x);
          float d = (travel / dragWidth);

          // When dragging toward unselected the knob moves left, so the sign is flipped to make
          // leftward travel positive; the result is then clamped to 0..1.
          if (dragState == ButtonState.unselected)
            d = -d;
          if (d < 0)
            d = 0;
          if (d > 1)
            d = 1;
          savedProgress = d;
          repaint();
        }
      }
    });
    paddingIcon = new Icon()
    {

      @Override
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        // NOP
      }

      @Override
      public int getIconWidth()
      {
        // For height 16 with a 16-pixel icon, the width is 16 + 16 + 8 = 40; with no icon, it is
        // just the knob size.
        int i = height;
        if (icon != null)
          i += icon.getIconWidth() + getIconTextGap();
        return i;
      }

      @Override
      public int getIconHeight()
      {
        return height;
      }
    };
    // An icon already stored in the field is kept; otherwise the one the superclass holds is moved
    // here before being replaced.
    if (icon == null)
      icon = getIcon();
    // Calls the superclass directly because this class's setIcon only stores into the field.
    super.setIcon(paddingIcon);
  }

  @Override
  public void setIcon(Icon icon)
  {
    // The superclass keeps the padding icon, so its preferred size still covers the track and the
    // real icon.
    this.icon = icon;
  }

  private void paintText(Graphics2D g, Rectangle r, boolean selected)
  {
    Rectangle viewRect = new Rectangle(r.x, r.y, r.width, r.height);
    getModel();

    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();

    Rectangle iconRect = new Rectangle();
    Rectangle textRect = new Rectangle();

    String text = getText();
    if (selected && selectedText != null)
      text = selectedText;

    String clippedText;
    if (iconOnRight)
    {
      // The text area starts past the track plus the gap and spans the rest of the component's
      // width.
      viewRect.x += viewRect.width + getIconTextGap();
      viewRect.width = getWidth() - (viewRect.width + getIconTextGap());
      clippedText = SwingUtilities.layoutCompoundLabel(this, fm, text, currentIcon(), getVerticalAlignment(), getHorizontalAlignment(),
          textRect.x, textRect.y, viewRect, iconRect, textRect, text == null ? 0 : getIconTextGap());
    }
    else
    {
      if (selected)
      {
        // getIcon returns the padding icon here. When selected, the knob sits at the right, so the
        // area is cut from the right and the text sits at the left. For height 16 with no icon,
        // the cut is 16 + 8 - 8 = 16.
        viewRect.width -= getIcon().getIconWidth() + getIconTextGap() - (height / 2);
        clippedText = SwingUtilities.layoutCompoundLabel(this, fm, text, currentIcon(), getVerticalAlignment(), getHorizontalAlignment(),
            textRect.x, textRect.y, viewRect, iconRect, textRect, text == null ? 0 : getIconTextGap());
      }
      else
      {
        // When unselected, the knob sits at the left, so the same amount shifts the text area
        // right, past the knob.
        viewRect.x += getIcon().getIconWidth() + getIconTextGap() - (height / 2);
        viewRect.width -= getIcon().getIconWidth() + getIconTextGap() - (height / 2);
        clippedText = SwingUtilities.layoutCompoundLabel(this, fm, text, currentIcon(), getVerticalAlignment(), getHorizontalAlignment(),
            textRect.x, textRect.y, viewRect, iconRect, textRect, text == null ? 0 : getIconTextGap());
      }
    }

    // layoutCompoundLabel returns the top of the text box, so the ascent is added to get the
    // baseline.
    g.drawString(clippedText, textRect.x, textRect.y + fm.getAscent());
  }

  /**
   * Returns the selected icon when selected and one is set, and the caller's icon otherwise.
   */
  private Icon currentIcon()
  {
    if (isSelected())
    {
      if (getSelectedIcon() != null)
        return getSelectedIcon();
      return icon;
    }
    return icon;
  }

  private void paintIcon(Graphics2D g, ButtonState state, Rectangle r, Float position)
  {
    Icon icon = currentIcon();
    if (icon != null)
    {
      if (state == ButtonState.selected || state == ButtonState.selectedDisabled)
      {
        // Selected: drawn just left of the knob at the right end. Unselected: drawn just right of
        // the knob at the left end. Both cases are centered vertically.
        icon.paintIcon(this, g, r.x + (r.width - icon.getIconWidth() - r.height), r.y + r.height / 2 - icon.getIconHeight() / 2);
      }
      else
      {
        icon.paintIcon(this, g, r.x + r.height, r.y + r.height / 2 - icon.getIconHeight() / 2);
      }
    }
  }

  private void paintKnob(Graphics2D g, ButtonState state, Rectangle r, float position)
  {
    // The knob's x moves over the track width minus its diameter. Position 1 puts it fully at the
    // state's side. For an unselected knob at position 0.25 on a 26-pixel run, x = 0.75 * 26 =
    // 19.5.
    Ellipse2D.Double knob = new Ellipse2D.Double(r.x + ((1 - position) * (r.width - r.height)), r.y + r.height * 1.0 / 2.0 - r.height / 2, r.height,
        r.height);
    if (state == ButtonState.selected || state == ButtonState.selectedDisabled)
    {

      knob = new Ellipse2D.Double(r.x + ((position) * (r.width - r.height)), r.y + r.height * 1.0 / 2.0 - r.height / 2, r.height, r.height);
    }
    // Pressed gives a light grey fill, disabled a translucent white and enabled a solid white.
    if (getModel().isPressed())
    {
      g.setColor(new Color(236, 236, 236));
    }
    else
    {
      if (!isEnabled())
      {
        g.setColor(new Color(250, 250, 250, 180));
      }
      else
      {
        g.setColor(Color.white);
      }
    }

    g.fill(knob);
    // The outline width is 4% of the track height, drawn with a gradient that darkens toward y =
    // r.height.
    g.setStroke(new BasicStroke(r.height * 0.04f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

    if (!isEnabled())
    {
      g.setPaint(new GradientPaint(r.x, r.y, new Color(0, 0, 0, 20), 0, r.height, new Color(0, 0, 0, 60)));
    }
    else
    {
      g.setPaint(new GradientPaint(r.x, r.y, new Color(0, 0, 0, 40), 0, r.height, new Color(0, 0, 0, 120)));
    }

    g.draw(knob);
  }

  private Rectangle trackBounds()
  {
    // By default the track spans the full width less a one-pixel margin on each side and is
    // centered vertically.
    Rectangle r = new Rectangle(1, getHeight() / 2 - height / 2, getWidth() - 2, height - 2);
    if (iconOnRight)
    {
      if (currentIcon() != null)
      {
        // With the icon on the right, the track is only as wide as the knob plus the gap, the icon
        // and the right inset.
        r = new Rectangle(1, getHeight() / 2 - height / 2, height + getIconTextGap() + currentIcon().getIconWidth() - 2 + getInsets().right,
            height);
      }
      else
      {
        r = new Rectangle(1, getHeight() / 2 - height / 2, height + getInsets().left + getInsets().right, height);
      }
    }
    return r;
  }

  @Override
  protected void paintState(Graphics g, ButtonState oldState, ButtonState state, Float position)
  {

    // During a drag below the halfway mark, the switch is drawn as the opposite state with a
    // mirrored position. For a target of selected at 0.3, it draws unselected at 0.7, and the knob
    // lands at 0.3 of its travel either way while the fill follows the nearer state.
    if (dragState != null && this.savedProgress != null)
    {
      state = dragState;
      position = this.savedProgress;
      if (this.savedProgress < 0.5f)
      {
        position = (1f - position);
        if (state == ButtonState.selected)
        {
          state = ButtonState.unselected;
        }
        else
        {
          state = ButtonState.selected;
        }
      }
    }

    boolean selected = state == ButtonState.selected || state == ButtonState.selectedDisabled;
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHints(ANTIALIAS_HINTS);

    // paint the switch's track
    Rectangle r = trackBounds();

    RoundRectangle2D.Double track = new RoundRectangle2D.Double(r.x, r.y, r.width, r.height, r.height, r.height);
    g.setColor(background);
    g2d.fill(track);

    // Both enabled states use selectedBackground and both disabled states use inactiveBackground;
    // only the fill width below tells them apart.
    if (state == ButtonState.selected)
    {
      g.setColor(selectedBackground);
    }
    else if (state == ButtonState.selectedDisabled)
    {
      g.setColor(inactiveBackground);
    }
    else if (state == ButtonState.unselected)
    {
      g.setColor(selectedBackground);
    }
    else if (state == ButtonState.unselectedDisabled)
    {
      g.setColor(inactiveBackground);
    }

    if (selected)
    {
      // The selected fill grows with the knob, from one knob width at position 0 to the full track
      // at 1.
      g2d.fill(new RoundRectangle2D.Double(r.x, r.y, r.height + ((r.width - r.height) * position), r.height, r.height, r.height));
    }
    else
    {
      // The unselected fill shrinks as position rises; at 1 it would be only a knob-sized cap at
      // the left, so it is left out.
      if (position < 1f)
      {
        g2d.fill(new RoundRectangle2D.Double(r.x, r.y, r.height + ((r.width - r.height) - ((r.width - r.height) * position)), r.height, r.height,
            r.height));
      }
    }

    if (isEnabled())
    {
      g2d.setColor(new Color(100, 100, 100, 150));
    }
    else
    {
      g2d.setColor(new Color(170, 170, 170, 130));
    }
    g2d.draw(track);

    // text
    if (iconOnRight)
    {
      g.setColor(foreground);
    }
    else if (state == ButtonState.selected)
    {
      g.setColor(selectedForeground);
    }
    else if (state == ButtonState.unselected)
    {
      g.setColor(foreground);
    }
    else if (state == ButtonState.selectedDisabled)
    {
      g.setColor(new Color(selectedForeground.getRed(), selectedForeground.getGreen(), selectedForeground.getBlue(), 150));
    }
    else if (state == ButtonState.unselectedDisabled)
    {
      g.setColor(new Color(foreground.getRed(), foreground.getGreen(), foreground.getBlue(), 150));
    }

    // The text and icon are painted before the knob so the knob covers them where they overlap.
    paintText(g2d, new Rectangle(r.x, r.y, r.width, r.height), selected);
    paintIcon(g2d, state, r, position);
    paintKnob(g2d, state, r, position);
  }

  /**
   * Builds a sample dialog covering text, no text, custom heights and colors, the icon on the
   * right, and the disabled, selected and disabled states.
   */
  public static void main(String args[])
  {
    JDialog dialog = new JDialog();
    dialog.setContentPane(new JPanel(new FlowLayout()));

    dialog.getContentPane().add(new ToggleSwitch("Hallo"));
    dialog.getContentPane().add(new ToggleSwitch());

    dialog.getContentPane().add(new ToggleSwitch("OFF")   // normal height with text
            .withSelectedText("ON")
            .withSelectedBackground(Color.red)
    );

    dialog.getContentPane().add(new ToggleSwitch("OFF")
            .withSelectedText("ON")
            .withHeight(24)
    );
    dialog.getContentPane().add(new ToggleSwitch("OFF")     // icon on right
            .withSelectedText("ON")
            .withHeight(24)
            .withIconOnRight(true)
    );

    ToggleSwitch switchButton = new ToggleSwitch("OFF")   //   disabled
            .withSelectedText("ON")
            .withHeight(24);
    switchButton.setEnabled(false);
    dialog.getContentPane().add(switchButton);

    ToggleSwitch switchButton2 = new ToggleSwitch("OFF")   //  selected and disabled
            .withSelectedText("ON")
            .withHeight(24);
    switchButton2.setEnabled(false);
    switchButton2.setSelected(true);
    dialog.getContentPane().add(switchButton2);

    ToggleSwitch normalButton = new ToggleSwitch("OFF")
            .withSelectedText("ON")
            .withHeight(24);
    dialog.getContentPane().add(normalButton);

    ToggleSwitch swapButton = new ToggleSwitch("OFF")   // icon on right
            .withSelectedText("ON")
            .withHeight(24)
            .withIconOnRight(true);
    dialog.getContentPane().add(swapButton);

    ToggleSwitch noTextButton = new ToggleSwitch().withHeight(24);    //  no text
    dialog.getContentPane().add(noTextButton);


    dialog.getContentPane().add(new ToggleSwitch(" Big OFF")      //  big
            .withSelectedText("Big On")
            .withHeight(40)
            .withFontSize(18));


    // The fixed 200 by 50 preferred size gives the FlowLayout a small area to place two switches
    // in.
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10))  // little panel
    {

      @Override
      public Dimension getPreferredSize()
      {
        return new Dimension(200, 50);
      }
    };
    panel.setOpaque(true);
    panel.add(new ToggleSwitch("eins").withSelectedText("zwei"));
    panel.add(new ToggleSwitch("white").withSelectedText("green").withSelectedBackground(Color.green.darker()));
    panel.setBackground(new Color(251,251,251));
    dialog.getContentPane().add(panel);

    dialog.setBounds(100, 100, 200, 350);
    dialog.setVisible(true);
  }
}
