/*
 * Nests a permission class holding one permission-name string, mirroring the Manifest.permission
 * layout.
 */
package nl.taltanor.RoomEasy;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "nl.taltanor.RoomEasy.permission.C2D_MESSAGE";
	}
}
