/*
 * Mutable holder that groups image files, image URL strings and TagObject entries keyed by
 * integer, plus a tag and an edit flag.
 */
package nl.taltanor.RoomEasy.Models;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ArrayObject {

	public ArrayList<File> imgList = new ArrayList<>();
	public ArrayList<String> imgUrls = new ArrayList<>();
	public HashMap<Integer, TagObject> map = new HashMap<>();
	
	public int tag;
	public boolean isEdit;

}
