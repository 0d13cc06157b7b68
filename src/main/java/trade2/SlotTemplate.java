/*
 * An item kind: its id and whether it stacks.
 */
package trade2;

public final class SlotTemplate
{

	public short id;
	public boolean stackable;
}
