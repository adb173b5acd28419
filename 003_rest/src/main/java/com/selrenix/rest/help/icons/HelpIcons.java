/*
 * Loads six icon images into static fields when the class is first initialised, using a
 * ResourceLoader bound to this class. The loader is declared first because static initialisers run
 * in textual order, so each getIcon call finds it already set.
 */
package com.selrenix.rest.help.icons;

import com.selrenix.tools.gui.icons.ResourceIcon;
import com.selrenix.tools.resources.ResourceLoader;

public class HelpIcons {

    public final static ResourceLoader log = ResourceLoader.forClass(HelpIcons.class);
    public static ResourceIcon gearIcon = log.getIcon("gear_down.png");
    public static ResourceIcon arrowLeftDownIcon = log.getIcon("Arrow_left_down.png");
    public static ResourceIcon arrowLeftUpIcon = log.getIcon("Arrow_left_up.png");
    public static ResourceIcon arrowRightDownIcon = log.getIcon("Arrow_right_down.png");
    public static ResourceIcon arrowRightUpIcon = log.getIcon("Arrow_right_up.png");
    public static ResourceIcon homeIcon = log.getIcon("home.png");
}
