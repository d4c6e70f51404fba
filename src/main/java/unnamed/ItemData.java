package unnamed;

/**
 * Shop entry fields added to ItemInfo.
 */
public final class ItemData extends ItemInfo
{
	public int priority;
	public String name2;
	public int cost;
	public int quantity;
}
