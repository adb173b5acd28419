/*
 * Image holder that shows drag acceptance by highlighting; implementations set, return and
 * highlight an image.
 */
package com.selrenix.rest.gui.image;

import java.awt.Image;

public interface ImageView extends ImageHolder {

	public void setImage(Image content);

	public void setHighlighted(boolean value);
	public Image getImage();

	@Override
	default void setAcceptingDrag(boolean showAcceptingDrag) {
		setHighlighted(showAcceptingDrag);
	}

}
