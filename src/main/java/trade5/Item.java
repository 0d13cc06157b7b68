/*
 * One parsed inventory or offer slot: template, position in its line, quantity and equipped flag.
 */
package trade5;

public final class Item {
    public ItemTemplate template;
    public int index;
    public int quantity;
    public boolean equipped;
}
