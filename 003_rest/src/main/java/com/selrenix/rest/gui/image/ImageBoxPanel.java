/*
 * A fixed 64x64 image tile that draws its image stretched to fit, or a bundled placeholder when it
 * holds none. Double clicking opens the tile's ImagePickerDialog next to it. The tile is also a
 * drag source and a drop target through the dnd listeners, which call getImage, setAcceptingDrag
 * and setImage. A dropped image goes to the preview dialog rather than straight into the tile; the
 * tile's own image changes only through setPhoto or setCurrentImage.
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

public class ImageBoxPanel extends JPanel implements ImageHolder {

	private boolean editable = true;

	private Image image;

	/**
	 * Loaded once for all instances, from a resource next to the Resources class.
	 */
	private final static Image placeholder = new ImageIcon(
			Resources.class.getResource("bird.jpg")).getImage();

	/**
	 * One dialog per tile, used by both the double-click handler and setImage. Pick listeners are
	 * attached to it through addPreviewListener.
	 */
	private ImagePickerDialog preview = new ImagePickerDialog();

	// when this is true, we will paint dragcue
	private boolean acceptingDrag = false;

	public ImageBoxPanel() {
		setBorder(BorderFactory.createLineBorder(Color.black, 1));
		installDoubleClickListener();
		installDragAndDrop();
	}

	private void installDoubleClickListener() {
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				// The dialog opens only on a double click, and only while the tile is both
				// editable and enabled.
				if (editable && event.getClickCount() == 2 && isEnabled()) {
					preview.setImage(image);
					// The tile's lower-right corner is converted from the parent's coordinates
					// into those of the dialog's parent, so the dialog opens just below and to the
					// right of the tile.
					Point loc = SwingUtilities.convertPoint(getParent(),
							new Point((int) getBounds().getMaxX(),
									(int) getBounds().getMaxY()), preview
									.getParent());
					preview.setLocation(loc);
					preview.setVisible(true);
					// With no current image there is nothing to preview, so the dialog starts
					// loading from disk right away.
					if (image == null)
						preview.loadImageFromDisk(); // user should browse
				}
			}
		});
	}

	private void installDragAndDrop() {
		ImageDragGestureListener dgl = new ImageDragGestureListener(this);
		DragSource ds = DragSource.getDefaultDragSource();
		// Drags from the tile offer only the copy action.
		ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY,
				dgl);
		ImageDropTargetListener dtl = new ImageDropTargetListener(this);
		// Creating the DropTarget with this component registers it for the tile, so the instance
		// needs no other reference.
		new DropTarget(this, dtl);
	}

	public boolean isAcceptingDrag() {
		return acceptingDrag;
	}

	@Override
	public void setAcceptingDrag(boolean showAcceptingDrag) {
		this.acceptingDrag = showAcceptingDrag;
	}

	public void setPhoto(PhotoFeature photoFeature) {
		try {
			// ImageIO.read returns null for bytes in an unknown format, which leaves the tile
			// showing the placeholder. On an IOException the old image stays and the error is
			// printed.
			byte[] bytes = photoFeature.getPhoto();
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			image = ImageIO.read(bis);
			repaint();

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void addPreviewListener(ImagePickerDialog.ImagePickedListener listener) {
		preview.setPickListener(listener);
	}

	public ImagePickerDialog getPreview() {
		return preview;
	}

	/**
	 * Sets the image without repainting, so the tile shows it at its next repaint.
	 */
	public void setCurrentImage(Image argImage) {
		image = argImage;

	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;

		if (image == null)
			g.drawImage(placeholder, 0, 0, getWidth(), getHeight(), null);
		else
			g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
		// A disabled tile is covered with half-transparent light gray. The composite is then reset
		// to opaque so later drawing is unaffected.
		if (!isEnabled()) {
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					.5f));
			g2.setColor(Color.lightGray);
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setComposite(AlphaComposite.SrcOver);
		}
		// Painted after the disabled overlay, so the drop cue appears on top in blue at half
		// opacity.
		if (acceptingDrag) {
			g2.setColor(Color.blue);
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
					.5f));
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setComposite(AlphaComposite.SrcOver);
		}
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Preferred, maximum and minimum sizes are all 64x64, so layouts that honor them keep the tile
	 * at that size.
	 */
	@Override
	public Dimension getPreferredSize() {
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

	@Override
	public void setImage(Image img) {
		// The image goes only to the preview dialog, which is shown at the tile's lower-right
		// corner as on double click. The repaint here still draws the tile's old image.
		preview.setImage(img);
		repaint();
		Point loc = SwingUtilities.convertPoint(getParent(),
				new Point((int) getBounds().getMaxX(), (int) getBounds()
						.getMaxY()), preview.getParent());
		preview.setLocation(loc);
		preview.setVisible(true);
	}

}
