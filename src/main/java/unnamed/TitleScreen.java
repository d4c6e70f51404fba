/*
 * Declares an empty final subclass of ItemInfo that adds no members.
 */
package unnamed;

public final class TitleScreen extends ItemInfo {
}
