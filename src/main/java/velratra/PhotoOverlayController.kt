/*
 * Ties a ViewPager of weather skin pages to the touch helpers that move, rotate and scale each
 * page's template. The adapter calls bindTransformTarget for each created page, which points the
 * transform helper at that page's templateContainer and shadowView. applyState configures the
 * helpers from a mode's extras. saveState and restoreState keep the transform in a bundle under
 * "transform_instance_state", with the template's centre stored as a fraction of its parent.
 * loadSkinSet refills the adapter from a skin set. release detaches everything, after which
 * viewPager is null and the calls that go through it do nothing.
 */
package velratra

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import mobi.cylerix.photoweather.viewpager.AndroidResource
import app.binding.OverlayMode
import app.binding.ViewContext
import app.binding.WeatherPresenter
import app.camera.recording.DispatchHolder
import app.location.LocationTracker
import app.photo.filters.AppSettings
import app.photo.filters.Session
import app.photo.filters.WeatherIconRepository
import app.premium.BillingManager
import app.shared.TemperatureFormatter
import analytics.api.Marker
import mobi.cylerix.commonjava.math.Vector2
import mobi.cylerix.commonjava.math.Vector3
import host.ViewPagerHost
import skins.SkinCatalogRepository
import skins.SkinsRepository
import gesture2.DragTouchListener
import gesture2.GestureOptions
import gesture2.PagingTouchTracker
import gesture2.GestureListener2
import overlay.OverlayItemHolder
import android.view.MotionEvent
import lists.indexOfMatchInArray
import lists.indexOfMatchInList
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.overlays.data.VariantAspectRatio
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import mobi.cylerix.photoweather.presentation.ui.customviews.other.DynamicLogo
import mobi.cylerix.photoweather.viewmodels.DataViewModel
import mobi.cylerix.photoweather.viewpager.api.MyViewPager
import pages.PageListener

/**
 * Bundles the [WeatherPresenter], [ViewPager], [DragTouchListener], [PagingTouchTracker] and [DynamicLogo]
 */
class PhotoOverlayController(
  val activity: FragmentActivity,
  private val billingRepository: BillingManager,
  var viewPager: MyViewPager?,
  var dynamicLogo: DynamicLogo?,
  settings: AppSettings,
  dataViewModel: DataViewModel,
  weatherIconRepository: WeatherIconRepository,
  session: Session,
  analyticsCenter: Marker,
  private val navigation: TemperatureFormatter,
  private val skinCatalogRepository: SkinCatalogRepository,
  private val skinsRepository: SkinsRepository,
  myLocationManager: LocationTracker
) {
  lateinit var skinSkinChooser: PageListener
  lateinit var viewPagerHost: ViewPagerHost
  /**
   * The billing flag is read once here and is not refreshed later; each page view the adapter
   * creates becomes the transform target.
   */
  val pagerAdapter: WeatherPresenter = run {
    val proActive = billingRepository.isBillingSupported()
    WeatherPresenter(
      activity, settings, dataViewModel, weatherIconRepository, session,
      analyticsCenter, myLocationManager, proActive
    ).apply {
      setViewCreatedListener { bindTransformTarget(it) }
    }
  }
  /**
   * Holds the transform vectors, the target, its parent and the shadow views that the methods
   * below read and write.
   */
  val transformHelper = DragTouchListener(activity).apply {
    itemHolders.add(OverlayItemHolder(this@PhotoOverlayController))
  }
  val dragHelper = GestureOptions(activity).apply {
    topListeners.add(object : GestureListener2() {
      // A touch down through the top listeners resets the transform of the page currently shown.
      override fun onTouchDown(e: MotionEvent) = restoreTransform(currentView)
    })
    rightListeners.add(this@PhotoOverlayController)
  }
  val touchHelper = PagingTouchTracker(activity)
  /**
   * Supplies currentPage, pendingPage and scrollState to the getters and the touch listener.
   */
  val pageChangeListener = BaseDialogFragment(this)
  var pagingEnabled = true
    /**
     * Changed only through setPagingEnabled, which also updates the pager.
     */
    private set
  var state = OverlayMode.NONE
  /** Told each mode that applyState sets; the camera screen shows or hides its layers by it. */
  val modeListeners = ArrayList<(OverlayMode) -> Unit>()
  /** Told the skin id and page of each page the pager settles on (the camera screen logs it and keeps the skin). */
  var itemListener: ((String?, ViewContext?, Boolean) -> Unit)? = null
  private var pageIndex: Int = 0
  /** Told each time the pages are reloaded (the editor redraws their premium locks). */
  private val listeners = ArrayList<() -> Unit>()
  /** Told after the pager's pages changed (the editor's page dots). */
  var onLayoutChanged: (() -> Unit)? = null
  /** The editor's overlay colours, applied again to a page that updateOverlay rebinds. */
  var colorManager: editor.PageListener? = null

  /**
   * Listeners added here run at the end of every loadSkinSet call.
   */
  fun addListener(listener: () -> Unit) {
    listeners.add(listener)
  }

  init {
    // One DispatchHolder is shared by the paging tracker and the touch listener, so both see the
    // same primary direction.
    val touchProcessor = DispatchHolder(this)
    with(touchHelper) { listener = touchProcessor }
    // With a null viewPager nothing is wired and isAttached is not set here.
    viewPager?.apply {
      setOnTouchListener(OverlayTouchListener(this@PhotoOverlayController, touchProcessor))
      setAdapter(pagerAdapter)
      // Set after setAdapter so that loadSkinSet only notifies an adapter that the pager owns.
      pagerAdapter.isAttached = true
      addOnPageChangeListener(pageChangeListener)
    }
  }

  /**
   * Indexed by pendingPage but bounded by resIds.size; for example, with 3 resources and
   * pendingPage 3 the result is null.
   */
  val currentSkin: ViewContext?
    get() = with(pagerAdapter) {
      if (resIds.size > pageChangeListener.pendingPage) items[pageChangeListener.pendingPage] else null
    }

  val currentView: View?
    get() = with(pagerAdapter) {
      if (resIds.size > pageChangeListener.currentPage) positionViews[pageChangeListener.currentPage] else null
    }

  /**
   * When extras are null, the transform flags and vectors stay as they were, but the drag helper
   * still gets the null extras. Every flag key that is missing from non-null extras reads as
   * false.
   */
  fun applyState(value: OverlayMode) {
    val bundle = value.extras
    with(transformHelper) {
      if (bundle != null) {
        moveDetectorEnabled = bundle.getBoolean("move_gesture_detector_enabled", false)
        rotateDetectorEnabled = bundle.getBoolean("rotate_gesture_detector_enabled", false)
        pinchEnabled = bundle.getBoolean("scale_gesture_detector_enabled", false)
      }
      if (bundle != null) {
        hardwareLayerEnabled = bundle.getBoolean("hardware_acceleration_enabled", false)
      }
      if (bundle != null) {
        moveXEnabled = bundle.getBoolean("move_x_enabled", false)
        moveYEnabled = bundle.getBoolean("move_y_enabled", false)
        rotateXEnabled = bundle.getBoolean("rotate_x_enabled", false)
        rotateYEnabled = bundle.getBoolean("rotate_y_enabled", false)
        rotateZEnabled = bundle.getBoolean("rotate_z_enabled", false)
        scaleXEnabled = bundle.getBoolean("scale_x_enabled", false)
        scaleYEnabled = bundle.getBoolean("scale_Y_enabled", false)
        // A missing "inner_factor" key leaves marginFactor null.
        marginFactor = bundle.getSerializable("inner_factor") as Vector2?
        constrainY = bundle.getBoolean("horizontal_snap_enabled", false)
        constrainX = bundle.getBoolean("vertical_snap_enabled", false)
        // Only the z rotation is synced from the target here, not x or y.
        target?.also {
          translation.x = it.x
          translation.y = it.y
          rotation.z = it.rotation
          scale.x = it.scaleX
          scale.y = it.scaleY
        }
      }
    }
    with(dragHelper) { restoreState(value.extras) }
    state = value
    // Listeners run after state is set, so they see the new mode.
    modeListeners.forEach { it(value) }
  }

  fun saveState(bundle: Bundle) {
    // An existing transform bundle is reused, so keys not rewritten below keep their earlier
    // values.
    val transformBundle = bundle.getBundle("transform_instance_state") ?: Bundle()
    with(transformHelper) {
      target?.also {
        val rect = hitRect.apply { it.getHitRect(this) }
        // Example: a hit rect with left 100 and width 200 gives centreX 200; in a parent 800 wide
        // this is stored as 0.25.
        val centerX = rect.left + rect.width() * 0.5f
        val centerY = rect.top + rect.height() * 0.5f
        // Without a target or parent, factorPosition is not written, but rotation and scale still
        // are.
        parent?.apply {
          transformBundle.putSerializable(
            "factorPosition", Vector2(centerX / width, centerY / height)
          )
        }
      }
      transformBundle.putSerializable("rotation", rotation)
      transformBundle.putSerializable("scale", scale)
    }
    bundle.putBundle("transform_instance_state", transformBundle)
  }

  /**
   * A null view resets whatever the target is; a non-null view resets it only if that view's
   * templateContainer is the current target.
   */
  fun restoreTransform(view: View?) {
    with(transformHelper) {
      // Only the page whose template is the current transform target gets reset
      if (view != null) {
        val current = target
        if (current == null || !current.equals(view.findViewById<View>(R.id.templateContainer))) {
          return
        }
      }
      target?.also {
        it.translationX = 0f
        it.translationY = 0f
        it.rotationX = 0f
        it.rotationY = 0f
        it.rotation = 0f
        it.scaleX = 1f
        it.scaleY = 1f
        for (i in views.indices) {
          // Shadow views copy the target's absolute x and y, not its translation, so they sit
          // exactly over the reset template.
          views[i].also { shadow ->
            shadow.x = it.x
            shadow.y = it.y
            shadow.rotationX = it.rotationX
            shadow.rotationY = it.rotationY
            shadow.rotation = it.rotation
            shadow.scaleX = it.scaleX
            shadow.scaleY = it.scaleY
          }
        }
        // The helper's vectors are synced last, so the next drag starts from the reset pose.
        translation.x = it.x
        translation.y = it.y
        rotation.x = it.rotationX
        rotation.y = it.rotationY
        rotation.z = it.rotation
        scale.x = it.scaleX
        scale.y = it.scaleY
      }
    }
  }

  fun setShapeSchema(viewHolder: View?, shapeSchema: ShapeView.Schema?) {
    viewHolder?.also {
      val shapeView = it.findViewById<View>(R.id.shapeView)
      // Views without a ShapeView under shapeView are left untouched.
      if (shapeView != null && shapeView is ShapeView) {
        shapeView.setSchema(shapeSchema)
        shapeView.invalidateShape()
      }
    }
  }

  /**
   * Looks the set up by id in the catalog for the active subscriptions and builds one ViewContext
   * per skin id, each with the variant for aspectRatio. It then resolves each variant's layout by
   * resource name into resIds. A skin id unknown to skinsRepository throws NoSuchElementException.
   * A null set id clears only resIds and keeps items. Both paths end by telling onLayoutChanged
   * and the listeners.
   */
  fun loadSkinSet(skinSetId: String?, aspectRatio: String) {
    with(pagerAdapter) {
      if (skinSetId != null) {
        val skinItems = ArrayList<ViewContext>()
        skinItems.clear()
        billingRepository.isBillingSupported()
        val indexedCatalog = skinCatalogRepository.toSkinCatalog(
          billingRepository.getActiveSubscriptions()
        ).withIndex().toList()
        skinItems.addAll(
          indexedCatalog[indexedCatalog.indexOfMatchInList({ it.value.id }, skinSetId)].value.skinIds.map {
            val details = skinsRepository.getSkin(it) ?: throw NoSuchElementException(it)
            ViewContext(details, details.findVariant(aspectRatio))
          }
        )
        items = skinItems
        val variants = ArrayList<VariantAspectRatio>()
        billingRepository.isBillingSupported()
        val variantCatalog = skinCatalogRepository.toSkinCatalog(
          billingRepository.getActiveSubscriptions()
        ).withIndex().toList()
        variantCatalog[variantCatalog.indexOfMatchInList({ it.value.id }, skinSetId)].value.skinIds.map {
          val details = skinsRepository.getSkin(it) ?: throw NoSuchElementException(it)
          variants.add(details.findVariant(aspectRatio))
        }
        // The adapter is notified once while resIds is empty, and again after it is refilled.
        resIds.clear()
        if (isAttached) {
          notifyDataSetChanged()
        }
        val layoutIds = ArrayList<Int>()
        for (ratio in variants) {
          // getIdentifier returns 0 when no layout has that name, and that 0 is still added as a
          // resource.
          layoutIds.add(activity.resources.getIdentifier(ratio.resourceName, "layout", activity.packageName))
        }
        for (layoutId in layoutIds) {
          val resource = AndroidResource(resources, layoutId)
          resIds.add(resource)
        }
        if (isAttached) {
          notifyDataSetChanged()
        }
      } else {
        resIds.clear()
        if (isAttached) {
          notifyDataSetChanged()
        }
      }
    }
    onLayoutChanged?.invoke()
    listeners.forEach { it() }
  }

  /**
   * Puts the page's template back where [saveState] left it: its centre as a fraction of the parent,
   * its rotation and scale. A bundle without a saved transform changes nothing.
   */
  fun restoreState(bundle: Bundle) {
    val transformBundle = bundle.getBundle("transform_instance_state") ?: return
    with(transformHelper) {
      (transformBundle.getSerializable("rotation") as? Vector3)?.let { rotation = it }
      (transformBundle.getSerializable("scale") as? Vector2)?.let { scale = it }
      target?.also {
        (transformBundle.getSerializable("factorPosition") as? Vector2)?.let { factor ->
          parent?.apply {
            // Inverse of saveState: factor 0.25 in a parent 800 wide with a template 200 wide
            // gives x = 200 − 100 = 100.
            it.x = factor.x * width - it.width * 0.5f
            it.y = factor.y * height - it.height * 0.5f
          }
        }
        // Applies the helper's rotation and scale even when the bundle held none, so the template
        // matches the helper.
        it.rotationX = rotation.x
        it.rotationY = rotation.y
        it.rotation = rotation.z
        it.scaleX = scale.x
        it.scaleY = scale.y
        translation.x = it.x
        translation.y = it.y
      }
    }
  }

  /** Fills [view], one of the pager's pages, again from the current weather and settings, with the editor's colours. */
  fun updateOverlay(view: View?) {
    if (view == null) return
    // Views the adapter has no position for are ignored.
    val position = pagerAdapter.viewPositions[view] ?: return
    pagerAdapter.bindItem(position, view)
    // Colours are reapplied only once the colour manager is initialized.
    colorManager?.let { if (it.isInitialized) it.applyColor(it.currentColor, view) }
  }

  /** Turns the page's template to [rotation] (x and y tilt, z in the plane), as the perspective tool sets it. */
  fun setTransformerRotation(rotation: Vector3) {
    with(transformHelper) {
      this.rotation = Vector3(rotation)
      // Only the view's rotations change; translation and scale stay as they are.
      target?.also {
        it.rotationX = rotation.x
        it.rotationY = rotation.y
        it.rotation = rotation.z
      }
    }
  }

  fun selectItem(skinSetId: String?, skinId: String?) {
    billingRepository.isBillingSupported()
    val skinSets = skinCatalogRepository.toSkinCatalog(
      billingRepository.getActiveSubscriptions()
    )
    // Finds the set by id, then the skin's index within that set, and moves the pager to it.
    val setPosition = skinSets.indexOfMatchInArray({ it.id }, skinSetId)
    viewPager?.setCurrentItem(skinSets[setPosition].skinIds.indexOfMatchInArray({ it }, skinId))
  }

  /**
   * Clearing isAttached stops loadSkinSet from notifying a detached adapter; nulling viewPager
   * turns later pager calls into no-ops.
   */
  fun release() {
    dynamicLogo = null
    viewPager?.apply {
      setAdapter(null)
      pagerAdapter.isAttached = false
      removeOnPageChangeListener(pageChangeListener)
      setOnTouchListener(null)
    }
    viewPager = null
  }

  fun setPagingEnabled(enabled: Boolean) {
    // The touch listener reads this flag on every event to choose its branch.
    pagingEnabled = enabled
    viewPager?.setPagingEnabled(enabled)
  }

  /**
   * Called for each page view the adapter creates; the helper's translation, rotation and scale
   * are seeded from the template's current properties.
   */
  fun bindTransformTarget(viewHolder: View?) {
    val target = viewHolder?.findViewById<View>(R.id.templateContainer)
    with(transformHelper) {
      if (target != null) {
        this.target = target
        // The parent is what saveState and restoreState use to turn the centre into a fraction and
        // back.
        parent = target.parent as ViewGroup?
      } else {
        this.target = null
        parent = null
      }
      target?.also {
        translation.run {
          x = it.x
          y = it.y
        }
        rotation.run {
          x = it.rotationX
          y = it.rotationY
          z = it.rotation
        }
        scale.run {
          x = it.scaleX
          y = it.scaleY
        }
      }
      // Cleared first so that a previous page's shadow no longer follows the transform; a page
      // without shadowView leaves the list empty.
      views.clear()
      viewHolder?.findViewById<View>(R.id.shadowView)?.also {
        views.add(it)
      }
    }
  }
}
