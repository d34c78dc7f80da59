/*
 * Starts the ad SDKs and registers an AdsInitListener for the repository. Audience Network starts
 * only if it is not already initialized. The Mobile Ads start-up then runs on the shared object
 * from zzex.e(), whose flags c and d and listener list b are read and changed only under lock a.
 * If c is already set, the listener is only queued. If d is set, the listener is notified at once.
 * Otherwise c is set, and the settings calls and the start run under lock e.
 */
package app.ads

import android.os.RemoteException
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.internal.client.zzbe
import com.google.android.gms.ads.internal.client.zzeo
import com.google.android.gms.ads.internal.client.zzep
import com.google.android.gms.ads.internal.client.zzex
import com.google.android.gms.ads.internal.util.client.zzb
import com.google.android.gms.ads.internal.util.client.zzo
import com.google.android.gms.internal.ads.zzbcl
import com.google.android.gms.internal.ads.zzbej
import com.google.android.gms.internal.ads.zzbpa
import prirerio.AudienceInitLogger
import mobileads.InitCallback

class AdsInitializer(private val repository: AdsRepository) {

    suspend fun initialize() {
        val context = repository.context
        // The check makes repeat calls skip Audience Network set-up, so AudienceInitLogger is
        // attached only for the first start.
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(AudienceInitLogger())
                .initialize()
        }

        val listener = AdsInitListener(repository)

        // Mobile Ads SDK start-up: queue the listener and initialize only once.
        val mobileAds = zzex.e()
        // The flags are tested and c is set inside one lock, so of two concurrent callers only the
        // first goes on to the start-up block and the second only queues its listener.
        synchronized(mobileAds.a) {
            if (mobileAds.c) {
                mobileAds.b.add(listener)
                return
            }
            if (mobileAds.d) {
                // In this branch d() runs first and then the listener's a() runs directly, without
                // queuing it in b.
                mobileAds.d()
                listener.a()
                return
            }
            mobileAds.c = true
            mobileAds.b.add(listener)
        }
        if (context == null) {
            throw IllegalArgumentException("Context cannot be null.")
        }
        // A RemoteException from the settings calls is only logged, and the method still goes on
        // to zzbcl.zza and the thread choice below.
        synchronized(mobileAds.e) {
            try {
                mobileAds.c(context)
                mobileAds.f.zzs(InitCallback(mobileAds))
                mobileAds.f.zzo(zzbpa())
            } catch (e: RemoteException) {
                zzo.h("MobileAdsSettingManager initialization failed", e)
            }
            zzbcl.zza(context)
            // Both the zzbej flag and the zzkZ setting must be true to leave the calling thread:
            // the first pair runs zzeo on zzb.a, the second runs zzep on zzb.b, and anything else
            // calls b(context) synchronously here.
            if ((zzbej.zza.zze() as Boolean) && (zzbe.d.c.zza(zzbcl.zzkZ) as Boolean)) {
                zzo.b("Initializing on bg thread")
                zzb.a.execute(zzeo(mobileAds, context))
            } else if ((zzbej.zzb.zze() as Boolean) && (zzbe.d.c.zza(zzbcl.zzkZ) as Boolean)) {
                zzb.b.execute(zzep(mobileAds, context))
            } else {
                zzo.b("Initializing on calling thread")
                mobileAds.b(context)
            }
        }
    }

}
