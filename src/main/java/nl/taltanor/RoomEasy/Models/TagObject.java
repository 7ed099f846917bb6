/*
 * Mutable record for one image slot: its file, URL or bytes, its position and view tag, its image
 * and delete views, and an edit flag.
 */
package nl.taltanor.RoomEasy.Models;

import android.widget.ImageView;

import java.io.File;

public class TagObject {
	
	public File file;
	public String imgUrl;
	public byte[] byteArray;
	public int position;
	public int viewTag;
	public ImageView imgView;
	public ImageView deleteImg;
	public boolean isEdit;
	
}
