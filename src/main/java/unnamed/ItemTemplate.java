/*
 * A template's short id and stackable flag, filled by TradeList.load.
 */
package unnamed;

public final class ItemTemplate {

    public short id;
    public boolean stackable;
}
