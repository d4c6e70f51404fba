package unnamed;

/**
 * The fields shared by the records of /all.map: items (Reward), tasks (ItemData) and the plain
 * TitleScreen record.
 */
public class ItemInfo extends Item {
    public int width;
    public int height;
    public String title;
    public int itemId;
    public int cost;
    public int quantity;
    public int iconIndex;
    public int nameIndex;
    public int kind;
    public int quickIcon;
    public int equipType;
}
