/*
 * Contract for items whose display colour can be read and replaced.
 */
package com.selrenix.rest.mfdata;

import java.awt.Color;

public interface ItemWithColor {
	void setColor(Color color);
	Color getColor();
}
