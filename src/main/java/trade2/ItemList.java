/*
 * A Vector subclass that adds no members.
 */
package trade2;

import java.util.Vector;

public final class ItemList extends Vector
{
}
