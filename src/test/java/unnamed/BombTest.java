package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.LevelPlayTest.level;
import static unnamed.LevelPlayTest.player;

import org.junit.BeforeClass;
import org.junit.Test;

public class BombTest {

    @BeforeClass
    public static void start() {
        LevelPlayTest.startAtMenu();
        player.taskProgress = 1;
        player.acceptTask(2);
        Game.level(130, 1);
    }

    static boolean shown() {
        return (Boolean) Game.field(level, "puzzleShown");
    }

    static int seconds() {
        return (Integer) Game.field(level, "timerSeconds");
    }

    @Test
    public void theBombOpensThePuzzleWhoseBlockSlidesToTheExitAndClearsIt() {
        LevelPlayTest.walk(() -> Game.RIGHT, () -> (Byte) Game.field(level, "currentTile") == 33);
        Game.waitFor(LevelPlayTest::idle);
        Game.key(Game.FIRE);
        assertTrue(shown());
        LevelPlayTest.hint(14);
        assertTrue(level.timerRunning);

        // the timer counts down; at its end it starts again from 30 seconds
        int now = seconds();
        Game.waitFor(() -> seconds() < now);
        setTimer(0, 0);
        // 30 shows for one frame before the count goes on from it
        Game.waitFor(() -> seconds() >= 29);

        // leaving the puzzle with the right soft key leaves the bomb: hint 16
        Game.key(Game.SOFT_RIGHT);
        LevelPlayTest.hint(16);
        assertTrue(!level.timerRunning && (Byte) Game.field(level, "currentTile") == 33);
        Game.waitFor(() -> !shown());

        // back in: the block slides right into the exit, the bomb is gone, the puzzle closes
        defuse();
        assertEquals(0, ((byte[][]) Game.field(level, "markerLayer"))[17][30]);
        assertEquals("2", player.taskStates.elementAt(0));
        Game.waitFor(() -> !shown());
        assertTrue(!level.timerRunning);
        // play goes on: the hero walks again
        LevelPlayTest.walksOn();
    }

    /** Fire at the bomb opens the puzzle; right slides its block into the exit, which clears the bomb. */
    static void defuse() {
        Game.key(Game.FIRE);
        LevelPlayTest.hint(14);
        Game.waitFor(() -> (Integer) Game.field(level, "puzzleSlideOffset") == 0);
        Game.key(Game.RIGHT);
        Game.waitFor(() -> (Object) Game.field(level, "bombPos") == null);
    }

    static void setTimer(int counter, int damage) {
        try {
            for (String[] f : new String[][] {{"timerMinutes", "" + counter}, {"timerSeconds", "0"}, {"timerSubSeconds", "" + damage}}) {
                java.lang.reflect.Field field = GameScreen.class.getDeclaredField(f[0]);
                field.setAccessible(true);
                field.setInt(level, Integer.parseInt(f[1]));
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
