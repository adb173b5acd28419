/*
 * Keeps test elements in its own list and also hands each one to the Document base through add, so
 * both hold it. takeFirst removes from the own list only, and that list is stored under arrs and
 * replaced wholesale on restore.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Document;

import java.util.ArrayList;
import java.util.HashMap;

public class testList extends Document {

  public ArrayList<testElement> arrs = new ArrayList<testElement>();

  public void addElement(testElement element) {
    arrs.add(element);
    this.add(element);
  }

  public testElement takeFirst() {
    if (arrs.size() > 0) {
      return arrs.remove(0);
    } else {
      // An empty list yields null rather than throwing.
      return null;
    }
  }

  public void printAll() {
    for (testElement element : arrs) {
      // indexOf returns the first match, so an element added twice prints the same number both
      // times.
      System.out.print("\n Element Nr" + arrs.indexOf(element));
      element.printElement();
    }
  }


  @Override
  public HashMap<String, Object> getData(int level) {
    HashMap<String, Object> pack = super.getData(level);
    pack.put("arrs", arrs);
    return pack;
  }

  @Override
  public void setData(HashMap<String, Object> pack, int level) {
    super.setData(pack, level);
    this.arrs = (ArrayList<testElement>) pack.get("arrs");
  }

}
