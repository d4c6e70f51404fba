package unnamed;

/**
 * Shop entry fields added to ItemInfo.
 */
public final class ItemData extends ItemInfo
{
	public int priority;
	public String name2;
	/** Slot of the task's picture in the Hud's characterImages (0..20, /app/mc1..21). */
	public int imageIndex;
	/** How many star pairs the Hud's task view draws for this task. */
	public int stars;
}
