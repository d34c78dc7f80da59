package app.media.store;

// Moved aside from PermissionUtils.java: helpers holding pasted library internals (focus search,
// drawables, futures, Room pragma reading, billing bundles, tooltips) under shrunk names, which no
// code of the program calls under these names. This file stays out of the build (build/left-out.txt).

import F9.x_2;
import Q3.Z_2;
import android.Manifest;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.I_2;
import androidx.fragment.app.N_2;
import com.google.android.gms.internal.play_billing.zze;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import s.a1_2;
import s.c1_2;
import tb.C_2;
import w4.k0_2;

/**
 * Static helpers for focus geometry, drawables, permissions, billing bundles and tooltips.
 * Subclasses must implement onMessage and may narrow accepts.
 */
abstract class PermissionUtilsLibraryParts {

    /**
     * The permission helpers cast its referent to Context. When it is null or cleared, the read
     * and write checks return false and the permanent-denial check returns true.
     */
    public static WeakReference<?> contextRef;

    /**
     * Whether themed drawable loading is still available; cleared once its classes are missing.
     */
    public static volatile boolean canUseThemeDrawable = true;

    /**
     * Check if {@code candidate} is actually a better result than {@code current}.
     */
    public static boolean isBetterCandidate(
            int direction,
            @NonNull Rect focusedRect,
            @NonNull Rect candidate,
            @NonNull Rect current
    ) {
        boolean candidateInBeam = isOverlappingInDirection(direction, focusedRect, candidate);
        boolean currentInBeam = isOverlappingInDirection(direction, focusedRect, current);

        // Only a candidate inside the beam can beat a current rect outside of it
        if (currentInBeam || !candidateInBeam) {
            return false;
        }

        // If current is not entirely past the focused rect in the direction, the candidate is better
        boolean currentNotAhead = switch (direction) {
            case View.FOCUS_LEFT -> focusedRect.left < current.right;
            case View.FOCUS_UP -> focusedRect.top < current.bottom;
            case View.FOCUS_RIGHT -> focusedRect.right > current.left;
            case View.FOCUS_DOWN -> focusedRect.bottom > current.top;
            default -> throw new IllegalArgumentException(
                    "direction must be one of {FOCUS_UP, FOCUS_DOWN, " + "FOCUS_LEFT, FOCUS_RIGHT}."
            );
        };
        // Example, FOCUS_DOWN: focused bottom 100 and current top 80 mean current starts above the
        // focused bottom edge, so the in-beam candidate wins at once.
        if (currentNotAhead) {
            return true;
        }

        // For horizontal searches being in the beam is enough
        if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }

        // Otherwise the candidate must be closer than the far edge of current
        int gap = getGapInDirection(direction, focusedRect, candidate);
        int farEdgeDistance = switch (direction) {
            case View.FOCUS_LEFT -> focusedRect.left - current.left;
            case View.FOCUS_UP -> focusedRect.top - current.top;
            case View.FOCUS_RIGHT -> current.right - focusedRect.right;
            case View.FOCUS_DOWN -> current.bottom - focusedRect.bottom;
            default -> throw new IllegalArgumentException(
                    "direction must be one of {FOCUS_UP, FOCUS_DOWN, " + "FOCUS_LEFT, FOCUS_RIGHT}."
            );
        };
        // The floor of 1 lets a touching candidate (gap 0) still win when current's far edge is
        // level with or behind the focused edge. Example, FOCUS_DOWN: focused bottom 100 and
        // current bottom 150 give 50. A candidate with top 120 has gap 20, so it wins.
        return gap < Math.max(1, farEdgeDistance);
    }

    /**
     * Is destRect a candidate for the next focus given the direction?  This checks whether the
     * dest is at least partially to the direction of (e.g left of) from source.
     */
    public static boolean isCandidate(
            int direction,
            @NonNull Rect srcRect,
            @NonNull Rect destRect
    ) {
        // Strict comparisons mean a rect identical to the source is never a candidate. Example,
        // FOCUS_LEFT: source 100..200 and dest 50..150 pass, because 200 > 150 and 100 > 50. Dest
        // 120..180 fails, because its left edge is not further left.
        return switch (direction) {
            case View.FOCUS_LEFT -> {
                yield ((srcRect.right > destRect.right || srcRect.left >= destRect.right)
                        && srcRect.left > destRect.left);
            }
            case View.FOCUS_RIGHT -> {
                yield ((srcRect.left < destRect.left || srcRect.right <= destRect.left)
                        && srcRect.right < destRect.right);
            }
            case View.FOCUS_UP -> {
                yield ((srcRect.bottom > destRect.bottom || srcRect.top >= destRect.bottom)
                        && srcRect.top > destRect.top);
            }
            case View.FOCUS_DOWN -> {
                yield ((srcRect.top < destRect.top || srcRect.bottom <= destRect.top)
                        && srcRect.bottom < destRect.bottom);
            }
            default -> {
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, " + "FOCUS_LEFT, FOCUS_RIGHT}."
                );
            }
        };
    }


    /**
     * Do the "beams" w.r.t the given direction's axis of rect1 and rect2 overlap?
     *
     * @param direction the direction (up, down, left, right)
     * @param rect1     the first rectangle
     * @param rect2     the second rectangle
     * @return whether the beams overlap
     */
    public static boolean isOverlappingInDirection(
            int direction,
            @NonNull Rect rect1,
            @NonNull Rect rect2
    ) {
        // Inclusive comparisons count rects that only share an edge as overlapping, so spans
        // 0..100 and 100..200 overlap. Left/right searches compare vertical spans; up/down
        // searches compare horizontal spans.
        return switch (direction) {
            case View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                yield ((rect2.bottom >= rect1.top) && (rect2.top <= rect1.bottom));
            }
            case View.FOCUS_UP, View.FOCUS_DOWN -> {
                yield (rect2.right >= rect1.left) && (rect2.left <= rect1.right);
            }
            default -> {
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, " + "FOCUS_LEFT, FOCUS_RIGHT}."
                );
            }
        };
    }

    /**
     * Find the distance on the focus-search-direction axis from the source to the destination.
     */
    public static int getGapInDirection(
            int direction,
            @NonNull Rect srcRect,
            @NonNull Rect dstRect
    ) {
        // Clamped to 0, so overlapping rects report no gap rather than a negative one. Example,
        // FOCUS_RIGHT: source right 200 and dest left 260 give 60; dest left 180 gives 0.
        return switch (direction) {
            case View.FOCUS_LEFT -> {
                yield Math.max(0, srcRect.left - dstRect.right);
            }
            case View.FOCUS_RIGHT -> {
                yield Math.max(0, dstRect.left - srcRect.right);
            }
            case View.FOCUS_UP -> {
                yield Math.max(0, srcRect.top - dstRect.bottom);
            }
            case View.FOCUS_DOWN -> {
                yield Math.max(0, dstRect.top - srcRect.bottom);
            }
            default -> {
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, " + "FOCUS_LEFT, FOCUS_RIGHT}."
                );
            }
        };
    }

    /**
     * Find the distance from the center of source to the center of dest, only taking into
     * the direction of the focus search into account.
     */
    public static int getCenterDistance(
            int direction,
            @NonNull Rect srcRect,
            @NonNull Rect dstRect
    ) {
        // Measured across the search axis: left/right searches compare vertical centers, up/down
        // searches horizontal ones. Integer halving rounds down. For example, top 0 with height
        // 100 gives center 50, and top 30 with height 41 gives 50, so the distance is 0.
        return switch (direction) {
            case View.FOCUS_LEFT, View.FOCUS_RIGHT -> {
                yield Math.abs(
                        (srcRect.top
                                + (srcRect.height()
                                / 2)) -
                                (dstRect.top
                                + (dstRect.height()
                                / 2))
                );
            }
            case View.FOCUS_UP, View.FOCUS_DOWN -> {
                yield Math.abs(
                        (srcRect.left
                                + (srcRect
                                .width() / 2)) -
                                (dstRect.left
                                        + (dstRect
                                        .width() / 2))
                );
            }
            default -> {
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, " + "FOCUS_LEFT, FOCUS_RIGHT}."
                );
            }
        };
    }

    /**
     * Throws a {@link NullPointerException} with a formatted message if {@code reference} is null.
     */
    public static void checkNotNullWithMessage(@Nullable Object reference, String errorMessageTemplate, Object... errorMessageArgs) {
        // The message is formatted only on the null path, so a present reference costs no
        // formatting.
        if (reference == null) {
            throw new NullPointerException(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Gets the result of a completed future without being interruptible. An interrupt received
     * while waiting is remembered and the thread's interrupted status is restored afterwards.
     *
     * @throws ExecutionException if this future completed exceptionally
     */
    public static Object getUninterruptibly(y7.b future)
            throws ExecutionException {
        W.g_2.o(future.isDone(), "Future was expected to be done: %s", future);
        boolean interrupted = false;
        try {
            // get() is retried after each interrupt. The loop ends only with a result or an
            // ExecutionException.
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            // Runs on both the return and the exception path, so an interrupt swallowed above
            // still reaches the caller.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Accepts every request by default; subclasses override to filter.
     */
    public boolean accepts(@NonNull k0_2 request) {
        return true;
    }

    public abstract void onMessage(String message);

    /**
     * Load a drawable resource with the specified theme.  If the theme is null, uses the context's
     * current theme.
     *
     * @param compatContext The context of the calling package.
     * @param context       The context that owns the resource.
     * @param id            The identifier of the resource.
     * @param theme         The theme from which to obtain the resource.
     * @return Drawable An object that can be used to draw this resource.
     */
    public static Drawable getDrawableCompat(
            final Context compatContext,
            final Context context,
            final int id,
            final Resources.Theme theme
    ) {
        try {
            // Once the flag is cleared, every later call goes straight to the context-resources
            // fallback below.
            if (canUseThemeDrawable) {
                return getThemedDrawable(context, id, theme);
            }
        } catch (NoClassDefFoundError e) {
            // Themed loading is unavailable, use fallback below.
            canUseThemeDrawable = false;
        } catch (IllegalStateException e) {
            // When the resource belongs to a different package, load it directly from that context.
            if (!compatContext.getPackageName().equals(context.getPackageName())) {
                return C0.e_2.getDrawable(context, id);
            }
            // Same-package failures are not retried and reach the caller unchanged.
            throw e;
        } catch (Resources.NotFoundException e) {
            // Failed to find resource, retry from context level resources.
        }

        // Fallback to loading from the context's resources.
        Resources.Theme drawableTheme = theme == null ? context.getTheme() : theme;
        // A NotFoundException from the themed path also lands here. A resource missing in both
        // places surfaces as Resources.NotFoundException from this call.
        Resources resources = context.getResources();
        return resources.getDrawable(id, drawableTheme);
    }

    /**
     * Loads a drawable, wrapping the context with the given theme when one is supplied.
     */
    public static Drawable getThemedDrawable(
            @NonNull Context context,
            int id,
            @Nullable Resources.Theme theme
    ) {
        // A null theme leaves the context unwrapped, so the context's own theme applies.
        if (theme != null) {
            q.d_2 themedContext = new q.d_2(context);
            themedContext.b = theme;
            themedContext.a(theme.getResources().getConfiguration());
            context = themedContext;
        }
        return x_2.t(context, id);
    }

    public static final Class getJavaClass(kotlin.jvm.internal.g_2 kClass) {
        Class javaClass = kClass.a();
        return javaClass;
    }

    /**
     * Returns the Java class of {@code kClass}, boxing primitive types into their wrapper classes.
     */
    public static final Class getJavaObjectType(Mb.c_2 kClass) {
        Class javaClass = ((kotlin.jvm.internal.f_2) kClass).a();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        }
        // Covers all eight primitives and void. The default branch keeps the class unchanged.
        switch (javaClass.getName()) {
            case "double":
                javaClass = Double.class;
                break;
            case "int":
                javaClass = Integer.class;
                break;
            case "byte":
                javaClass = Byte.class;
                break;
            case "char":
                javaClass = Character.class;
                break;
            case "long":
                javaClass = Long.class;
                break;
            case "void":
                javaClass = Void.class;
                break;
            case "boolean":
                javaClass = Boolean.class;
                break;
            case "float":
                javaClass = Float.class;
                break;
            case "short":
                javaClass = Short.class;
                break;
            default:
                break;
        }
        return javaClass;
    }

    public static Object getParcelableCompat(Bundle bundle, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return J.b.c(bundle, key);
        }
        Class<i.a_2> expectedClass = i.a_2.class;
        Parcelable parcelable = bundle.getParcelable(key);
        // isInstance is false for null, so a missing key and a value of another type both yield
        // null. This check applies only below API 34.
        return !expectedClass.isInstance(parcelable) ? null : parcelable;
    }

    /**
     * Descriptors are matched by name. An unknown name throws RuntimeException instead of
     * returning false. One matching descriptor with a() or b() true is enough.
     */
    public static boolean isFeatureEnabled(String featureName) {
        d3.b registry = d3.m.a;
        Set<d3.f_2> featureDescriptorSet = Collections.unmodifiableSet(d3.c_2.c);

        // Collect all descriptors registered under featureName
        Set<d3.f_2> featureDescriptors = new HashSet<>();
        for (d3.f_2 feature : featureDescriptorSet) {
            if (((d3.c_2) feature).a.equals(featureName)) {
                featureDescriptors.add(feature);
            }
        }

        if (featureDescriptors.isEmpty()) {
            throw new RuntimeException("Unknown feature ".concat(featureName));
        }

        for (d3.f_2 feature : featureDescriptors) {
            d3.c_2 featureDescriptor = (d3.c_2) feature;
            if (featureDescriptor.a() || featureDescriptor.b()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the foreign key column mappings from a cursor over the foreign key list pragma.
     */
    public static final List readForeignKeyFieldMappings(Cursor cursor) {
        int idColumnIndex = cursor.getColumnIndex("id");
        int seqColumnIndex = cursor.getColumnIndex("seq");
        int fromColumnIndex = cursor.getColumnIndex("from");
        int toColumnIndex = cursor.getColumnIndex("to");
        ub.d_2 mappings = new ub.d_2(null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(idColumnIndex);
            int seq = cursor.getInt(seqColumnIndex);
            String fromColumn = cursor.getString(fromColumnIndex);
            String toColumn = cursor.getString(toColumnIndex);
            mappings.add(new O2.c_2(id, seq, fromColumn, toColumn));
        }
        return C_2.K(tb.r_2.a(mappings));
    }

    /**
     * Reads the columns and sort orders of an index, or returns null when the pragma
     * result lacks the expected columns. The cursor is always closed.
     */
    public static final O2.d_2 readIndex(R2.b database, String indexName, boolean unique) {
        // Backticks let index names that are SQL keywords or contain spaces still parse.
        Cursor cursor = database.l("PRAGMA index_xinfo(`" + indexName + "`)");
        Throwable failure = null;
        try {
            int seqnoColumnIndex = cursor.getColumnIndex("seqno");
            int cidColumnIndex = cursor.getColumnIndex("cid");
            int nameColumnIndex = cursor.getColumnIndex("name");
            int descColumnIndex = cursor.getColumnIndex("desc");
            // A result missing any of these columns yields null. The finally block still closes
            // the cursor.
            if (seqnoColumnIndex == -1 || cidColumnIndex == -1 || nameColumnIndex == -1 || descColumnIndex == -1) {
                return null;
            }
            TreeMap<Integer, String> columnsMap = new TreeMap<>();
            TreeMap<Integer, String> ordersMap = new TreeMap<>();
            // Both maps are keyed by seqno, so columns and orders come out in key order and stay
            // aligned by position even if rows arrive unordered. A repeated seqno keeps its last
            // row.
            while (cursor.moveToNext()) {
                // Skip entries that do not refer to a table column
                if (cursor.getInt(cidColumnIndex) < 0) {
                    continue;
                }
                int seqno = cursor.getInt(seqnoColumnIndex);
                String columnName = cursor.getString(nameColumnIndex);
                // Any positive desc value counts as descending; 0 is ascending.
                String order = cursor.getInt(descColumnIndex) > 0 ? "DESC" : "ASC";
                columnsMap.put(seqno, columnName);
                ordersMap.put(seqno, order);
            }
            List columns = C_2.R(columnsMap.values());
            List orders = C_2.R(ordersMap.values());
            return new O2.d_2(indexName, unique, columns, orders);
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            Db.r_2.a(cursor, failure);
        }
    }

    /**
     * Checks run in this order and stop at the first failure: null bundle, non-zero response code,
     * missing keys, null lists. Every result passes 4 last. The middle value marks the outcome:
     * 54, 23, 55, 56, 57 and 58 for the failures in that order, and 1 for success.
     */
    public static F1.x_2 parseOwnedItemsBundle(Bundle bundle, String errorType) {
        if (bundle == null) {
            zze.zzl("BillingClient", errorType.concat(" got null owned items list"));
            return new F1.x_2(Z_2.i, 54, 4);
        }

        int responseCode = zze.zzb(bundle, "BillingClient");
        String debugMessage = zze.zzh(bundle, "BillingClient");
        Q3.m billingResultBuilder = Q3.o_2.a();
        billingResultBuilder.c = responseCode;
        billingResultBuilder.d = debugMessage;
        Q3.o_2 billingResult = billingResultBuilder.a();

        // Only this failure passes the built billingResult; the other failures pass Z_2.i.
        if (responseCode != 0) {
            zze.zzl("BillingClient", errorType + " failed. Response code: " + responseCode);
            return new F1.x_2(billingResult, 23, 4);
        }

        if (
                !bundle.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
                !bundle.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                !bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")
        ) {
            zze.zzl("BillingClient", "Bundle returned from " + errorType + " doesn't contain required fields.");
            return new F1.x_2(Z_2.i, 55, 4);
        }

        ArrayList<String> ownedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

        // containsKey is true for a key mapped to null, so each list is checked again here.
        if (ownedSkus == null) {
            zze.zzl("BillingClient", "Bundle returned from " + errorType + " contains null SKUs list.");
            return new F1.x_2(Z_2.i, 56, 4);
        }

        if (purchaseDataList == null) {
            zze.zzl("BillingClient", "Bundle returned from " + errorType + " contains null purchases list.");
            return new F1.x_2(Z_2.i, 57, 4);
        }

        if (signatureList == null) {
            zze.zzl("BillingClient", "Bundle returned from " + errorType + " contains null signatures list.");
            return new F1.x_2(Z_2.i, 58, 4);
        }

        return new F1.x_2(Z_2.j, 1, 4);
    }

    public static void setTooltipText(@NonNull View view, @Nullable CharSequence tooltipText) {
        // From API 26 a1_2.a handles the tooltip; older levels take the path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            a1_2.a(view, tooltipText);
        } else {
            // Drop a pending tooltip for this view
            c1_2 pendingHandler = c1_2.m;
            if (pendingHandler != null && pendingHandler.b == view) {
                c1_2.b(null);
            }
            if (TextUtils.isEmpty(tooltipText)) {
                // Hide an active tooltip and detach the listeners
                c1_2 activeHandler = c1_2.n;
                if (activeHandler != null && activeHandler.b == view) {
                    activeHandler.a();
                }
                // Clearing these also drops any long-click or hover listener set on the view
                // elsewhere.
                view.setOnLongClickListener(null);
                view.setLongClickable(false);
                view.setOnHoverListener(null);
            } else {
                new c1_2(view, tooltipText);
            }
        }
    }

}
