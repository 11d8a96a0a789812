package unnamed;

import java.util.Random;

/** The game's random numbers: repeatable after seed(), unpredictable after reset(). */
public final class RandomSource {
    private static Random random = new Random();

    /**
     * After the same seed, the same sequence follows.
     */
    public static final void seed(int _seed) {
        random.setSeed(_seed);
    }

    public static final int nextInt() {
        return random.nextInt();
    }

    public static final void reset() {
        // Drops any seed by replacing the generator.
        random = new Random();
    }
}
