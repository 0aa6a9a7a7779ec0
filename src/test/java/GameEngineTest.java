/*
 * Checks randomInt: 300 draws over 0 to 2 must stay in range and hit each of the three values, and
 * the range 1 to 1 must give 1.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameEngineTest {

    @Test
    public void randomIntCoversTheRangeWithBothEnds() {
        GameEngine engine = new GameEngine();
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; i++) {
            int value = engine.randomInt(0, 2);
            assertTrue(value >= 0 && value <= 2);
            seen[value] = true;
        }
        assertArrayEquals(new boolean[] {true, true, true}, seen);
        assertEquals(1, engine.randomInt(1, 1));
    }
}
