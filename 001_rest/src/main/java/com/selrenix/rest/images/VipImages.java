/*
 * Loads image constants once, during class initialization, from files resolved relative to this
 * class's package. Banner icons come in two sizes, each with plain, selected, hover and
 * selected-hover forms; the rest are single icons, plus raw Swing icons where a caller needs
 * ImageIcon or Image.
 */
package com.selrenix.rest.images;

import com.selrenix.tools.ui.icons.PaintableImageIcon;

public class VipImages {

    /**
     * Kept as a raw Image rather than an icon; getResource returns null for a missing file and the
     * ImageIcon constructor then throws, which fails initialization of the whole class.
     */
    public static final java.awt.Image BG_TABLEHEADER = new javax.swing.ImageIcon(VipImages.class.getResource("bg_tableheader.png")).getImage();

    public static final PaintableImageIcon BANNER = new PaintableImageIcon(VipImages.class, "vip_banner.png");
    public static final PaintableImageIcon BANNER_SELECTED = new PaintableImageIcon(VipImages.class, "vip_banner_selected.png");
    public static final PaintableImageIcon BANNER_SMALL = new PaintableImageIcon(VipImages.class, "vip_banner_small.png");
    public static final PaintableImageIcon BANNER_SMALL_SELECTED = new PaintableImageIcon(VipImages.class, "vip_banner_small_selected.png");

    /**
     * Hover forms mirror the four banners above one to one, giving eight banner icons in all.
     */
    public static final PaintableImageIcon BANNER_HOVER = new PaintableImageIcon(VipImages.class, "vip_banner_hover.png");
    public static final PaintableImageIcon BANNER_SELECTED_HOVER = new PaintableImageIcon(VipImages.class, "vip_banner_selected_hover.png");
    public static final PaintableImageIcon BANNER_SMALL_HOVER = new PaintableImageIcon(VipImages.class, "vip_banner_small_hover.png");
    public static final PaintableImageIcon BANNER_SMALL_SELECTED_HOVER = new PaintableImageIcon(VipImages.class, "vip_banner_small_selected_hover.png");

    public static final PaintableImageIcon COMPANY = new PaintableImageIcon(VipImages.class, "company.png");

    /**
     * Two colour forms of the same minus icon.
     */
    public static final PaintableImageIcon CIRCLE_MINUS = new PaintableImageIcon(VipImages.class, "circleminus.png");
    public static final PaintableImageIcon CIRCLE_MINUS_BLACK = new PaintableImageIcon(VipImages.class, "circleminus_black.png");

    public static final PaintableImageIcon IMAGE = new PaintableImageIcon(VipImages.class, "image.png");

    public static final PaintableImageIcon PLUS = new PaintableImageIcon(VipImages.class, "plus.png");

    public static final PaintableImageIcon ACCOUNT_USER = new PaintableImageIcon(VipImages.class, "account-user.png");

    /**
     * Built from a resource URL like BG_TABLEHEADER, so the same missing-file rule applies.
     */
    public static final javax.swing.ImageIcon CURSOR_HAND_1 = new javax.swing.ImageIcon(VipImages.class.getResource("cursor-hand-1.png"));
    public static final javax.swing.ImageIcon CURSOR_HAND_2 = new javax.swing.ImageIcon(VipImages.class.getResource("cursor-hand-2.png"));
    public static final javax.swing.ImageIcon CLOCK_2 = new javax.swing.ImageIcon(VipImages.class.getResource("clock-2.png"));
    public static final javax.swing.ImageIcon CALENDAR_1 = new javax.swing.ImageIcon(VipImages.class.getResource("calendar-1.png"));

}
