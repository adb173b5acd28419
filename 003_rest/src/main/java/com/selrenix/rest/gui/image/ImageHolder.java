/*
 * Lets an image component be read, be given an image and be told to show drag feedback.
 */
package com.selrenix.rest.gui.image;

import java.awt.Image;

public interface ImageHolder
{
    public void setImage(Image img);

    public Image getImage();

    public void setAcceptingDrag(boolean showAcceptingDrag);

}
