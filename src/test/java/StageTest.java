/*
 * Plays stages started by PhoneTest's startStage, setting GameScreen's public position and state
 * fields while the stage card is up so that play begins where each case needs it, then waiting on
 * fields that the game loop changes. The helpers hold and release keys as a player would, wait for
 * the restart after a lost life, and keep the score table in record 4 as five big-endian ints. One
 * case calls the private saveHighScore by reflection without starting a stage.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class StageTest extends PhoneTest {

    /**
     * The tile grid is indexed [column][row], as the coin-block checks read it.
     */
    int[][] levelMap(GameScreen stage) throws Exception {
        return (int[][]) field(stage, "levelMap");
    }

    void awaitStanding(GameScreen stage) throws Exception {
        // Waits for ground contact with no jump running, so that the next UP begins a fresh jump.
        await("the player to stand", () -> stage.onGround && !stage.jumping);
    }

    /** holds UP: letting go ends the rise */
    void jump(GameScreen stage) throws Exception {
        awaitStanding(stage);
        stage.keyPressed(UP);
    }

    /** holds RIGHT until the camera has moved */
    void walkRight(GameScreen stage) throws Exception {
        int cameraX = stage.cameraX;
        stage.keyPressed(RIGHT);
        // Waits for any scroll rather than a set distance; releasing RIGHT then ends the walk
        // there.
        await("the camera to scroll", () -> stage.cameraX > cameraX);
        stage.keyReleased(RIGHT);
    }

    void awaitRestart(GameScreen stage, int lives) throws Exception {
        await("a life to go", () -> stage.lives == lives);
        await("the stage card", () -> stage.levelCardShown);
        // The camera back at 0 and the player at x 64 show a restart from the stage start, not
        // from where the life was lost.
        assertEquals(0, stage.cameraX);
        assertEquals(64, stage.playerX);
    }

    void writeScores(int... scores) throws Exception {
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        for (int score : scores)
            out.writeInt(score);
        game.writeRecord(table.toByteArray(), 4);
    }

    /**
     * Reads exactly five ints; a shorter record makes readInt throw EOFException.
     */
    int[] readScores() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(game.readRecord(4)));
        int[] scores = new int[5];
        for (int i = 0; i < 5; i++)
            scores[i] = in.readInt();
        return scores;
    }

    @Test
    public void walkingScrollsAndAJumpUnderACoinBlockPaysACoin() throws Exception {
        GameScreen stage = startStage(3);
        // stand under the brick left of the first coin block (column 30, row 11)
        stage.cameraX = 400;
        stage.playerX = 80;
        awaitPlay(stage);
        awaitStanding(stage);
        walkRight(stage);
        // The column is world x plus 9, over 16: camera 400 and player 80 give (400 + 80 + 9) / 16
        // = 30, and one scroll step lands in 31, under the coin block.
        assertEquals(31, (stage.cameraX + stage.playerX + 9) / 16);
        jump(stage);
        await("a coin", () -> stage.coinCount == 1);
        assertEquals(25, stage.score);
        // the coin block is used up
        assertNotEquals(10, levelMap(stage)[31][11]);
    }

    @Test
    public void aTapDoesNotJumpAndLettingGoOfUpEndsTheJump() throws Exception {
        GameScreen stage = startStage(1);
        awaitPlay(stage);
        awaitStanding(stage);
        stage.pointerPressed(200, 100);
        stage.pointerReleased(200, 100);
        assertFalse(stage.jumping);
        jump(stage);
        assertTrue(stage.jumping);
        // No await comes before the check, so the release clears jumping at once.
        stage.keyReleased(UP);
        assertFalse(stage.jumping);
    }

    @Test
    public void stompingAnEnemyScores() throws Exception {
        GameScreen stage = startStage(1);
        // the first enemy, at x 302, lands right under the falling player
        stage.cameraX = 240;
        stage.playerY = 190;
        awaitPlay(stage);
        // A nonzero opStatus[0] marks the first enemy as stomped; 50 points with all 5 lives kept
        // show the hit came from above.
        await("the stomp", () -> stage.opStatus[0] != 0);
        assertEquals(50, stage.score);
        assertEquals(5, stage.lives);
    }

    @Test
    public void aHitOnTheSmallPlayerCostsALifeAndRestartsTheStage() throws Exception {
        GameScreen stage = startStage(1);
        // The same camera without the raised player lets the first enemy reach the small player,
        // taking lives from 5 to 4.
        stage.cameraX = 240;
        awaitPlay(stage);
        awaitRestart(stage, 4);
    }

    @Test
    public void aFallIntoTheGapCostsALifeAndRestartsTheStage() throws Exception {
        GameScreen stage = startStage(1);
        stage.cameraX = 600;
        awaitPlay(stage);
        stage.keyPressed(RIGHT);
        await("the fall", () -> stage.dyingFlag);
        stage.keyReleased(RIGHT);
        awaitRestart(stage, 4);
    }

    @Test
    public void touchingThePoleClearsTheStageAndReturnsToTheMap() throws Exception {
        GameScreen stage = startStage(1);
        stage.cameraX = 3376;
        awaitPlay(stage);
        await("the stage end walk", () -> stage.stageEnding);
        awaitCurrent(game.levelScreen);
        assertTrue(stage.stageCleared);
        assertEquals(1, game.readRecord(7)[0]);
    }

    @Test
    public void losingTheLastLifeEntersTheScoreInTheHighScoreTable() throws Exception {
        writeScores(500, 300, 200, 100, 50);
        GameScreen stage = startStage(1);
        // With one life the enemy hit ends the game; 250 goes in between 300 and 200 and pushes 50
        // out.
        stage.lives = 1;
        stage.score = 250;
        stage.cameraX = 240;
        awaitPlay(stage);
        await("game over", () -> stage.gameOverState);
        awaitCurrent(game.menu);
        assertArrayEquals(new int[] {500, 300, 250, 200, 100}, readScores());
    }

    @Test
    public void theScoreGoesInAtTheFirstPlaceItEqualsOrBeats() throws Exception {
        GameScreen stage = game.gameScreen;
        stage.score = 70;
        invoke(stage, "saveHighScore");
        assertArrayEquals(new int[] {70, 0, 0, 0, 0}, readScores());
        // Each row is the score, then the expected table: 600 goes first, 300 goes in ahead of the
        // old 300 it equals, and 40 beats nothing, so the table stays as written.
        int[][] cases = {{600, 600, 500, 300, 200, 100}, {300, 500, 300, 300, 200, 100}, {40, 500, 300, 200, 100, 50}};
        for (int[] c : cases) {
            writeScores(500, 300, 200, 100, 50);
            stage.score = c[0];
            invoke(stage, "saveHighScore");
            assertArrayEquals(java.util.Arrays.copyOfRange(c, 1, 6), readScores());
        }
    }

    @Test
    public void aFireballOfTheFlowerPlayerLowersTheBossHealth() throws Exception {
        GameScreen stage = startStage(10);
        // right of the boss and facing it, out of reach of its shots and its circling hazards
        stage.cameraX = 7040;
        stage.playerY = 224;
        stage.playerState = 2;
        stage.direction = 2;
        awaitPlay(stage);
        await("a hit on the boss", () -> {
            // Sends key code 53, the 5 key, every 100 ms until a fireball brings bossHealth under
            // 20.
            stage.keyPressed(53);
            Thread.sleep(100);
            return stage.bossHealth < 20;
        });
    }

    @Test
    public void continueRestoresTheSavedGame() throws Exception {
        GameScreen stage = startStage(3);
        // big, under the brick at column 30, row 11
        stage.cameraX = 400;
        stage.playerX = 80;
        stage.playerState = 1;
        awaitPlay(stage);
        jump(stage);
        await("the brick to break", () -> levelMap(stage)[30][11] == 0);
        awaitStanding(stage);
        walkRight(stage);
        jump(stage);
        await("a coin", () -> stage.coinCount == 1);
        awaitStanding(stage);

        // Keeps what the save must bring back: score, camera and player positions, the two changed
        // tiles and a copy of each enemy row.
        int score = stage.score, cameraX = stage.cameraX, playerX = stage.playerX, playerY = stage.playerY;
        int brick = levelMap(stage)[30][11], block = levelMap(stage)[31][11];
        int[][] enemies = new int[stage.enemyPositions.length][];
        for (int i = 0; i < enemies.length; i++)
            enemies[i] = stage.enemyPositions[i].clone();
        stage.keyPressed(SOFT_RIGHT);
        awaitCurrent(game.menu);
        assertEquals("CONTINUE", menuItems()[0]);
        choose("CONTINUE");

        assertEquals(3, stage.stage);
        assertEquals(score, stage.score);
        assertEquals(5, stage.lives);
        assertEquals(1, stage.coinCount);
        assertEquals(1, stage.playerState);
        assertEquals(cameraX, stage.cameraX);
        assertEquals(playerX, stage.playerX);
        assertEquals(playerY, stage.playerY);
        assertArrayEquals(enemies, stage.enemyPositions);
        // the level file has a brick and a coin block there
        assertEquals(0, brick);
        assertEquals(brick, levelMap(stage)[30][11]);
        assertEquals(block, levelMap(stage)[31][11]);
        // The map selector is on the stage's cell, index stage - 1 = 2.
        assertEquals(2, game.levelScreen.currentLevel);
        awaitCurrent(stage);
    }
}
