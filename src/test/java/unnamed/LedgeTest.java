/*
 * In level 130, area 0, walks right to world x 786, jumps from standing and waits for animation 7.
 * It then polls for up to 3000 for a poll in which x has grown by at least 16 while the hero's
 * frame is 28.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.player;
import static unnamed.LevelPlayTest.worldX;

import org.junit.BeforeClass;
import org.junit.Test;

public class LedgeTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
        Game.level(130, 0);
    }

    @Test
    public void aJumpUnderALedgeCatchesItAndTheClimbDriftsOnFrame28() {
        // the ledge block hangs at row 14, column 25 of this sub-area
        LevelPlayTest.walk(() -> Game.RIGHT, () -> worldX() >= 786);
        Game.waitFor(LevelPlayTest::idle);
        Game.key(Game.UP);
        Game.waitFor(() -> LevelPlayTest.anim() == 7);
        // A one-element array lets the lambda keep the previous x between polls, since captured
        // locals must be effectively final.
        int[] last = {worldX()};
        assertTrue(Game.seenWithin(3000, () -> {
            int now = worldX();
            // The gain is measured from the previous poll, so the 16-pixel move must happen within
            // a single poll.
            boolean drift = now - last[0] >= 16 && player.playerSprite.getFrameId() == 28;
            last[0] = now;
            return drift;
        }));
    }
}
