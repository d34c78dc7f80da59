/*
 * Keeps an unbounded bit sequence when type is 6: index n lives in the bucket reached by following
 * overflow n/64 times, at bit n%64, and each bit method subtracts 64 and recurses until the index
 * fits. Inserts and removals move every higher bit by one, carrying the bit that crosses a bucket
 * edge into or out of the next bucket. For type 4 the reader methods forward to the O1.k_2 in
 * overflow, with bits as a start offset, and runIfNotClosed treats overflow as a
 * BaseDialogFragment owner and bits as a generation.
 */
package app.tasks;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.DefaultClock;

import org.json.JSONException;

import app.ui.BaseDialogFragment;

// Type 6 is a 64-bit bucket chained to further buckets for higher indices;
// the other types reuse the same fields for their own data.
public final class ChainedBitSet implements O1.o_2, O1.p_2 {
    /**
     * Fixed at construction and checked only by toString; the other methods cast overflow without
     * checking, so calling one meant for another type throws ClassCastException.
     */
    public final int type;
    public Object overflow;
    public long bits;

    public ChainedBitSet() {
        this.type = 6;
        this.bits = 0;
    }

    /**
     * Reads seconds while synchronized on the JSON object, then the column string; getLong throws
     * JSONException when seconds is missing.
     */
    public ChainedBitSet(JsonData data) throws JSONException {
        this.type = 0;
        long seconds;
        synchronized (data.json) {
            seconds = data.json.getLong("seconds");
        }
        this.bits = seconds;
        this.overflow = data.getString("column");
    }

    /**
     * Positions are reported relative to startOffset: an input position of 120 with startOffset
     * 100 reads back as 20 through getPosition.
     */
    public ChainedBitSet(O1.k_2 input, long startOffset) {
        this.type = 4;
        this.overflow = input;
        w1.j_2.c(input.f >= startOffset);
        this.bits = startOffset;
    }

    public ChainedBitSet(long bits, Object overflow, int type) {
        this.type = type;
        this.bits = bits;
        this.overflow = overflow;
    }
    public ChainedBitSet(Object overflow, long bits, int type) {
        this.type = type;
        this.overflow = overflow;
        this.bits = bits;
    }
    public ChainedBitSet(DefaultClock defaultClock) {
        this.type = 1;
        Preconditions.h(defaultClock);
        this.overflow = defaultClock;
    }

    public void clearAll() {
        this.bits = 0;
        if (this.overflow != null) {
            ((ChainedBitSet) this.overflow).clearAll();
        }
    }

    @Override
    public boolean b(byte[] buffer, int offset, int length, boolean allowEnd) {
        O1.k_2 input = (O1.k_2) this.overflow;
        return input.b(buffer, offset, length, allowEnd);
    }

    @Override
    public long e() {
        O1.k_2 input = (O1.k_2) this.overflow;
        return input.e() - this.bits;
    }

    @Override
    public void f(int length) {
        O1.k_2 input = (O1.k_2) this.overflow;
        input.l(length, false);
    }

    @Override
    public long getLength() {
        O1.k_2 input = (O1.k_2) this.overflow;
        return input.d - this.bits;
    }

    @Override
    public long getPosition() {
        O1.k_2 input = (O1.k_2) this.overflow;
        return input.f - this.bits;
    }

    @Override
    public void i() {
        ((O1.k_2) this.overflow).h = 0;
    }

    @Override
    public void j(int length) {
        ((O1.k_2) this.overflow).j(length);
    }

    /**
     * Prints the highest bucket first, joined by xx and without leading zeros: bits 5 with a next
     * bucket holding 1 gives 1xx101.
     */
    @Override
    public String toString() {
        switch (this.type) {
            case 6: {
                return this.overflow == null ? Long.toBinaryString(this.bits) :
                        this.overflow.toString() + "xx" + Long.toBinaryString(this.bits);
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Counts set bits at indices below n: under 64 it masks the low n bits, otherwise it adds this
     * bucket's full count to the next bucket's count below n-64, so n=70 counts every set bit here
     * plus bits 0 to 5 of the next bucket.
     */
    public int countBitsBefore(int n) {
        if (this.overflow == null) {
            if (n >= 64) {
                return Long.bitCount(this.bits);
            }
            // For n=3, -1L<<3 ends in 000, so the mask is 0b111; n=0 gives an empty mask and a
            // count of 0.
            long bitMask = ~(-1L << n);
            return Long.bitCount(this.bits & bitMask);
        }
        if (n < 64) {
            long bitMask = ~(-1L << n);
            return Long.bitCount(this.bits & bitMask);
        }
        return ((ChainedBitSet) this.overflow).countBitsBefore(n - 64) + Long.bitCount(this.bits);
    }

    public void ensureOverflow() {
        if (this.overflow == null) {
            this.overflow = new ChainedBitSet();
        }
    }

    /**
     * Reading past the chain creates the missing bucket, so getBit can lengthen the chain; such
     * bits read false.
     */
    public boolean getBit(int n) {
        if (n >= 64) {
            this.ensureOverflow();
            return ((ChainedBitSet) this.overflow).getBit(n - 64);
        }
        return (this.bits & 1L << n) != 0L;
    }

    /**
     * Shifts index n and above up by one and stores set at n: bits 0b1011 with insertBit(1, true)
     * become 0b10111.
     */
    public void insertBit(int n, boolean set) {
        if (n >= 64) {
            this.ensureOverflow();
            ((ChainedBitSet) this.overflow).insertBit(n - 64, set);
            return;
        }
        // the top bit shifted out is carried into the next bucket
        boolean b = (this.bits & 1L << 63) != 0L;
        long bitMask = (1L << n) - 1L;
        long l = this.bits & ~bitMask;
        this.bits = (l << 1 | this.bits & bitMask);
        if (set) {
            this.setBit(n);
        } else {
            this.clearBit(n);
        }
        // A false carry is still inserted when a next bucket exists, because that bucket's own
        // bits must move up by one too.
        if (b || this.overflow != null) {
            this.ensureOverflow();
            ((ChainedBitSet) this.overflow).insertBit(0, b);
        }
    }

    public boolean removeBit(int n) {
        if (n >= 64) {
            this.ensureOverflow();
            return ((ChainedBitSet) this.overflow).removeBit(n - 64);
        }
        long bitMask = 1L << n;
        boolean b = (this.bits & bitMask) != 0L;
        this.bits &= ~bitMask;
        bitMask -= 1L;
        // l holds only the bits above n, with bit n already cleared, so rotating it right by one
        // brings a zero into bit 63 and acts as an unsigned shift.
        long l = this.bits & ~bitMask;
        // shift the bits above n down by one
        this.bits = (this.bits & bitMask | Long.rotateRight(l, 1));
        // The next bucket's bit 0 fills position 63 and is then removed there, which pulls the
        // rest of the chain down recursively.
        if (this.overflow != null) {
            if (((ChainedBitSet) this.overflow).getBit(0)) {
                this.setBit(63);
            }
            ((ChainedBitSet) this.overflow).removeBit(0);
        }
        return b;
    }

    public void setBit(int n) {
        if (n >= 64) {
            this.ensureOverflow();
            ((ChainedBitSet) this.overflow).setBit(n - 64);
            return;
        }
        this.bits |= 1L << n;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        return ((O1.k_2) this.overflow).read(buffer, offset, length);
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) {
        ((O1.k_2) this.overflow).b(buffer, offset, length, false);
    }

    @Override
    public boolean d(byte[] buffer, int offset, int length, boolean allowEnd) {
        return ((O1.k_2) this.overflow).d(buffer, offset, length, allowEnd);
    }

    @Override
    public void c(int offset, byte[] buffer, int length) {
        ((O1.k_2) this.overflow).d(buffer, offset, length, false);
    }

    public void clearBit(int n) {
        if (n >= 64) {
            if (this.overflow != null) {
                ((ChainedBitSet) this.overflow).clearBit(n - 64);
            }
            return;
        }
        this.bits &= ~(1L << n);
    }

    @Override
    public void q() {
        ((H1.P) this.overflow).q();
    }

    @Override
    public O1.F_2 z(int id, int trackType) {
        return ((H1.P) this.overflow).z(id, trackType);
    }

    @Override
    public void x(O1.z_2 seekMap) {
        W1.c_2 wrapped = new W1.c_2(this, seekMap, seekMap);
        ((H1.P) this.overflow).x(wrapped);
    }

    /**
     * Runs runnable only while the owner's generation still equals the value captured in bits;
     * otherwise it logs a skip naming the owner's class. The guard's verify call runs before the
     * comparison every time.
     */
    public void runIfNotClosed(Runnable runnable) {
        BaseDialogFragment owner = (BaseDialogFragment) this.overflow;
        owner.guard.verify();
        if (owner.generation == this.bits) {
            runnable.run();
        } else {
            String name = owner.getClass().getSimpleName();
            com.facebook.appevents.m.d(1, name, "stream callback skipped by CloseGuardedRunner.");
        }
    }
}
