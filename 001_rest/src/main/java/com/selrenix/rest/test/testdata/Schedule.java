/*
 * Test data object holding a list of scenes and an int value; unlike Scene it defines no getData
 * or setData override.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.rest.data.AutoSeriFuzData;
import com.selrenix.rest.doccontroller.diff.FieldMarker;
import com.selrenix.rest.doccontroller.diff.RuntimeMarker;

import java.util.ArrayList;

@FieldMarker
public class Schedule extends AutoSeriFuzData {

 @RuntimeMarker
 public ArrayList<Scene> scenes = new ArrayList<Scene>();

 int value;

 public int getValue() {
  return value;
 }

 public void setValue(int value) {
  this.value = value;
 }
}
