/*
 * Holds help icons, each loaded through one shared loader bound to this class when the class
 * initializes.
 */
package com.selrenix.rest.help.icons;

import com.selrenix.tools.resources.ResourceLoader;
import com.selrenix.tools.ui.icons.PaintableImageIcon;

public class HelpIcons {

    /**
     * Declared first because static fields initialize in order, so the icon fields below can
     * already use it.
     */
    public final static ResourceLoader LOADER = ResourceLoader.of(HelpIcons.class);

    public static PaintableImageIcon GEAR_DOWN = LOADER.icon("gear_down.png");
    public static PaintableImageIcon ARROW_LEFT_DOWN = LOADER.icon("Arrow_left_down.png");
    public static PaintableImageIcon ARROW_LEFT_UP = LOADER.icon("Arrow_left_up.png");
    public static PaintableImageIcon ARROW_RIGHT_DOWN = LOADER.icon("Arrow_right_down.png");
    public static PaintableImageIcon ARROW_RIGHT_UP = LOADER.icon("Arrow_right_up.png");
    public static PaintableImageIcon HOME = LOADER.icon("home.png");
}
