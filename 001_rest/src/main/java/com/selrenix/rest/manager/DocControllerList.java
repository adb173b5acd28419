package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocController;

import java.util.ArrayList;

/** Keep track of existing DocController in Java environment, this means same process under same user using this jar.
 * 
 */
@Deprecated
public class DocControllerList {
	private DocControllerList() {};
	/**
	 * Static list shared by the whole process. Membership is decided by equals().
	 */
	private static ArrayList<DocController> docControllers =new ArrayList();
	
	/**
	 * Add a new DocController to the dedicated array.
	 * @param d the new DocController
	 */
	public static void add(DocController d) {
		// Adding a controller already listed throws instead of adding a duplicate.
		if (docControllers.contains(d))
			throw new IllegalArgumentException("DocController already in the list. Code 2034");
		docControllers.add(d);
	}
	
	public static void remove(DocController d) {
		// Removing an unlisted controller throws rather than doing nothing.
		if (!docControllers.contains(d))
			throw new IllegalArgumentException("DocController not in the list. Code 20343");
		docControllers.remove(d);
	}
	
	public static int size() {
		return docControllers.size();
	}
}
