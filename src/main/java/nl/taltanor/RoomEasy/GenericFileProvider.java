/*
 * Subclasses FileProvider with an empty body, so it inherits all of its behaviour.
 */
package nl.taltanor.RoomEasy;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{

}
