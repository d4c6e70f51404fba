package unnamed;

/**
 * The fields shared by the records of /all.map: items (Reward), tasks (ItemData) and the plain
 * TitleScreen record. An item's picture number picks both its icon and its name image.
 */
public class ItemInfo extends Item {
    public int iconIndex;
    public int quickIcon;
    public int equipType;
}
