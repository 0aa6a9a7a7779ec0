import static org.junit.Assert.*;

import org.junit.Test;

public class MapTest extends PhoneTest {

    @Test
    public void theWayToTheNextLevelOpensOnceTheStageIsCleared() throws Exception {
        LevelSelectCanvas map = enterMap();
        assertTrue(walk(DOWN));
        await("level 0", () -> map.currentLevel == 0);
        // a tap off the selector moves nothing
        map.pointerPressed(200, 300);
        map.pointerReleased(200, 300);
        assertFalse(map.moving);
        // the first cell after level 0 stays shut while no stage is cleared
        assertFalse(walk(RIGHT));
        map.keyPressed(SOFT_RIGHT);
        awaitCurrent(game.menu);

        game.writeRecord(new byte[] {1}, 7);
        enterMap();
        assertTrue(walk(RIGHT));
        // the walk stops on level 1, before the cell beyond it
        await("level 1", () -> map.currentLevel == 1);
        assertFalse(map.moving);
        map.keyPressed(FIRE);
        awaitCurrent(game.gameScreen);
        assertEquals(2, game.gameScreen.stage);
    }
}
