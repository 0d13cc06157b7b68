/*
 * A Vector subclass that adds no members.
 */
package trade3;

public final class ItemList extends java.util.Vector {
}
