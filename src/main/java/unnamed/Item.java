/*
 * Plain data record for an inventory entry, matched throughout by id.
 */
package unnamed;

public class Item {
    public int type;
    public int id;
    public String name;
    public String description;
    public int value;
}
