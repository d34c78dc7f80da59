/*
 * Returns a fixed placeholder string chosen by kind.
 */
package weather.format;

import core.util.Supplier;

public final class ConstantSupplier implements Supplier {
    public final int kind;

    public ConstantSupplier(int kind) {
        this.kind = kind;
    }

    @Override // core.util.Supplier
    public final Object get() {
        // Kind 0 gives "unknown"; every other value, negative ones included, gives "-".
        switch (this.kind) {
            case 0:
                return "unknown";
            default:
                return "-";
        }
    }
}
