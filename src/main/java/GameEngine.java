import java.util.Random;

/**
 * random numbers for GameScreen: snowflakes, the boss and the star.
 */
final class GameEngine {

    private Random random = new Random();

    /**
     * a uniformly random int from min to max, both included: randomInt(0, 2) gives 0, 1 or 2.
     */
    int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
