/*
 * Continuation for HomeFragment2.onFirstLaunchSetup. On resume it stores the result, sets the sign
 * bit of labelBits and calls that method again with itself.
 */
package app.camera.ui;

import core.coroutines.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object firstArg;
    public Object result;
    public int labelBits;
    public final HomeFragment2 owner;

    public SuspendContinuation(HomeFragment2 homeFragment2, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = homeFragment2;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the top bit is set and the lower bits keep their value: 1 becomes 0x80000001.
        this.labelBits |= Integer.MIN_VALUE;
        return HomeFragment2.onFirstLaunchSetup(this.owner, this);
    }
}
