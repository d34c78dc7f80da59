/*
 * Random source that draws every value from the java.util.Random supplied by the subclass.
 */
package util.random;

import java.util.Random;

public abstract class RandomBase
    extends RandomSource
{
    public RandomBase() {}

    @Override
    public final double nextDouble() {
        return random().nextDouble();
    }

    @Override
    public final int nextInt() {
        return random().nextInt();
    }

    @Override
    public final float nextFloat() {
        return random().nextFloat();
    }

    @Override
    public final long nextLong() {
        return random().nextLong();
    }

    @Override
    public final int nextIntBelow(int n) {
        // Random.nextInt(n) throws IllegalArgumentException when n is not positive.
        return random().nextInt(n);
    }

    // Upper nbits bits of a random int; 0 when nbits is 0.
    @Override
    public final int nextBits(int nbits) {
        // The mask is needed because Java takes int shift counts mod 32, so nbits 0 would shift by
        // 0 and return the whole int; for nbits 8 the shift is 24, giving 0 to 255.
        return -nbits >> 31 & random().nextInt() >>> 32 - nbits;
    }

    /**
     * Called once per draw, so the subclass chooses which generator each call uses.
     */
    public abstract Random random();

    public RandomBase(int unused) {}
}
