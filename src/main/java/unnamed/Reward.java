/*
 * Item data adding shape, score, price and star-count fields.
 */
package unnamed;

public final class Reward extends ItemInfo {
   public String shape;
   public int score;
   public int price;
   public int stars;
}
