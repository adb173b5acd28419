/*
 * Keeps one process-wide list of DocController instances behind static methods and a private
 * constructor. register throws IllegalArgumentException for a controller already listed, and
 * unregister throws for one that is not listed, so each controller must be registered exactly once
 * before it is unregistered. getControllerCount returns the current list size.
 */
package com.selrenix.rest.manager;

import com.selrenix.rest.doccontroller.DocController;

import java.util.ArrayList;

@Deprecated
public class DocControllerRegistry {

    private DocControllerRegistry() {
    }
    private static ArrayList<DocController> controllers = new ArrayList<DocController>();

    public static void register(DocController argDocController) {
        if (controllers.contains(argDocController)) {
            throw new IllegalArgumentException("DocController already in the list. Code 2034");
        }
        controllers.add(argDocController);
    }

    public static void unregister(DocController argDocController) {
        if (!controllers.contains(argDocController)) {
            throw new IllegalArgumentException("DocController not in the list. Code 20343");
        }
        controllers.remove(argDocController);
    }

    public static int getControllerCount() {
        return controllers.size();
    }

}
