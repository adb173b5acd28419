/*
 * Holds a name and a numeric id and adds both to the map its Data superclass builds, then reads
 * them back after the superclass restores its own entries.
 */
package com.selrenix.rest.test.testdata;

import com.selrenix.serialization.data.Data;

import java.util.HashMap;

public class testElement extends Data {
  private String name;
  public long myid;

  public testElement() {}

  public testElement(String name) {
    this.name = name;
    // The id is the creation time in milliseconds, so two elements made in the same millisecond
    // share it.
    this.myid = System.currentTimeMillis();
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void printElement() {
    System.out.print("\n testElement Name" + name + " id:" + myid);
  }

  @Override
  public HashMap<String, Object> getData(int level) {
    HashMap<String, Object> pack = super.getData(level);
    pack.put("name", this.name);
    pack.put("myid", this.myid);
    return pack;
  }

  @Override
  public void setData(HashMap<String, Object> pack, int level) {
    super.setData(pack, level);
    this.name = (String) pack.get("name");
    // Unboxing throws a NullPointerException when the map has no myid entry.
    this.myid = (Long) pack.get("myid");
  }

}
