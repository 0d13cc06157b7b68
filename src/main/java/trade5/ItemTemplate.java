/*
 * The item identity that slots and trade items share: a numeric id and a stackable flag.
 */
package trade5;

public final class ItemTemplate {
    public short id;
    public boolean stackable;
}
