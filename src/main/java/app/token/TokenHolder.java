/*
 * Wraps a single mutable token string and bases equality, hashing and the debug string on that
 * token alone.
 */
package app.token;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class TokenHolder {

    public String token;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TokenHolder)) {
            return false;
        }
        // Objects.equal treats two null tokens as equal.
        return Objects.equal(this.token, ((TokenHolder) obj).token);
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array, which stays consistent with equals. A null token hashes to
        // 31 (1 * 31 + 0).
        return Arrays.hashCode(new Object[]{this.token});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
        toStringHelper.add("token", this.token);
        return toStringHelper.toString();
    }
}
