/*
 * Pager adapter that inflates a layout for each page and binds it from that page's PageData. When
 * a view is created, onBind builds the page's LayoutController by reflection and gives it the
 * arguments and the view. It then walks the view tree and pushes user-supplied place, temperature,
 * weather, text and emoji values into matching components. notifyInstantiatedItemList reruns that
 * binding for the pages already instantiated, so changed data reaches them without inflating
 * again.
 */
package mobi.cylerix.photoweather.viewpager

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import java.lang.reflect.InvocationTargetException

import mobi.cylerix.commonandroid.tools.ViewTools
import mobi.cylerix.commonandroid.util.TimingLoggerKt
import mobi.cylerix.photoweather.R
import mobi.cylerix.photoweather.data.ShapeViewSchemaFactory
import mobi.cylerix.photoweather.presentation.ui.controller.LayoutController
import mobi.cylerix.photoweather.presentation.ui.customviews.advanced.ShapeView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.Street
import mobi.cylerix.photoweather.presentation.ui.customviews.components.emoji.EmojiWeather
import mobi.cylerix.photoweather.presentation.ui.customviews.components.labels.UserTextView
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.City
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CurrentTemperature
import mobi.cylerix.photoweather.presentation.ui.customviews.components.single.CurrentWeatherIcon
import mobi.cylerix.photoweather.viewpager.api.BaseAdapter

class PhotoWeatherAdapter(
    context: Context
) : BaseAdapter<List<PageData>>(context) {
    /**
     * Lets a caller react after a page's view has been created and bound.
     */
    interface OnViewCreatedListener {
        fun onViewCreated(view: View, adapterPosition: Int)
    }

    companion object {
        private const val TAG = "PhotoWeatherAdapter"
    }
    private val logger = TimingLoggerKt()

    private var viewCreatedListener: OnViewCreatedListener? = null

    /**
     * Each component is first told whether its value comes from the user, and the value is set
     * only when present; a missing key marks the component as not user supplied and leaves its
     * content as it was. classList is gathered once from the whole page before the visit, so City
     * can check whether Street's class name appears anywhere on the same page.
     */
    private fun bind(view: View, data: Bundle) {
        val classList = ViewTools.getClassNameList(view)
        ViewTools.visitViewRecursively(view, object : ViewTools.ViewVisitor {
            override fun visitView(view: View) {
                // Both the id and the type must match. The background name falls back to "default"
                // when the bundle lacks it.
                if (view.id == R.id.background && view is ShapeView) {
                    val backgroundName = data.getString("background_name", "default")
                    (view as ShapeView).setSchema(ShapeViewSchemaFactory.create(backgroundName))
                    (view as ShapeView).update()
                }

                if (view is Street) {
                    val place = data.getString(UserData.KEY_PLACE)
                    view.setTextFromUser(place != null)
                    if (place != null) {
                        view.setText(place)
                    }
                }

                // City takes the place text only when the page's class list lacks Street's class
                // name; otherwise City is left untouched.
                if (view is City && !classList.contains(Street::class.java.name)) {
                    val place = data.getString(UserData.KEY_PLACE)
                    view.setTextFromUser(place != null)
                    if (place != null) {
                        view.setBaseText(place)
                    }
                }

                if (view is CurrentTemperature) {
                    // The temperature is read as a Serializable and cast to Int, so a stored value
                    // of any other type throws ClassCastException here.
                    val temperature = data.getSerializable(UserData.KEY_TEMPERATURE)
                    view.setValueFromUser(temperature != null)
                    if (temperature != null) {
                        view.setBaseValue(temperature as Int)
                    }
                }

                if (view is CurrentWeatherIcon) {
                    val weatherCondition = data.getString(UserData.KEY_WEATHER_CONDITION)
                    view.setValueFromUser(weatherCondition != null)
                    if (weatherCondition != null) {
                        view.setWeatherCondition(weatherCondition);
                    }
                }

                if (view is UserTextView) {
                    val userText = data.getString(UserData.KEY_CUSTOM_TEXT)
                    view.setTextFromUser(userText != null)
                    if (userText != null) {
                        view.setText(userText)
                    }
                }

                if (view is EmojiWeather) {
                    val emoji = data.getString(UserData.KEY_EMOJI)
                    view.setTextFromUser(emoji != null)
                    if (emoji != null) {
                        view.setText(emoji)
                    }
                }
            }
        })
    }

    // Returns null when the named controller class cannot be instantiated.
    private fun instantiateFrom(className: String?): LayoutController? {
        // Also returns null when className is null. The class needs a public no-argument
        // constructor and must be a LayoutController. Every listed failure, including an exception
        // thrown inside the constructor, is caught and yields null.
        var layoutController: LayoutController? = null
        try {
            className?.let {
                val clazz = Class.forName(className)
                val layoutControllerFromString = clazz.getConstructor().newInstance() as LayoutController
                layoutController = layoutControllerFromString
            }
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalAccessException) {
        } catch (e: InstantiationException) {
        } catch (e: InvocationTargetException) {
        } catch (e: ClassCastException) {
        }
        return layoutController
    }

    /**
     * Falls back to a plain LayoutController when no named class can be created. A new controller
     * is made on every call, including each rebind from notifyInstantiatedItemList.
     */
    private fun onBind(view: View, position: Int) {
        // position must index into data; an index out of range throws.
        val data = data[position]
        val layoutController = instantiateFrom(data.className) ?: LayoutController()
        layoutController.setArguments(data.arguments)
        layoutController.setView(view)
        bind(view, data.bundle)
    }

    fun getData(position: Int): PageData {
        return data[position]
    }

    /**
     * Rebinds each instantiated view at the position the base adapter reports for it. The
     * created-view listener is not called on this path.
     */
    fun notifyInstantiatedItemList() {
        val size = instantiatedItemList.size
        for (i in 0 until size) {
            val view = instantiatedItemList[i]
            val adapterPosition = getAdapterPosition(view)
            onBind(view, adapterPosition)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, position: Int): View {
        // Each inflated page is wrapped in a new FrameLayout, and the wrapper is what this method
        // returns.
        val root = FrameLayout(context)

        val name = TAG
        // The logger is reset with this tag and the entry name just before inflating and dumped
        // right after, so its log brackets this one inflation.
        logger.reset(name, "inflate(${getItem(position).entryName})")
        // The layout is inflated without attaching to container, and is then added to root below.
        val view = inflater
            .inflate(getItem(position).identifier, container, false)
        logger.dumpToLog()
        root.addView(view)
        return root
    }

    /**
     * Binding runs before the listener, so the listener receives the view with user values already
     * applied.
     */
    override fun onViewCreated(view: View, position: Int) {
        onBind(view, position)
        viewCreatedListener?.onViewCreated(view, position)
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnViewCreatedListener(viewCreatedListener: OnViewCreatedListener) {
        this.viewCreatedListener = viewCreatedListener
    }
}
