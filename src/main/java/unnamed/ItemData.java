package unnamed;

/**
 * Task record (block 2 of /all.map); its name is the reward spec: "-1", "0,money" or
 * "1,itemId,count".
 */
public final class ItemData extends ItemInfo
{
	/** The level (GameScreen.stage) where a main task is done. */
	public int stage;
	public String title;
	/** Main tasks done before a side task may be taken. */
	public int requiredProgress;
	/** Slot of the task's picture in the Hud's characterImages (0..20, /app/mc1..21). */
	public int imageIndex;
	/** How many star pairs the Hud's task view draws for this task. */
	public int stars;
}
