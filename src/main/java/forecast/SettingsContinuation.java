/*
 * Stores each incoming result and calls ForecastClient.getAccessToken again with false and itself,
 * handing back whatever that call returns.
 */
package forecast;

import org.json.JSONException;

import core.coroutines.ContinuationImpl;

public final class SettingsContinuation extends ContinuationImpl {
    public Object result;
    public ForecastClient service;
    public int state;
    public final ForecastClient outer;

    public SettingsContinuation(ForecastClient outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override // core.coroutines.ContinuationImpl
    public final Object invokeSuspend(Object obj) throws JSONException {
        Object accessToken;
        this.result = obj;
        // Setting the sign bit marks a resumption and keeps the lower bits of state; any
        // JSONException from getAccessToken reaches the caller.
        this.state |= Integer.MIN_VALUE;
        accessToken = this.outer.getAccessToken(false, this);
        return accessToken;
    }
}
