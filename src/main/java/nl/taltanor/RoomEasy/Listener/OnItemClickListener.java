/*
 * Callback interface that reports a clicked item by its integer position.
 */
package nl.taltanor.RoomEasy.Listener;

public interface OnItemClickListener {
	public void onItemClick(int position);
}
