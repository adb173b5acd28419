/*
 * Shows a vCard photo on a panel fixed at 64 by 64 pixels, stretching the image to fill it and
 * falling back to a bundled default picture while no image is held. A double click opens this
 * panel's own ImagePickerDialog at the panel's lower right corner. Drag and drop goes through the
 * drag gesture and drop target listeners, which receive this panel as their ImageHolder.
 * setAcceptingDrag sets the selected flag that paintComponent reads to tint the panel blue, and a
 * disabled panel gets a grey wash instead.
 */
package com.selrenix.rest.gui.image;

import com.selrenix.rest.gui.dnd.ImageDragGestureListener;
import com.selrenix.rest.gui.dnd.ImageDropTargetListener;
import com.selrenix.tools.resources.Resources;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.sourceforge.cardme.vcard.features.PhotoFeature;

public class PhotoPanel extends JPanel implements ImageHolder {

	private boolean doubleClickEnabled = true;
	private Image photoImage;
	/**
	 * Loaded once for the class from a resource beside Resources, and painted whenever photoImage
	 * is null.
	 */
	private static final Image DEFAULT_IMAGE = new ImageIcon(
			Resources.class.getResource("bird.jpg")).getImage();
	/**
	 * Each panel creates its own dialog up front; setImageCallback and setImage both act on this
	 * instance.
	 */
	private ImagePickerDialog dialog = new ImagePickerDialog();
	private boolean selected = false;

	public PhotoPanel() {
		setBorder(BorderFactory.createLineBorder(Color.black, 1));
		initMouseListeners();
		initDragAndDrop();
	}

	private void initMouseListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent event) {
				if (doubleClickEnabled && event.getClickCount() == 2
						&& isEnabled()) {
					dialog.setImage(photoImage);
					// getBounds is in the parent's coordinates, so the bottom-right corner is
					// converted into the dialog parent's space; a panel at (10, 20) gives (74, 84)
					// before conversion.
					Point point = SwingUtilities.convertPoint(getParent(),
							new Point((int) getBounds().getMaxX(),
									(int) getBounds().getMaxY()), dialog
									.getParent());
					dialog.setLocation(point);
					dialog.setVisible(true);
					// With no photo yet, the dialog goes straight to loading from disk once shown.
					if (photoImage == null)
						dialog.loadImageFromDisk();
				}
			}
		});
	}

	private void initDragAndDrop() {
		ImageDragGestureListener dragListener = new ImageDragGestureListener(this);
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
				this, DnDConstants.ACTION_COPY, dragListener);
		ImageDropTargetListener dropListener = new ImageDropTargetListener(this);
		new DropTarget(this, dropListener);
	}

	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setAcceptingDrag(boolean value) {
		selected = value;
	}

	public void setPhoto(PhotoFeature feature) {
		try {
			byte[] photo = feature.getPhoto();
			// ImageIO.read returns null when no reader recognizes the bytes, which brings back the
			// default image; on an IOException photoImage is left unchanged.
			photoImage = ImageIO.read(new ByteArrayInputStream(photo));
			repaint();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void setImageCallback(ImagePickerDialog.ImagePickedListener imageCallback) {
		dialog.setPickListener(imageCallback);
	}

	public ImagePickerDialog getDialog() {
		return dialog;
	}

	/**
	 * No repaint happens here, so the caller must trigger one to show the new image.
	 */
	public void setPhotoImage(Image image) {
		photoImage = image;
	}

	@Override
	public Image getImage() {
		return photoImage;
	}

	@Override
	public void paintComponent(Graphics graphics) {
		Graphics2D g2 = (Graphics2D) graphics;
		if (photoImage == null)
			graphics.drawImage(DEFAULT_IMAGE, 0, 0, getWidth(), getHeight(),
					null);
		else
			graphics.drawImage(photoImage, 0, 0, getWidth(), getHeight(), null);
		// Overlays are drawn after the image at half opacity, and the composite is reset
		// afterwards so later painting on this Graphics is not left translucent.
		if (!isEnabled()) {
			g2.setComposite(AlphaComposite
					.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2.setColor(Color.lightGray);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setComposite(AlphaComposite.SrcOver);
		}
		if (selected) {
			g2.setColor(Color.blue);
			g2.setComposite(AlphaComposite
					.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setComposite(AlphaComposite.SrcOver);
		}
	}

	public boolean isDoubleClickEnabled() {
		return doubleClickEnabled;
	}

	public void setDoubleClickEnabled(boolean doubleClickEnabled) {
		this.doubleClickEnabled = doubleClickEnabled;
	}

	@Override
	public Dimension getPreferredSize() {
		// All three sizes return the same value, which keeps the panel square at 64 pixels under
		// layout managers that honour them.
		return new Dimension(64, 64);
	}

	@Override
	public Dimension getMaximumSize() {
		return new Dimension(64, 64);
	}

	@Override
	public Dimension getMinimumSize() {
		return new Dimension(64, 64);
	}

	// Repaints and opens the picker dialog next to the panel with the given image; the image is not
	// stored here.
	@Override
	public void setImage(Image image) {
		dialog.setImage(image);
		repaint();
		Point point = SwingUtilities.convertPoint(getParent(), new Point(
				(int) getBounds().getMaxX(), (int) getBounds().getMaxY()),
				dialog.getParent());
		dialog.setLocation(point);
		dialog.setVisible(true);
	}

}
