/*
 * Loads shared images and icons once, when the class is initialized, each field holding a single
 * shared instance. Plain Image and ImageIcon fields go through getResource, which resolves these
 * relative names against this class's package; the rest are built as RetinaIcon from this class
 * and a file name.
 */
package com.selrenix.rest.icons;

import com.selrenix.tools.gui.icons.RetinaIcon;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Holds only static final fields and has no methods.
 */
public class Icons {
	
	/**
	 * Background for JTable headers
	 */
	public final static Image tableHeaderBackground = new ImageIcon(Icons.class.getResource("bg_tableheader.png")).getImage(); 
	
	/**
	 * Banner icons come in plain, selected, hover and selected-hover forms, each in a normal and a
	 * small size, eight fields in total.
	 */
	public final static RetinaIcon vipBanner = new RetinaIcon(Icons.class, "vip_banner.png");
	public final static RetinaIcon vipBannerSelected = new RetinaIcon(Icons.class, "vip_banner_selected.png");

	public final static RetinaIcon vipBannerSmall = new RetinaIcon(Icons.class, "vip_banner_small.png");
	public final static RetinaIcon vipBannerSmallSelected = new RetinaIcon(Icons.class, "vip_banner_small_selected.png");

	public final static RetinaIcon vipBannerHover = new RetinaIcon(Icons.class, "vip_banner_hover.png");
	public final static RetinaIcon vipBannerSelectedHover = new RetinaIcon(Icons.class, "vip_banner_selected_hover.png");

	public final static RetinaIcon vipBannerSmallHover = new RetinaIcon(Icons.class, "vip_banner_small_hover.png");
	public final static RetinaIcon vipBannerSmallSelectedHover = new RetinaIcon(Icons.class, "vip_banner_small_selected_hover.png");

	public final static RetinaIcon company = new RetinaIcon(Icons.class, "company.png");

	public final static RetinaIcon circleMinus = new RetinaIcon(Icons.class, "circleminus.png");
	public final static RetinaIcon circleMinusBlack = new RetinaIcon(Icons.class, "circleminus_black.png");

	public final static RetinaIcon image = new RetinaIcon(Icons.class, "image.png");
	public final static RetinaIcon plus = new RetinaIcon(Icons.class, "plus.png");

	public final static RetinaIcon accountUser = new RetinaIcon(Icons.class, "account-user.png");

	
	/**
	 * These four load as plain ImageIcon rather than RetinaIcon.
	 */
	public final static ImageIcon cursorHand1 = new ImageIcon(Icons.class.getResource("cursor-hand-1.png")); 
	public final static ImageIcon cursorHand2 = new ImageIcon(Icons.class.getResource("cursor-hand-2.png")); 

	public final static ImageIcon clock = new ImageIcon(Icons.class.getResource("clock-2.png")); 
	public final static ImageIcon calendar = new ImageIcon(Icons.class.getResource("calendar-1.png")); 

	

}
