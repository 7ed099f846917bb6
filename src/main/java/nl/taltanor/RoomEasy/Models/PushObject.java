/*
 * Mutable holder that pairs a Parse chat object with push type and chat id strings, which both
 * default to empty.
 */
package nl.taltanor.RoomEasy.Models;

import com.parse.ParseObject;

public class PushObject {
	
	public ParseObject chatObject;
	
	public String pushType = "";
	public String chatId = "";

}
