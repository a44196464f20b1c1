/*
 * Returns Math.abs of the next long from one shared Random, with calls serialised by locking on
 * that Random.
 */
package im.dlg.sdk.util;

import java.util.Random;

public class RandomIds {
    private static final Random random = new Random();

    public static long nextPositiveLong() {
        synchronized(random) {
            return Math.abs(random.nextLong());
        }
    }
}
