/*
 * Mutable holder pairing a name and a string value with an integer size, starting as null, null
 * and 0.
 */
package com.welravo.reachme.utils;

public class DataHolder {
	 String value = null;
	 String name = null;
	 int size = 0;
	 public void setValue(String str)
	 {
		 this.value = str;
	 }
	 public void setName(String str)
	 {
		 this.name =str ;
	 }
	 
	 public String getName()
	 {
		 return name;
	 }
	
	 public int getSize()
	 {
		return size;
	 }
	
	 public String getValue()
	 {
		 return value;
	 }
	 
	 public void setSize(int sz)
	 {
		 size = sz;
	 }
}
