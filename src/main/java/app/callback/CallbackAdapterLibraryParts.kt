/*
 * Defines one class, CallbackAdapter, that serves many unrelated callback interfaces at once. A
 * kind number and a delegate object, both set by the constructors, decide which role an instance
 * plays, and each method casts delegate to the one type it needs. The roles include a UPC-A
 * barcode writer, photo zoom, Matroska element handlers, menu and drawer callbacks, Facebook and
 * Firebase sign-in steps, a realtime-database listen provider, Glide loader factories,
 * ad-initialization forwarding, recorder and encoder future callbacks, and a DataInputStream
 * reader. Calling a method whose cast does not match the instance's delegate fails with
 * ClassCastException. The three Matroska methods work as a set on one extractor:
 * startMasterElement opens track, block and cue state, integerElement and binaryElement fill it,
 * and binaryElement moves each block through the extractor's blockState.
 */
package app.callback

// Moved aside from CallbackAdapter.kt: the library-internal kinds of this merged callback (barcode writers, Facebook, Glide, menus, drawers, ads, recorder) whose classes are not built yet. This file stays out of the build
// (build/left-out.txt); a member goes back into the class once its classes build.

import accessibility.ViewCommand
import adapters.AdapterCallback
import adinit.InitializationListener
import analytics.api.AnalyticsRegistry
import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.media.MediaCodec
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.iterator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import appcompat.AppCompatDelegateImpl
import appcompat.DrawerToggleDelegate
import arrays.LongList
import authproviders.FirebaseUiException
import authproviders.IdpConfig
import authui.FlowParameters
import barcode.BarcodeWriter
import bitmatrix.BitMatrix
import camera.ProcessingSession
import checks.Preconditions
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.LocalUriDataFetcher
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.LoginResultCallback
import com.facebook.login.LoginResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.SignInMethodQueryResult
import com.google.firebase.messaging.PagerHolder
import common.UserState
import dbapi.ListenCallback
import dbapi.ListenProvider
import dbapi.Tag
import dbconnection.ListenQuerySpec
import dbconnection.OutstandingListen
import dbconnection.PersistentConnection
import dbcore.QuerySpec
import dbutil.ConnectionUtils
import common.ListenCompletion
import encoder.EncoderCallbackHolder
import encoderstate.ErrorReporter
import app.explore.ExploreFragment
import extractor.CryptoData
import extractor.ExtractorInput
import extractor.UnseekableSeekMap
import formats.BarcodeFormats
import futures.FutureCallback
import holders.ConnectionHolder
import holders.ScreenBinding
import home.SocialHomeFragment
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.util.Arrays
import java.util.EnumMap
import kotlinx.coroutines.coroutineScope
import logging.Logger
import login.FacebookSignInListener
import login.SocialLoginViewModel
import mediacommon.ColorInfo
import mediacommon.ParserException
import mediautil.Assertions
import menu.MenuBuilder
import menu.MenuBuilderCallback
import menu.MenuPresenterCallback
import menu.SubMenuBuilder
import mkv.MatroskaExtractor
import mkv.MatroskaTrack
import mobi.cylerix.photoweather.features.social.model.SocialUser
import modelloading.DefaultUriLoader
import modelloading.LocalUriFetcherFactory
import modelloading.ModelLoader
import modelloading.ModelLoaderFactory
import modelloading.MultiModelLoaderFactory
import modelloading.ResourceLoader
import modelloading.UriLoader
import net.Call
import net.CallContinuation
import net.Response
import net.ResponseCallback
import netsupport.CallResumer
import overlays.OverlaysFragment
import photoview.PhotoViewAttacher
import scope.OwnedAbortException
import social.SocialFragment
import socialnav.SocialNavListener
import support.AttributeLogger
import tracking.ChangeTracker
import video.Recorder
import widgets.ActionMenuPresenter

/**
 * kind picks the branch only in methods that serve more than one role: build, onFailure(error) and
 * onSuccess. Methods with a single role ignore kind and depend only on the delegate's type. build
 * expects a Resources delegate when kind is 11. The future callbacks expect a Recorder for kind 3
 * and an EncoderCallbackHolder for kind 17.
 */
class CallbackAdapter : BarcodeWriter, MenuBuilderCallback, ResponseCallback, FutureCallback<Any?>, ViewCommand,
    LoginResultCallback, ModelLoaderFactory, LocalUriFetcherFactory, Continuation<Any?, Any?>, DrawerToggleDelegate,
    ListenProvider, MenuPresenterCallback, InitializationListener, AdapterCallback {
    /**
     * Kind 6 stores the private SharedPreferences file named here as delegate, taken from
     * FacebookSdk's application context while the object is built. Every other kind gets
     * UpcEanWriter(0), which is the type encode casts delegate to.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                val sharedPreferences: SharedPreferences = FacebookSdk.getApplicationContext()
                    .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
                delegate = sharedPreferences
            }
            else -> delegate = UpcEanWriter(0)
        }
    }

    /**
     * Sets only kind and gives delegate no value here. The Boolean only tells this overload apart
     * from constructor(kind), which would install a UpcEanWriter.
     */
    constructor(kind: Int, unused: Boolean) {
        this.kind = kind
    }

    /**
     * Kind 27: readBoolean and readString read from this stream.
     */
    constructor(input: DataInputStream) {
        kind = 27
        delegate = input
    }

    /**
     * Kind 29: the ChangeTracker receives this adapter and the flag when it is created.
     */
    constructor(flag: Boolean) {
        kind = 29
        delegate = ChangeTracker(this, flag)
    }

    // UPC-A is encoded as EAN-13 with a leading zero.
    override fun encode(contents: String?, format: Int, hints: EnumMap<*, *>?): BitMatrix {
        // Only format 15 is accepted, and the error message names the rejected format through
        // BarcodeFormats.nameOf. Any other format throws before delegate is touched.
        if (format != 15) {
            throw IllegalArgumentException("Can only encode UPC-A, but got " + BarcodeFormats.nameOf(format))
        }
        // Adds one leading zero and encodes the result as format 8 on the UpcEanWriter. For
        // example, "123456789012" becomes the 13-character "0123456789012".
        val padded = "0" + contents
        return (delegate as UpcEanWriter).encode(padded, 8, hints)
    }

    /**
     * Applies a pinch step only when it moves toward an allowed scale. At or above maxScale only
     * shrinking (scaleFactor < 1) passes, and at or below minScale only growing (scaleFactor > 1)
     * passes. With maxScale 3.0 and a current scale of 3.0, a factor of 1.1 is dropped and 0.9 is
     * applied. The test reads the scale from before this step.
     */
    fun onScale(scaleFactor: Float, focusX: Float, focusY: Float) {
        val attacher = delegate as PhotoViewAttacher
        if ((attacher.getScale() < attacher.maxScale || scaleFactor < 1.0f) &&
            (attacher.getScale() > attacher.minScale || scaleFactor > 1.0f)
        ) {
            // Scales the supplementary matrix about the gesture focus point. checkAndDisplayMatrix
            // follows in the same step.
            attacher.suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY)
            attacher.checkAndDisplayMatrix()
        }
    }

    /**
     * Runs block(id) once inside coroutineScope. An OwnedAbortException whose owner is this same
     * adapter (identity check) ends the call quietly. One owned by any other object, and every
     * other exception, propagates to the caller.
     */
    suspend fun runWithRetry(id: Int, block: Function1<Int, Unit>) {
        try {
            coroutineScope {
                block(id)
            }
        } catch (e: OwnedAbortException) {
            if (e.owner !== this) {
                throw e
            }
        }
    }

    /**
     * Handles the start of a container element by id. It resets or creates the extractor state
     * that later integerElement and binaryElement calls fill, and ignores ids it does not list.
     * extractorOutput must already be set, because checkStateNotNull throws otherwise.
     */
    @Throws(ParserException::class)
    fun startMasterElement(id: Int, contentPosition: Long, contentSize: Long) {
        val extractor = delegate as MatroskaExtractor
        Assertions.checkStateNotNull(extractor.extractorOutput)
        when (id) {
            // Clears the reference-block flag and the discard padding so values from the previous
            // block do not carry over.
            160 -> {
                extractor.blockHasReferenceBlock = false
                extractor.blockGroupDiscardPaddingNs = 0L
            }
            174 -> {
                // Builds a fresh MatroskaTrack whose defaults stay in place for any element the
                // file omits. Examples are channelCount 1, sampleRate 8000, luminance 1000 and
                // 200, flagDefault true and language "eng". The -1 fields keep -1 until
                // integerElement writes them. stereoMode, projectionType, colorRange, colorSpace
                // and colorTransfer also stay -1 when their element holds a value integerElement
                // does not map.
                val track = MatroskaTrack()
                track.width = -1
                track.height = -1
                track.bitsPerChannel = -1
                track.displayWidth = -1
                track.displayHeight = -1
                track.displayUnit = 0
                track.projectionType = -1
                track.projectionPoseYaw = 0.0f
                track.projectionPosePitch = 0.0f
                track.projectionPoseRoll = 0.0f
                track.projectionData = null
                track.stereoMode = -1
                track.hasColorInfo = false
                track.colorSpace = -1
                track.colorTransfer = -1
                track.colorRange = -1
                track.maxContentLuminance = 1000
                track.maxFrameAverageLuminance = 200
                track.primaryRChromaticityX = -1.0f
                track.primaryRChromaticityY = -1.0f
                track.primaryGChromaticityX = -1.0f
                track.primaryGChromaticityY = -1.0f
                track.primaryBChromaticityX = -1.0f
                track.primaryBChromaticityY = -1.0f
                track.whitePointChromaticityX = -1.0f
                track.whitePointChromaticityY = -1.0f
                track.maxMasteringLuminance = -1.0f
                track.minMasteringLuminance = -1.0f
                track.channelCount = 1
                track.audioBitDepth = -1
                track.sampleRate = 8000
                track.codecDelayNs = 0L
                track.seekPreRollNs = 0L
                track.flagDefault = true
                track.language = "eng"
                extractor.currentTrack = track
            }
            // Lets integerElement record a cluster position again. That method keeps only the
            // first position after this reset.
            187 -> extractor.seenClusterPositionForCurrentCuePoint = false
            19899 -> {
                // Clears the seek entry before binaryElement (id 21419) fills its id and
                // integerElement (id 21420) fills its position.
                extractor.seekEntryId = -1
                extractor.seekEntryPosition = -1L
            }
            20533 -> {
                // Both ids need an open track entry, which assertInTrackEntry checks. They only
                // set flags on currentTrack.
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.hasContentEncryption = true
            }
            21968 -> {
                extractor.assertInTrackEntry(id)
                extractor.currentTrack.hasColorInfo = true
            }
            408125543 -> {
                // A second start at a different content position throws, while -1 means no start
                // has been seen yet. For example, a first start at 40 stores 40, a repeat at 40 is
                // accepted, and one at 5000 throws.
                val previousPosition = extractor.segmentContentPosition
                if (previousPosition != -1L && previousPosition != contentPosition) {
                    throw ParserException.createForMalformedContainer(null, "Multiple Segment elements not supported")
                }
                // Stores where the segment content begins. integerElement adds this value to every
                // seek entry position.
                extractor.segmentContentPosition = contentPosition
                extractor.segmentContentSize = contentSize
            }
            475249515 -> {
                // Creates new empty lists for cue times and cluster positions, which
                // integerElement then appends to.
                extractor.cueTimesUs = LongList('\u0000', 13)
                extractor.cueClusterPositions = LongList('\u0000', 13)
            }
            // Acts only until a seek map has been sent. If seeking through cues is enabled and
            // their position is known, only seekForCues is set. Otherwise an UnseekableSeekMap
            // with durationUs goes to the output, and sentSeekMap blocks any second send.
            524531317 -> if (!extractor.sentSeekMap) {
                if (extractor.seekForCuesEnabled && extractor.cuesContentPosition != -1L) {
                    extractor.seekForCues = true
                } else {
                    extractor.extractorOutput.seekMap(UnseekableSeekMap(extractor.durationUs))
                    extractor.sentSeekMap = true
                }
            }
        }
    }

    /**
     * Forwards ad-initialization success unchanged to the wrapped InitializationCompleteCallback.
     */
    override fun onInitializationSucceeded() {
        (delegate as InitializationCompleteCallback).onInitializationSucceeded()
    }

    /**
     * Closing a submenu also closes the root of its parent menu, passing false. The presenter's
     * own callback, if set, is then told about the original menu.
     */
    override fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean) {
        if (menu is SubMenuBuilder) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (delegate as ActionMenuPresenter).callback
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing)
        }
    }

    /**
     * Steps one page back. The target index comes from the ViewPager2 passed in (currentItem 3
     * gives 2), but it is applied to the pager held by the PagerHolder delegate. The change uses
     * smooth scrolling and happens only if that pager accepts user input. The method returns true
     * in every case, including when nothing moved.
     */
    override fun perform(view: View): Boolean {
        val item = (view as ViewPager2).currentItem - 1
        val pager = (delegate as PagerHolder).pager as ViewPager2
        if (pager.isUserInputEnabled) {
            pager.setCurrentItem(item, true)
        }
        return true
    }

    /**
     * Cancellation is only logged; no state changes.
     */
    override fun onCancel() {
        Log.d("UserLogIn", "Facebook login cancelled")
    }

    /**
     * Returns false without recording anything when asked to open the presenter's own menu.
     * Otherwise it stores the submenu item's id in openSubMenuId before asking the presenter's
     * callback, and returns false if there is no callback. A menu that is not a SubMenuBuilder
     * fails the cast.
     */
    override fun onOpenSubMenu(subMenu: MenuBuilder): Boolean {
        val presenter = delegate as ActionMenuPresenter
        val menu = presenter.menu
        if (subMenu === menu) {
            return false
        }
        presenter.openSubMenuId = (subMenu as SubMenuBuilder).item.id
        val callback = presenter.callback
        return if (callback != null) callback.onOpenSubMenu(subMenu) else false
    }

    /**
     * initWindowDecorActionBar runs before windowActionBar is read, as in the other action-bar
     * methods here. The result is true only if an action bar exists and the bit with value 4 is
     * set in its displayOptions. No action bar gives false.
     */
    override fun isNavigationVisible(): Boolean {
        val appCompatDelegate = delegate as AppCompatDelegateImpl
        appCompatDelegate.initWindowDecorActionBar()
        val actionBar = appCompatDelegate.windowActionBar
        return actionBar != null && (actionBar.displayOptions and 4) != 0
    }

    /**
     * Errors are only logged, together with their stack trace.
     */
    override fun onError(error: FacebookException) {
        Log.e("UserLogIn", "Facebook login error", error)
    }

    /**
     * Handles binary elements by id. Ids 161 and 163 carry a block, parsed in three blockState
     * stages kept on the extractor: 0 reads the track number, 1 reads the header and lace sizes,
     * and 2 writes samples. Because progress lives in extractor fields rather than locals, a call
     * that starts in state 1 or 2 skips the stages already done. Id 165 reads extra data for the
     * current block. The other listed ids fill currentTrack or the seek entry, and any unlisted id
     * throws.
     */
    @Throws(EOFException::class, IOException::class, ParserException::class)
    fun binaryElement(id: Int, contentSize: Int, input: ExtractorInput) {
        val extractor = delegate as MatroskaExtractor
        val tracks = extractor.tracks
        // Counts header bytes after the track number: 3 for timecode and flags, plus 1 for the
        // lace count. Each lace-size byte read adds 1, and the value also serves as the next index
        // into scratch.
        var headerSize = 4
        if (id != 161 && id != 163) {
            if (id != 165) {
                when (id) {
                    16877 -> {
                        extractor.assertInTrackEntry(id)
                        val track = extractor.currentTrack
                        val blockAddIdType = track.blockAddIdType
                        // Only the two blockAddIdType values tested here keep the payload, as
                        // dolbyVisionConfigBytes. Any other type, including one never set, skips
                        // contentSize bytes.
                        if (blockAddIdType != 1685485123 && blockAddIdType != 1685480259) {
                            input.skipFully(contentSize)
                        } else {
                            val configBytes = ByteArray(contentSize)
                            track.dolbyVisionConfigBytes = configBytes
                            input.readFully(configBytes, 0, contentSize, false)
                        }
                    }
                    16981 -> {
                        extractor.assertInTrackEntry(id)
                        val strippedBytes = ByteArray(contentSize)
                        extractor.currentTrack.sampleStrippedBytes = strippedBytes
                        input.readFully(strippedBytes, 0, contentSize, false)
                    }
                    18402 -> {
                        // The key id is read before assertInTrackEntry, so its bytes are consumed
                        // even when that check then throws. The CryptoData built from it replaces
                        // any earlier one on the track.
                        val keyId = ByteArray(contentSize)
                        input.readFully(keyId, 0, contentSize, false)
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.cryptoData = CryptoData(1, keyId, 0, 0)
                    }
                    21419 -> {
                        // Places the id right-aligned in a zeroed 4-byte buffer and reads it as an
                        // unsigned int. For example, contentSize 2 with bytes AB CD gives 00 00 AB
                        // CD, so seekEntryId becomes 43981.
                        val idBytes = extractor.seekEntryIdBytes
                        Arrays.fill(idBytes.data, 0.toByte())
                        input.readFully(idBytes.data, 4 - contentSize, contentSize, false)
                        idBytes.setPosition(0)
                        extractor.seekEntryId = idBytes.readUnsignedInt().toInt()
                    }
                    25506 -> {
                        extractor.assertInTrackEntry(id)
                        // Like the stripped bytes and projection data, codec private data is read
                        // whole into a new array that is first attached to currentTrack.
                        val codecPrivate = ByteArray(contentSize)
                        extractor.currentTrack.codecPrivate = codecPrivate
                        input.readFully(codecPrivate, 0, contentSize, false)
                    }
                    30322 -> {
                        extractor.assertInTrackEntry(id)
                        val projectionData = ByteArray(contentSize)
                        extractor.currentTrack.projectionData = projectionData
                        input.readFully(projectionData, 0, contentSize, false)
                    }
                    else -> throw ParserException.createForMalformedContainer(null, "Unexpected id: " + id)
                }
            } else if (extractor.blockState == 2) {
                // Extra block data is kept only in blockState 2, when blockAdditionalId is 4 and
                // the block's track has codec "V_VP9". In that case it is read into
                // blockAdditionalData after reset(contentSize); otherwise the bytes are skipped.
                val track = tracks.get(extractor.blockTrackNumber) as MatroskaTrack
                if (extractor.blockAdditionalId == 4 && "V_VP9" == track.codecId) {
                    val additionalData = extractor.blockAdditionalData
                    additionalData.reset(contentSize)
                    input.readFully(additionalData.data, 0, contentSize, false)
                } else {
                    input.skipFully(contentSize)
                }
            }
        } else {
            val blockState = extractor.blockState
            val scratch = extractor.scratch
            // State 0 reads the track number as an unsigned varint of at most 8 bytes and records
            // its length, which every later size subtracts. It also sets blockDurationUs to
            // Long.MIN_VALUE + 1 and empties scratch before state 1 reads the header.
            if (blockState == 0) {
                val varintReader = extractor.varintReader
                extractor.blockTrackNumber = varintReader.readUnsignedVarint(input, false, true, 8).toInt()
                extractor.blockTrackNumberLength = varintReader.lastLength
                extractor.blockDurationUs = -9223372036854775807L
                extractor.blockState = 1
                scratch.reset(0)
            }
            // A block for a track number missing from tracks is skipped. Everything after the
            // track number is dropped and blockState goes back to 0.
            val track = tracks.get(extractor.blockTrackNumber) as MatroskaTrack?
            if (track != null) {
                // track.output must be set; the !! throws NullPointerException before any header
                // byte is read.
                track.output!!
                if (extractor.blockState == 1) {
                    // Reads the 3 header bytes: two of timecode and one of flags. Bits 1 and 2 of
                    // the flags byte select lacing 0 to 3.
                    extractor.readScratch(input, 3)
                    // Worked values: flags 0x06 give (6 and 6) shr 1 = 3 (EBML), 0x04 give 2
                    // (fixed size), and 0x02 give 1 (Xiph).
                    val lacing = (scratch.data[2].toInt() and 6) shr 1
                    // No lacing means one sample, sized as the content minus the track number and
                    // the 3 header bytes. For example, 500 - 1 - 3 = 496.
                    if (lacing == 0) {
                        extractor.blockSampleCount = 1
                        var sizes: IntArray? = extractor.blockSampleSizes
                        // blockSampleSizes is reused across blocks and replaced only when too
                        // small. A replacement is at least double the old length.
                        if (sizes == null) {
                            sizes = IntArray(1)
                        } else if (sizes.size < 1) {
                            sizes = IntArray(Math.max(sizes.size * 2, 1))
                        }
                        extractor.blockSampleSizes = sizes
                        sizes[0] = contentSize - extractor.blockTrackNumberLength - 3
                    } else {
                        extractor.readScratch(input, 4)
                        // The lace-count byte stores the sample count minus one, so 0x03 means 4
                        // samples.
                        val sampleCount = (scratch.data[3].toInt() and 0xff) + 1
                        extractor.blockSampleCount = sampleCount
                        var sizes: IntArray? = extractor.blockSampleSizes
                        if (sizes == null) {
                            sizes = IntArray(sampleCount)
                        } else if (sizes.size < sampleCount) {
                            sizes = IntArray(Math.max(sizes.size * 2, sampleCount))
                        }
                        extractor.blockSampleSizes = sizes
                        if (lacing != 2) {
                            if (lacing == 1) {
                                // Xiph lacing: each size is a run of 255s ended by a smaller byte.
                                var sampleIndex = 0
                                // Worked example: 3 samples with size bytes 255, 10 and 20 give
                                // sample 0 = 265 and sample 1 = 20, so totalSize is 285 and
                                // headerSize is 4 + 3 = 7. With contentSize 1000 and a 1-byte
                                // track number, the last sample gets 1000 - 1 - 7 - 285 = 707.
                                var totalSize = 0
                                var lastIndex = 0
                                while (true) {
                                    // The last sample has no stored size in the lace. The loop
                                    // stops one sample short, and that size is derived from what
                                    // remains.
                                    lastIndex = extractor.blockSampleCount - 1
                                    if (sampleIndex >= lastIndex) {
                                        break
                                    }
                                    extractor.blockSampleSizes[sampleIndex] = 0
                                    while (true) {
                                        val nextHeaderSize = headerSize + 1
                                        // Each size byte is read by asking readScratch to hold one
                                        // more byte, then taking the byte at index headerSize.
                                        extractor.readScratch(input, nextHeaderSize)
                                        val byteValue = scratch.data[headerSize].toInt() and 0xff
                                        extractor.blockSampleSizes[sampleIndex] += byteValue
                                        val sampleSize = extractor.blockSampleSizes[sampleIndex]
                                        headerSize = nextHeaderSize
                                        if (byteValue != 255) {
                                            totalSize += sampleSize
                                            sampleIndex++
                                            break
                                        }
                                    }
                                }
                                extractor.blockSampleSizes[lastIndex] =
                                    contentSize - extractor.blockTrackNumberLength - headerSize - totalSize
                            } else {
                                if (lacing != 3) {
                                    throw ParserException.createForMalformedContainer(null, "Unexpected lacing value: " + lacing)
                                }
                                // EBML lacing: first size is a varint, later ones are signed differences.
                                var sampleIndex = 0
                                // Worked example: first-size bytes 0x40 0x64 have one leading zero
                                // bit, so the varint is two bytes; clearing the marker leaves the
                                // value 100. A later byte 0xBF has no leading zero, so its value
                                // is 63; subtracting 2^6 - 1 = 63 gives a difference of 0, so that
                                // sample is also 100.
                                var totalSize = 0
                                var lastIndex = 0
                                while (true) {
                                    lastIndex = extractor.blockSampleCount - 1
                                    if (sampleIndex >= lastIndex) {
                                        break
                                    }
                                    extractor.blockSampleSizes[sampleIndex] = 0
                                    var readPosition = headerSize + 1
                                    extractor.readScratch(input, readPosition)
                                    // A zero first byte has no length marker in its 8 bits and is
                                    // rejected.
                                    if (scratch.data[headerSize].toInt() == 0) {
                                        throw ParserException.createForMalformedContainer(null, "No valid varint length mask found")
                                    }
                                    var maskIndex = 0
                                    var readValue = 0L
                                    while (true) {
                                        if (maskIndex >= 8) {
                                            readValue = 0L
                                            headerSize = readPosition
                                            break
                                        }
                                        // maskIndex counts leading zero bits. The varint is
                                        // maskIndex + 1 bytes long, and its first set bit is
                                        // cleared from the value.
                                        val lengthMask = 1 shl (7 - maskIndex)
                                        if ((scratch.data[headerSize].toInt() and lengthMask) == 0) {
                                            maskIndex++
                                            continue
                                        }
                                        val endPosition = readPosition + maskIndex
                                        extractor.readScratch(input, endPosition)
                                        readValue = (scratch.data[headerSize].toInt() and 0xff and lengthMask.inv()).toLong()
                                        while (readPosition < endPosition) {
                                            readValue = (readValue shl 8) or (scratch.data[readPosition].toInt() and 0xff).toLong()
                                            readPosition++
                                        }
                                        if (sampleIndex > 0) {
                                            // Sizes after the first are signed differences. For an
                                            // n-byte varint the code subtracts 2^(7n-1) - 1, so n
                                            // = 1 subtracts 63 and n = 2 subtracts 8191.
                                            readValue -= (1L shl (maskIndex * 7 + 6)) - 1L
                                        }
                                        headerSize = endPosition
                                        break
                                    }
                                    // The value must fit in an Int before it is added to the
                                    // previous sample's size.
                                    if (readValue < -2147483648L || readValue > 2147483647L) {
                                        throw ParserException.createForMalformedContainer(null, "EBML lacing sample size out of range.")
                                    }
                                    var sampleSize = readValue.toInt()
                                    val sampleSizes = extractor.blockSampleSizes
                                    if (sampleIndex != 0) {
                                        sampleSize += sampleSizes[sampleIndex - 1]
                                    }
                                    sampleSizes[sampleIndex] = sampleSize
                                    totalSize += sampleSize
                                    sampleIndex++
                                }
                                // As in Xiph lacing, the last sample takes whatever bytes remain.
                                extractor.blockSampleSizes[lastIndex] =
                                    contentSize - extractor.blockTrackNumberLength - headerSize - totalSize
                            }
                        } else {
                            // Fixed-size lacing: all samples share the remaining size equally.
                            val remainingSize = contentSize - extractor.blockTrackNumberLength - 4
                            // Worked example: contentSize 401, a 1-byte track number and 4 samples
                            // give (401 - 1 - 4) / 4 = 99 each. Integer division drops any
                            // remainder.
                            val count = extractor.blockSampleCount
                            Arrays.fill(sizes, 0, count, remainingSize / count)
                        }
                    }
                    val data = scratch.data
                    // The timecode is a signed 16-bit value relative to the cluster; the high byte
                    // keeps its sign through toInt, so bytes FF FE give -2. It is scaled to
                    // microseconds and added to clusterTimecodeUs.
                    val high = data[0].toInt() shl 8
                    val timecode = (data[1].toInt() and 0xff) or high
                    val clusterTimecodeUs = extractor.clusterTimecodeUs
                    extractor.blockTimeUs = extractor.scaleTimecodeToUs(timecode.toLong()) + clusterTimecodeUs
                    // blockFlags is 1 for every block of a track whose type is 2. For other
                    // tracks, only id 163 with the top flag bit (0x80) set gets 1, and id 161 gets
                    // 0.
                    extractor.blockFlags =
                        if (track.type != 2 && (id != 163 || (scratch.data[2].toInt() and 0x80) != 128)) 0 else 1
                    // The header is done: state 2 and sample index 0 mean a later call writes
                    // samples without rereading the header.
                    extractor.blockState = 2
                    extractor.blockSampleIndex = 0
                }
                // Id 163 writes and commits every sample now. Each sample's time is the block time
                // plus index × defaultSampleDurationNs / 1000; for example, index 2 with
                // 20,000,000 ns adds 40,000 µs. The state returns to 0 afterwards.
                if (id == 163) {
                    while (true) {
                        val sampleIndex = extractor.blockSampleIndex
                        if (sampleIndex >= extractor.blockSampleCount) {
                            break
                        }
                        val sampleSize = extractor.writeSampleData(input, track, extractor.blockSampleSizes[sampleIndex], false)
                        val blockTimeUs = extractor.blockTimeUs
                        extractor.commitSampleToOutput(
                            track,
                            extractor.blockSampleIndex * track.defaultSampleDurationNs / 1000 + blockTimeUs,
                            extractor.blockFlags,
                            sampleSize,
                            0
                        )
                        extractor.blockSampleIndex++
                    }
                    extractor.blockState = 0
                    return
                }
                // Id 161 only writes the samples, with the last argument true, and stores each
                // returned size over its lace size. It commits nothing and leaves blockState at 2.
                while (true) {
                    val sampleIndex = extractor.blockSampleIndex
                    if (sampleIndex >= extractor.blockSampleCount) {
                        return
                    }
                    val sampleSizes = extractor.blockSampleSizes
                    sampleSizes[sampleIndex] = extractor.writeSampleData(input, track, sampleSizes[sampleIndex], true)
                    extractor.blockSampleIndex++
                }
            }
            input.skipFully(contentSize - extractor.blockTrackNumberLength)
            extractor.blockState = 0
        }
    }

    /**
     * Kind 11 builds a ResourceLoader over the Resources delegate with DefaultUriLoader.INSTANCE.
     * Every other kind builds a UriLoader around this adapter, which also implements build(uri)
     * and creates fetchers from a ContentResolver delegate.
     */
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader {
        when (kind) {
            11 -> {
                val uriLoader = DefaultUriLoader.INSTANCE
                val resources = delegate as Resources
                return ResourceLoader(resources, uriLoader)
            }
            else -> return UriLoader(this)
        }
    }

    /**
     * Links the Facebook credential to the current user of the "social" FirebaseApp when that user
     * has no "facebook.com" provider, including when the provider list is empty. With no current
     * user, or when the provider is already there, it signs in with the credential instead and
     * FacebookSignInListener handles the result. For example, providers [password, google.com]
     * lead to a link, while [google.com, facebook.com] lead to a sign-in.
     */
    override fun onLoginSuccess(result: LoginResult) {
        val accessToken = result.accessToken
        val credential = FacebookAuthProvider.getCredential(accessToken.token)
        val currentUser = FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).currentUser
        val providerData = if (currentUser != null) currentUser.providerData else null
        val viewModel = delegate as SocialLoginViewModel
        if (providerData != null) {
            if (providerData.isEmpty()) {
                viewModel.linkCredential(credential)
                return
            }
            val iterator = providerData.iterator()
            // The do-while stops at the first facebook.com entry. Running out of entries first
            // leads to the link branch.
            do {
                if (!iterator.hasNext()) {
                    viewModel.linkCredential(credential)
                    return
                }
            } while (iterator.next().providerId != "facebook.com")
        }
        FirebaseAuth.getInstance(FirebaseApp.getInstance("social")).signInWithCredential(credential)
            .addOnCompleteListener(FacebookSignInListener(1, credential, viewModel))
    }

    /**
     * Takes the themed context straight from the AppCompatDelegateImpl, without calling
     * initWindowDecorActionBar first.
     */
    override fun getActionBarThemedContext(): Context {
        return (delegate as AppCompatDelegateImpl).getActionBarThemedContext()
    }

    /**
     * Registers one listen per query on the PersistentConnection. The path and wire-protocol
     * params form the ListenQuerySpec key, a second listen with the same key fails hardAssert, and
     * the OutstandingListen is stored before any send. It is sent now only if connected; otherwise
     * it just stays in listens. doIdleCheck runs in both cases.
     */
    override fun startListening(query: QuerySpec, tag: Tag?, hashProvider: ListenCallback, onComplete: ListenCallback) {
        val connection = (delegate as ConnectionHolder).connection as PersistentConnection
        val path = query.path.asList()
        val queryParams = query.params.getWireProtocolParams()
        // A null tag passes a null tagNumber to the OutstandingListen.
        val tagNumber = if (tag != null) tag.tagNumber else null
        val completion = ListenCompletion(this, false, onComplete, 27)
        val listenSpec = ListenQuerySpec(path, queryParams)
        val logger = connection.logger
        if (logger.logsDebug()) {
            logger.debug(null, "Listening on " + listenSpec)
        }
        val listens = connection.listens
        ConnectionUtils.hardAssert(!listens.containsKey(listenSpec), "listen() called twice for same QuerySpec.")
        if (logger.logsDebug()) {
            logger.debug(null, "Adding listen query: " + listenSpec)
        }
        val outstandingListen = OutstandingListen(completion, listenSpec, tagNumber, hashProvider)
        listens.put(listenSpec, outstandingListen)
        if (connection.connected()) {
            connection.sendListen(outstandingListen)
        }
        connection.doIdleCheck()
    }

    /**
     * Hands the network failure to the waiting CallContinuation; onResponse does the same with a
     * response.
     */
    override fun onFailure(call: Call, error: Throwable) {
        CallResumer.resumeWithFailure(delegate as CallContinuation, error)
    }

    /**
     * Returns true only when a selected-item listener exists and the selection was not handled.
     * That happens when the fragment is not added, its state is saved, or the item id matches none
     * of the four branches. With no listener it returns false. When the fragment can act, it pops
     * the "profile" back stack entry, makes the item checkable and hides five toolbar items. The
     * matching branch then runs, followed by fragment.updateMenu with the listener's context.
     */
    override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        val listener = (delegate as BottomNavigationView).selectedListener
        var unhandled = false
        if (listener != null) {
            val navListener = listener as SocialNavListener
            val fragment = navListener.fragment as SocialFragment
            val handled: Int
            if (fragment.isAdded && !fragment.isStateSaved) {
                val childFragmentManager = fragment.childFragmentManager
                // The pop is inclusive, so the "profile" entry itself and everything above it
                // leave the child back stack.
                childFragmentManager.popBackStack("profile", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                item.isCheckable = true
                val binding = navListener.binding as ScreenBinding
                val toolbar = binding.toolbar as Toolbar
                val toolbarMenu = toolbar.menu
                if (toolbarMenu != null) {
                    val found = toolbarMenu.findItem(2131361879)
                    if (found != null) {
                        found.isVisible = false
                    }
                }
                val toolbarMenu1 = toolbar.menu
                if (toolbarMenu1 != null) {
                    val found = toolbarMenu1.findItem(2131361860)
                    if (found != null) {
                        found.isVisible = false
                    }
                }
                val toolbarMenu2 = toolbar.menu
                if (toolbarMenu2 != null) {
                    val found = toolbarMenu2.findItem(2131361878)
                    if (found != null) {
                        found.isVisible = false
                    }
                }
                val toolbarMenu3 = toolbar.menu
                val user: SocialUser? = null
                val profileMenuItem: MenuItem? = if (toolbarMenu3 != null) toolbarMenu3.findItem(2131361866) else null
                val toolbarMenu4 = toolbar.menu
                val profileExtraItem: MenuItem? = if (toolbarMenu4 != null) toolbarMenu4.findItem(2131361852) else null
                if (profileMenuItem != null) {
                    profileMenuItem.isVisible = false
                }
                if (profileExtraItem != null) {
                    profileExtraItem.isVisible = false
                }
                item.itemId
                // The chosen id is saved in the nav state before branching.
                fragment.getNavState().selectedItemId = item.itemId
                val itemId = item.itemId
                val primaryNavigation = binding.primaryNavigation as BottomNavigationView
                val secondaryNavigation = binding.secondaryNavigation as BottomNavigationView
                // Each handled branch does three things. It logs a "social_bottom_nav_..._click"
                // event only if a "firebase" tracker is registered. It swaps the fragment in one
                // container. It clears checked and checkable on every item of the other navigation
                // bar.
                when (itemId) {
                    2131363362 -> {
                        val tracker = (fragment.getAnalytics() as AnalyticsRegistry).get("firebase")
                        if (tracker != null) {
                            tracker.logEvent(null, "social_bottom_nav_explore_click")
                        }
                        val fragmentManager = fragment.getHost().supportFragmentManager
                        // The transaction is skipped once the host's state is saved, because
                        // committing then throws IllegalStateException. The menu changes below
                        // still run.
                        if (!fragmentManager.isStateSaved) {
                            val transaction = fragmentManager.beginTransaction()
                            // Any fragment in the other container is removed in the same
                            // transaction as the replace.
                            val current = fragmentManager.findFragmentById(2131362704)
                            if (current != null) {
                                transaction.remove(current)
                            }
                            val explore: Fragment = ExploreFragment()
                            explore.arguments = Bundle()
                            transaction.replace(2131363291, explore, ExploreFragment::class.java.name)
                            transaction.commit()
                        }
                        val navMenu = secondaryNavigation.menu
                        for (navItem in navMenu) {
                            navItem.isChecked = false
                            navItem.isCheckable = false
                        }
                        handled = 1
                    }
                    2131363364 -> {
                        val tracker = (fragment.getAnalytics() as AnalyticsRegistry).get("firebase")
                        if (tracker != null) {
                            tracker.logEvent(null, "social_bottom_nav_home_click")
                        }
                        val fragmentManager = fragment.getHost().supportFragmentManager
                        if (!fragmentManager.isStateSaved) {
                            val transaction = fragmentManager.beginTransaction()
                            val current = fragmentManager.findFragmentById(2131362704)
                            if (current != null) {
                                transaction.remove(current)
                            }
                            transaction.replace(2131363291, SocialHomeFragment(), SocialHomeFragment::class.java.name)
                            transaction.commit()
                        }
                        val navMenu = secondaryNavigation.menu
                        for (navItem in navMenu) {
                            navItem.isChecked = false
                            navItem.isCheckable = false
                        }
                        handled = 1
                    }
                    2131363366 -> {
                        val tracker = (fragment.getAnalytics() as AnalyticsRegistry).get("firebase")
                        if (tracker != null) {
                            tracker.logEvent(null, "social_bottom_nav_overlays_click")
                        }
                        val fragmentManager = fragment.getHost().supportFragmentManager
                        if (!fragmentManager.isStateSaved) {
                            val transaction = fragmentManager.beginTransaction()
                            val current = fragmentManager.findFragmentById(2131362704)
                            if (current != null) {
                                transaction.remove(current)
                            }
                            val overlays: Fragment = OverlaysFragment()
                            val bundle = Bundle()
                            // The overlays screen gets "social" = true in its arguments. The
                            // explore screen gets an empty Bundle, and the home screen gets none.
                            bundle.putBoolean("social", true)
                            overlays.arguments = bundle
                            transaction.replace(2131363291, overlays, OverlaysFragment::class.java.name)
                            transaction.commit()
                        }
                        val navMenu = primaryNavigation.menu
                        for (navItem in navMenu) {
                            navItem.isChecked = false
                            navItem.isCheckable = false
                        }
                        handled = 1
                    }
                    2131363367 -> {
                        // The profile branch shows the two items hidden above again. It opens the
                        // profile with the current user (that user cast to SocialUser, or null
                        // when there is none) and the saved profileArgument. It then selects this
                        // same id on the secondary bar.
                        if (profileMenuItem != null) {
                            profileMenuItem.isVisible = true
                        }
                        if (profileExtraItem != null) {
                            profileExtraItem.isVisible = true
                        }
                        val tracker = (fragment.getAnalytics() as AnalyticsRegistry).get("firebase")
                        if (tracker != null) {
                            tracker.logEvent(null, "social_bottom_nav_profile_click")
                        }
                        val host = fragment.getHost()
                        val userState: UserState? = fragment.getUserState().currentUser
                        host.openProfile(
                            if (userState != null) userState.user as SocialUser? else user,
                            fragment.getUserState().currentUser,
                            false,
                            fragment.getNavState().profileArgument
                        )
                        val navMenu = primaryNavigation.menu
                        for (navItem in navMenu) {
                            navItem.isChecked = false
                            navItem.isCheckable = false
                        }
                        secondaryNavigation.selectedItemId = 2131363367
                        handled = 1
                    }
                    else -> handled = 0
                }
                // context!! throws if the listener holds no context, and updateMenu is then
                // skipped.
                val context = navListener.context as Context?
                fragment.updateMenu(context!!)
            } else {
                handled = 0
            }
            if (handled == 0) {
                unhandled = true
            }
        }
        return unhandled
    }

    /**
     * Sets both the up indicator and its content description, but only when
     * initWindowDecorActionBar left an action bar; otherwise nothing changes.
     */
    override fun setActionBarUpIndicator(drawable: Drawable?, contentDescRes: Int) {
        val appCompatDelegate = delegate as AppCompatDelegateImpl
        appCompatDelegate.initWindowDecorActionBar()
        val actionBar = appCompatDelegate.windowActionBar
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(drawable)
            actionBar.setHomeActionContentDescription(contentDescRes)
        }
    }

    /**
     * Kind 3 requires an in-progress recording (checkState throws if there is none) and finalizes
     * it with code 8 when no error was pending, or 6 when one was. Kind 17 reports a
     * MediaCodec.CodecException with code 1 and anything else with 0. Any other kind logs the
     * error, then closes and releases the ProcessingSession.
     */
    override fun onFailure(error: Throwable) {
        when (kind) {
            3 -> {
                val recorder = delegate as Recorder
                Preconditions.checkState("In-progress recording shouldn't be null", recorder.inProgressRecording != null)
                recorder.inProgressRecording!!
                Logger.debug("Recorder", "Encodings end with error: " + error)
                recorder.finalizeInProgressRecording(if (recorder.pendingError == null) 8 else 6, error)
            }
            17 -> {
                val holder = delegate as EncoderCallbackHolder
                if (error is MediaCodec.CodecException) {
                    val reporter = holder.errorReporter as ErrorReporter
                    reporter.reportError(1, error.message, error)
                } else {
                    (holder.errorReporter as ErrorReporter).reportError(0, error.message, error)
                }
            }
            else -> {
                Logger.error("ProcessingCaptureSession", "open session failed ", error)
                val session = delegate as ProcessingSession
                // close is called before release.
                session.close()
                session.release()
            }
        }
    }

    /**
     * Only kind 3 reacts: the recording is finalized with the stop code and cause already stored
     * on the Recorder. Kind 17 and all other kinds ignore success.
     */
    override fun onSuccess(result: Any?) {
        when (kind) {
            3 -> {
                Logger.debug("Recorder", "Encodings end successfully.")
                val recorder = delegate as Recorder
                recorder.finalizeInProgressRecording(recorder.stopErrorCode, recorder.stopErrorCause)
            }
            17 -> {
            }
            else -> {
            }
        }
    }

    /**
     * Removes the listen for the same path and params, sending a removal only when a listen was
     * found and the connection is up. The request holds "p" with the path string, plus "q" with
     * the query params and "t" with the tag, only for tagged listens; it goes out as action "n".
     * doIdleCheck runs even when nothing was removed.
     */
    override fun stopListening(query: QuerySpec) {
        val connection = (delegate as ConnectionHolder).connection as PersistentConnection
        val path = query.path.asList()
        val queryParams = query.params.getWireProtocolParams()
        val listenSpec = ListenQuerySpec(path, queryParams)
        val logger = connection.logger
        if (logger.logsDebug()) {
            logger.debug(null, "unlistening on " + listenSpec)
        }
        val listen = connection.removeListen(listenSpec)
        if (listen != null && connection.connected()) {
            val request = HashMap<String, Any?>()
            val spec = listen.query
            request["p"] = ConnectionUtils.pathToString(spec.path)
            val tagNumber = listen.tag
            if (tagNumber != null) {
                request["q"] = spec.queryParams
                request["t"] = tagNumber
            }
            connection.sendAction("n", false, request, null)
        }
        connection.doIdleCheck()
    }

    override fun onResponse(call: Call, response: Response) {
        CallResumer.resumeWithResponse(delegate as CallContinuation, response)
    }

    /**
     * Fetchers built here read the Uri through the delegate, which must be a ContentResolver.
     */
    override fun build(uri: Uri): DataFetcher<*> {
        return LocalUriDataFetcher(1, uri, delegate as ContentResolver)
    }

    /**
     * Menu mode changes need no action.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {}

    /**
     * Reads the one attribute in the int array from the action-bar themed context and takes the
     * drawable at index 0. The attributes are recycled only after the drawable is read. The result
     * is null when the theme does not define the attribute.
     */
    override fun getThemeUpIndicator(): Drawable? {
        val attributes = AttributeLogger.obtainStyledAttributes(
            (delegate as AppCompatDelegateImpl).getActionBarThemedContext(),
            null,
            intArrayOf(2130969701)
        )
        val drawable = attributes.getDrawable(0)
        attributes.recycle()
        return drawable
    }

    /**
     * Turns the account's sign-in methods into the providers this flow may offer. Methods come
     * from the SignInMethodQueryResult, with null counting as none, and only providers listed in
     * flowParameters are kept. Each kept provider is inserted at index 0, so the list ends up
     * reversed. The when maps each name to itself and leaves other names unchanged.
     */
    override fun then(task: Task<Any?>): Any? {
        var signInMethods: List<String>? = (task.result as SignInMethodQueryResult).signInMethods
        if (signInMethods == null) {
            signInMethods = ArrayList<String>()
        }
        val flowParameters = delegate as FlowParameters
        val enabledProviders = ArrayList<String>(flowParameters.providers.size)
        for (config in flowParameters.providers as List<IdpConfig>) {
            enabledProviders.add(config.providerId)
        }
        val orderedProviders = ArrayList<String>(signInMethods.size)
        for (method in signInMethods) {
            var provider = method
            when (provider) {
                "twitter.com" -> provider = "twitter.com"
                "google.com" -> provider = "google.com"
                "facebook.com" -> provider = "facebook.com"
                "phone" -> provider = "phone"
                "password" -> provider = "password"
                "github.com" -> provider = "github.com"
                "emailLink" -> provider = "emailLink"
                else -> {
                }
            }
            if (enabledProviders.contains(provider)) {
                orderedProviders.add(0, provider)
            }
        }
        // An account with a password but no email-link method still gets "emailLink" first when
        // the flow enables it.
        if (enabledProviders.contains("emailLink") && signInMethods.contains("password") &&
            !signInMethods.contains("emailLink")
        ) {
            orderedProviders.add(0, "emailLink")
        }
        val resultTask: Task<*>
        // A successful query that found methods, none of them enabled, yields a failed task with
        // FirebaseUiException(3). An empty method list instead yields an empty provider list.
        if (task.isSuccessful && orderedProviders.isEmpty() && !signInMethods.isEmpty()) {
            resultTask = Tasks.forException<Any>(FirebaseUiException(3))
        } else {
            // The moves run in order: password to the front, then google.com to the front, then
            // emailLink to the back. Example with methods [password, google.com] and all three
            // providers enabled: the loop gives [google.com, password], and adding emailLink gives
            // [emailLink, google.com, password]. The moves then give [password, emailLink,
            // google.com], then [google.com, password, emailLink], and emailLink stays last.
            reorderItem(orderedProviders, "password", true)
            reorderItem(orderedProviders, "google.com", true)
            reorderItem(orderedProviders, "emailLink", false)
            resultTask = Tasks.forResult(orderedProviders)
        }
        return resultTask
    }

    /**
     * Only the content description changes, and only when an action bar exists.
     */
    override fun setActionBarDescription(contentDescRes: Int) {
        val appCompatDelegate = delegate as AppCompatDelegateImpl
        appCompatDelegate.initWindowDecorActionBar()
        val actionBar = appCompatDelegate.windowActionBar
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(contentDescRes)
        }
    }

    /**
     * The ad error is passed on as its toString() text.
     */
    override fun onInitializationFailed(error: AdError) {
        (delegate as InitializationCompleteCallback).onInitializationFailed(error.toString())
    }

    /**
     * Reads one byte, and any non-zero value is true. End of stream makes readByte throw
     * EOFException.
     */
    @Throws(IOException::class)
    fun readBoolean(): Boolean {
        return (delegate as DataInputStream).readByte() != 0.toByte()
    }

    /**
     * readUTF reads a 2-byte length followed by that many bytes of modified UTF-8.
     */
    @Throws(IOException::class)
    fun readString(): String {
        val value = (delegate as DataInputStream).readUTF()
        return value
    }

    /**
     * Handles integer elements by id. Ids 20529 and 20530 are only validated, requiring 0 and 1;
     * the other format checks throw on unsupported values. Track fields need assertInTrackEntry
     * and go to the currentTrack created by startMasterElement. Block, cluster, cue and seek
     * values go to extractor fields, and unlisted ids are ignored.
     */
    @Throws(ParserException::class)
    fun integerElement(id: Int, value: Long) {
        val extractor = delegate as MatroskaExtractor
        if (id != 20529) {
            if (id != 20530) {
                when (id) {
                    131 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.type = value.toInt()
                    }
                    136 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.flagDefault = value == 1L
                    }
                    // Durations and timecodes pass through scaleTimecodeToUs, while timecodeScale
                    // itself (id 2807729) is stored raw.
                    155 -> extractor.blockDurationUs = extractor.scaleTimecodeToUs(value)
                    159 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.channelCount = value.toInt()
                    }
                    176 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.width = value.toInt()
                    }
                    179 -> {
                        extractor.assertInCues(id)
                        extractor.cueTimesUs.add(extractor.scaleTimecodeToUs(value))
                    }
                    186 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.height = value.toInt()
                    }
                    215 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.number = value.toInt()
                    }
                    231 -> extractor.clusterTimecodeUs = extractor.scaleTimecodeToUs(value)
                    238 -> extractor.blockAdditionalId = value.toInt()
                    // Only the first cluster position after startMasterElement clears the flag (id
                    // 187) is added to cueClusterPositions. Later positions for the same cue point
                    // are dropped.
                    241 -> if (!extractor.seenClusterPositionForCurrentCuePoint) {
                        extractor.assertInCues(id)
                        extractor.cueClusterPositions.add(value)
                        extractor.seenClusterPositionForCurrentCuePoint = true
                    }
                    251 -> extractor.blockHasReferenceBlock = true
                    16871 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.blockAddIdType = value.toInt()
                    }
                    16980 -> if (value != 3L) {
                        throw ParserException.createForMalformedContainer(null, "ContentCompAlgo " + value + " not supported")
                    }
                    17029 -> if (value < 1L || value > 2L) {
                        throw ParserException.createForMalformedContainer(null, "DocTypeReadVersion " + value + " not supported")
                    }
                    17143 -> if (value != 1L) {
                        throw ParserException.createForMalformedContainer(null, "EBMLReadVersion " + value + " not supported")
                    }
                    18401 -> if (value != 5L) {
                        throw ParserException.createForMalformedContainer(null, "ContentEncAlgo " + value + " not supported")
                    }
                    18408 -> if (value != 1L) {
                        throw ParserException.createForMalformedContainer(null, "AESSettingsCipherMode " + value + " not supported")
                    }
                    // Seek positions are stored as absolute offsets: a relative 1200 with
                    // segmentContentPosition 40 gives 1240.
                    21420 -> extractor.seekEntryPosition = value + extractor.segmentContentPosition
                    21432 -> {
                        val stereoMode = value.toInt()
                        extractor.assertInTrackEntry(id)
                        // The values are remapped: 0 stays 0, 1 becomes 2, 3 becomes 1 and 15
                        // becomes 3. Any other value leaves the -1 default.
                        when (stereoMode) {
                            0 -> extractor.currentTrack.stereoMode = 0
                            1 -> extractor.currentTrack.stereoMode = 2
                            3 -> extractor.currentTrack.stereoMode = 1
                            15 -> extractor.currentTrack.stereoMode = 3
                        }
                    }
                    21680 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.displayWidth = value.toInt()
                    }
                    21682 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.displayUnit = value.toInt()
                    }
                    21690 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.displayHeight = value.toInt()
                    }
                    21930 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.flagForced = value == 1L
                    }
                    // Setting bits per channel also marks the track as having color info.
                    21938 -> {
                        extractor.assertInTrackEntry(id)
                        val track = extractor.currentTrack
                        track.hasColorInfo = true
                        track.bitsPerChannel = value.toInt()
                    }
                    21998 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.maxBlockAdditionId = value.toInt()
                    }
                    22186 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.codecDelayNs = value
                    }
                    22203 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.seekPreRollNs = value
                    }
                    25188 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.audioBitDepth = value.toInt()
                    }
                    30114 -> extractor.blockGroupDiscardPaddingNs = value
                    30321 -> {
                        extractor.assertInTrackEntry(id)
                        // Only 0 to 3 are copied; any other value keeps projectionType at -1.
                        when (value.toInt()) {
                            0 -> extractor.currentTrack.projectionType = 0
                            1 -> extractor.currentTrack.projectionType = 1
                            2 -> extractor.currentTrack.projectionType = 2
                            3 -> extractor.currentTrack.projectionType = 3
                        }
                    }
                    2352003 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.defaultSampleDurationNs = value.toInt()
                    }
                    2807729 -> extractor.timecodeScale = value
                    21945 -> {
                        extractor.assertInTrackEntry(id)
                        // Values 1 and 2 swap to 2 and 1; any other value leaves colorRange at -1.
                        when (value.toInt()) {
                            1 -> extractor.currentTrack.colorRange = 2
                            2 -> extractor.currentTrack.colorRange = 1
                        }
                    }
                    21946 -> {
                        extractor.assertInTrackEntry(id)
                        // Unknown ISO codes come back as -1 and leave the earlier colorTransfer in
                        // place; the color primaries case below works the same way.
                        val colorTransfer = ColorInfo.isoTransferCharacteristicsToColorTransfer(value.toInt())
                        if (colorTransfer != -1) {
                            extractor.currentTrack.colorTransfer = colorTransfer
                        }
                    }
                    21947 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.hasColorInfo = true
                        val colorSpace = ColorInfo.isoColorPrimariesToColorSpace(value.toInt())
                        if (colorSpace != -1) {
                            extractor.currentTrack.colorSpace = colorSpace
                        }
                    }
                    21948 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.maxContentLuminance = value.toInt()
                    }
                    21949 -> {
                        extractor.assertInTrackEntry(id)
                        extractor.currentTrack.maxFrameAverageLuminance = value.toInt()
                    }
                    else -> {
                    }
                }
            } else if (value != 1L) {
                throw ParserException.createForMalformedContainer(null, "ContentEncodingScope " + value + " not supported")
            }
        } else if (value != 0L) {
            throw ParserException.createForMalformedContainer(null, "ContentEncodingOrder " + value + " not supported")
        }
    }

    /**
     * reorderItem does nothing when the item is absent. remove takes out only the first match, so
     * with duplicates only one copy moves. For example, [a, b, c] with b moved to the front gives
     * [b, a, c], and to the back gives [a, c, b].
     */
    companion object {
        // Moves an existing entry to the front or the back of the list.
        @JvmStatic
        fun reorderItem(list: ArrayList<String>, item: String, toFront: Boolean) {
            if (list.remove(item)) {
                if (toFront) {
                    list.add(0, item)
                } else {
                    list.add(item)
                }
            }
        }
    }
}
