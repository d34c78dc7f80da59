/*
 * Coroutine lambda that hands a picked location and a result map back to its
 * LocationPickerFragment. The captured values are copied into each new instance by create, and
 * invoke runs the body at once.
 */
package app.callbacks2;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body with no suspension point. It calls showSuggestions once with hideFooter
 * false and completes with Unit.
 */
public final class LocationSaveCoroutine extends SuspendLambda
		implements
		Function2<Object, Object, Object> {
	/**
	 * Fragment, location and map are captured at construction and reused by every instance create
	 * makes.
	 */
	public final LocationPickerFragment fragment;
	public final LatLng location;
	public final HashMap map;

	public LocationSaveCoroutine(LocationPickerFragment fragment, LatLng location, HashMap map, Continuation completion) {
		super(2, completion);
		this.fragment = fragment;
		this.location = location;
		this.map = map;
	}
	@Override
	public final Continuation create(Object value, Continuation completion) {
		// Each run gets a fresh instance bound to its own completion, carrying the same three
		// captured values.
		return new LocationSaveCoroutine(this.fragment, this.location, this.map, completion);
	}

	@Override
	public final Object invoke(Object scope, Object completion) {
		// The scope argument is cast but not read. The body finishes without suspending, so the
		// caller receives Unit directly.
		return ((LocationSaveCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}
	@Override
	public final Object invokeSuspend(Object object) {
		// Rethrows if the coroutine was resumed with a failure, so showSuggestions runs only on
		// success.
		ResultKt.throwOnFailure(object);
		this.fragment.showSuggestions(this.location, this.map, false);
		return Unit.INSTANCE;
	}
}
