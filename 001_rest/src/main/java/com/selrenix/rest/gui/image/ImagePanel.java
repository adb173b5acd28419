/*
 * Shows one image scaled to fit inside a 5-pixel margin, or a centred placeholder icon when none
 * is set, and reports what the user picks to a listener. A pick can come from a double-click file
 * dialog (rotated by EXIF orientation), from a dropped DataImage, or as null from backspace. Each
 * pick goes to the ImagePickedListener and is not stored here, so the shown image changes only
 * through setImage. Focus adds a frame inside a text-field border, and the disabled and
 * highlighted states add translucent grey and blue overlays. Highlighting is also how ImageView
 * shows that a drag would be accepted.
 */
package com.selrenix.rest.gui.image;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.selrenix.rest.data.media.DataFile;
import com.selrenix.rest.data.media.DataImage;
import com.selrenix.rest.data.media.MediaException;
import com.selrenix.rest.gui.ViewManager;
import com.selrenix.rest.gui.dnd.DocumentDropListener;
import com.selrenix.rest.gui.dnd2.ImageDragListener;
import com.selrenix.rest.icons.Icons;
import com.selrenix.rest.manager.ManagedDoc;
import com.selrenix.rest.messages.Messages;
import com.selrenix.tools.ImageTools;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

/***
 * A component that displays an image.
 * The image can be
 * - double-clicked => opens a FileDialog for selection of another image
 * - deleted with the backspace key
 * - dragged & dropped
 *
 * @see ImageDragListener
 *
 */

@SuppressWarnings("serial")
public class ImagePanel extends JComponent implements ImageView {

	/*GENERAL*/
	private BufferedImage image;
	private boolean highlighted = false;
	/**
	 * Receives every pick: a loaded file, a dropped image, or null from backspace; it is
	 * dereferenced without a check, so it must be set before any of these happen.
	 */
	private ImagePickerDialog.ImagePickedListener clickHandler;
	private boolean hovered = false;
	/**
	 * When false, double-click and backspace do nothing, but drops still reach the listener.
	 */
	private boolean clickable = true;

	/*CONSTRUCTOR*/
	public ImagePanel() {
		super();

		setFocusable(true);
		initListeners();
		initDragAndDrop();
		// The binding fires while this panel or a component inside it has focus, and any click
		// gives the panel focus first.
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0), "delete_action");
	    getActionMap().put("delete_action", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Backspace asks the listener to clear the image by passing null; with no image
				// shown it is ignored.
				if (clickable && image != null) {
					clickHandler.onImagePicked(null);
				}
			}
	    });
	}

	/*FUNCTIONAL*/

	// Initialize various listeners
	private void initListeners() {

		// Focus listener
		this.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				// Repainting on both focus changes makes paintBorder add or drop the focus frame.
				repaint();
			}
			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});

		// Mouse listener
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				hovered = true;
				repaint();
			}
			@Override
			public void mouseExited(MouseEvent e) {
				hovered = false;
				repaint();
			}
			@Override
			public void mouseClicked(MouseEvent e) {
				if(!(clickable && isEnabled())) {
					return;
				}
				// Any click takes focus so that backspace works and the frame is drawn; only a
				// double click opens the dialog.
				requestFocusInWindow();
				repaint();
				if (e.getClickCount() == 2) { // double click
					FileDialog fd = new FileDialog(ViewManager.getMainFrame(), Messages.getString("BildAuswaehlen"), FileDialog.LOAD);
				    fd.setVisible(true);
				    // A cancelled dialog leaves the directory or the file null.
				    if(fd.getDirectory() == null || fd.getFile() == null) {
				    	return;
				    }
				    File f = new File(fd.getDirectory() + fd.getFile());
				    if(f.exists()) {
				    	BufferedImage picked = null;
				    	try {
							// Read into a local image; the field stays until setImage. A format
							// with no reader yields null and nothing is picked.
							picked = ImageIO.read(f);
							if (picked != null) {
								// Rotate image if necessary
								ExifIFD0Directory directory;
								try {
									directory = ImageMetadataReader.readMetadata(f).getDirectory(ExifIFD0Directory.class);
									if (directory != null && directory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
										// EXIF orientation
										switch (directory.getInt(ExifIFD0Directory.TAG_ORIENTATION)) {
											case 3:
												picked = ImageTools.rotate(picked, 180.0);
												break;
											case 6:
												picked = ImageTools.rotate(picked, 90.0);
												break;
											case 8:
												picked = ImageTools.rotate(picked, 270.0);
												break;
											default:
												break;
										}
									}
								} catch (ImageProcessingException | MetadataException e1) {
									System.out.println("Image metadata not loaded correctly.");
								}
							}
						} catch (NoClassDefFoundError e1) {
							System.out.println("NoClassDefFoundError when loading image.");
						} catch (IOException e1) {
							System.out.println("IOException when loading image.");
							return;
						}
				    	if(picked != null) {
				    		clickHandler.onImagePicked(picked);
				    	}
				    }
				}
			}
		});
	}

	// Initialize drag and drop (on/off image)
	private void initDragAndDrop() {

		// Drag listener
		ImageDragListener dl = new ImageDragListener(this);
		DragSource ds = DragSource.getDefaultDragSource();
		// Drags start from this panel as copy operations and are handled by ImageDragListener.
		ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, dl);

		// Drop listener
		this.setDropTarget(new DropTarget(this, new DocumentDropListener(this, null) {
			@Override
			public boolean handleFile(ManagedDoc document, DataFile file) {
				// Only DataImage files are accepted; returning false rejects other files and
				// images whose content cannot be loaded.
				if(file instanceof DataImage) {
					try {
						clickHandler.onImagePicked(((DataImage) file).getImage());
					} catch (MediaException ex) {
						Logger.getLogger(ImagePanel.class.getName()).log(Level.SEVERE, null, ex);
						return false;
					}
					return true;
				}
				else {
					return false;
				}
			}
		}));
	}

	/*INTERFACE IMPLEMENTATIONS*/

	// getter & setter
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Only stores the flag; the overlay appears or disappears at the next paint.
	 */
	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public void setClickHandler(ImagePickerDialog.ImagePickedListener clickHandler) {
		this.clickHandler = clickHandler;
	}

	/**
	 * Picks never reach this method directly, so a picked image is shown only once some caller
	 * passes it here.
	 */
	public void setImage(BufferedImage image) {
		this.image = image;
		this.repaint();
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}

	// paint border, with a rectangle when in focus
	@Override
	protected void paintBorder(Graphics g) {
		// A fresh text field supplies the look-and-feel's text-field border, so this panel looks
		// like a text input.
		JTextField tf = new JTextField();
		Border b = tf.getBorder();
		b.paintBorder(this, g, 0, 0, getWidth(), getHeight());
		if (this.isFocusOwner()) {
			Graphics2D g2 = (Graphics2D) g;
			Stroke borderSize = new BasicStroke(2);
			g2.setStroke(borderSize);
			Color selectionColor = UIManager.getColor("TextField.selectionBackground");
			g.setColor(selectionColor);
			// The 2-pixel frame sits 3 pixels inside each edge, within the borrowed border.
			g.drawRect(3, 3, getWidth()-7, getHeight()-7);
		}
	}

	// paint content
	@Override
	public void paintComponent(Graphics g) {

		// Paint background
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(Color.white);
		g2d.fillRect(0, 0, getWidth()-1, getHeight()-1);
		// The margin only shrinks the area the image is fitted into; placement below centres the
		// image in the whole panel.
		Insets insets = new Insets(5, 5, 5, 5);

		// Paint image or icon
		double ratioDoc;
		Image img = image;
		if(image == null) {
			// centered placeholder icon
			Icons.image.paintIcon(this, g, (int) Math.round((getWidth() - Icons.image.getIconWidth()) / 2.0), (int) Math.round((getHeight() - Icons.image.getIconHeight()) / 2.0));
		}
		else {
			// Images relatively taller than the inner area are fitted by height, all others by width,
			// inside 5-pixel insets.
			boolean test = ((double) image.getWidth(null) / (double) image.getHeight(null)) < ((double) (getWidth() - insets.left - insets.right) / (double) (getHeight() - insets.top - insets.bottom));
			// Example: a 210x110 panel has a 200x100 inner area of ratio 2.0. A 400x100 image
			// (ratio 4.0) is fitted by width with ratioDoc 2.0 and drawn at 200x50 at (5, 30). A
			// 100x400 image is fitted by height with ratioDoc 4.0 and drawn at 25x100.
			if(test) {
				ratioDoc = (double) image.getHeight(null) / (double) (getHeight() - insets.top - insets.bottom);
			}
			else {
				ratioDoc = (double) image.getWidth(null) / (double) (getWidth() - insets.left - insets.right);
			}
			// Scaling runs on every paint, and dividing both sides by the same ratio keeps the
			// aspect ratio.
			Image dimg = image.getScaledInstance ((int) Math.round(image.getWidth () / ratioDoc), (int) Math.round(image.getHeight () / ratioDoc), Image.SCALE_SMOOTH);
			img = dimg;
			g.drawImage(dimg, (int) Math.round((getWidth() - img.getWidth(null)) / 2.0), Math.round((getHeight() - img.getHeight(null)) / 2), null); // repaint picture (fit to panel)
		}

		// Overlays
		if(!this.isEnabled()) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2d.setColor(Color.lightGray);
			g2d.fillRect(0, 0, getWidth(), getHeight());
			g2d.setComposite(AlphaComposite.SrcOver);
		}
		if(highlighted) {

			// Highlight overlay
			g2d.setColor(Color.blue);
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
			g2d.fillRect(0, 0, getWidth(), getHeight());

			g2d.setComposite(AlphaComposite.SrcOver);
		}
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public void setImage(Image content) {
		// Only BufferedImage content is shown; any other Image type is ignored and the current
		// image stays.
		if(content instanceof BufferedImage) {
			this.setImage((BufferedImage) content);
		}
	}

}
