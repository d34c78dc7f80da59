/*
 * A dialog with a title and one editable text field. Callers build it with newInstance, which
 * stores a request code and an id in the arguments, and may call setTitle and setMessage before it
 * is shown. Then onCreate reads the id, onCreateView inflates the layout, onViewCreated wires the
 * two buttons and onActivityCreated fills the title and field. The positive button sets RESULT_OK
 * and hands setData a bundle with "id" and "text"; the negative button only dismisses.
 */
package mobi.cylerix.photoweather.presentation.ui.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import mobi.cylerix.photoweather.R

class InputDialogFragment : AbstractDialogFragment() {

    /**
     * Copied from the "id" argument in onCreate and echoed back in the result bundle; 0 when no
     * arguments are set.
     */
    private var _id: Int = 0

    /**
     * Held only in memory, so both are null after the fragment is recreated; onActivityCreated
     * then relies on the saved-state values.
     */
    private var mTitle: CharSequence? = null
    private var mMessage: CharSequence? = null

    private val positiveButtonClickListener = object : View.OnClickListener {

        override fun onClick(view: View) {

            // A result is built only when the layout has the edit field; otherwise the dialog
            // closes without setting resultCode or data.
            if (requireView().findViewById<View?>(R.id.edit_text) != null) {

                resultCode = DialogFragmentCallback.RESULT_OK

                val data = Bundle()

                data.putInt("id", _id)

                val editText = requireView().findViewById<EditText?>(R.id.edit_text)

                // The result text is the field's current contents, e.g. "Kitchen", stored under
                // "text" next to the id.
                data.putString("text", editText!!.text.toString())

                setData(data)
            }

            // Dismisses whether or not a result was set.
            dismiss()
        }
    }

    private val negativeButtonClickListener = object : View.OnClickListener {

        override fun onClick(view: View) {

            dismiss()
        }
    }

    fun setMessage(message: CharSequence) {

        mMessage = message
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // Saved state wins over mTitle because, after a rotation, mTitle is null while the bundle
        // holds the title that was shown.
        if (savedInstanceState != null && savedInstanceState.containsKey("title")) {

            val text = savedInstanceState.getString("title")

            if (requireView().findViewById<View?>(R.id.title) != null) {

                val textView = requireView().findViewById<TextView?>(R.id.title)

                textView!!.text = text
            }
        } else {

            if (requireView().findViewById<View?>(R.id.title) != null) {

                val textView = requireView().findViewById<TextView?>(R.id.title)

                textView!!.text = mTitle
            }
        }

        // "message" holds what the user had typed when state was saved, so typed text survives
        // recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("message")) {

            val text = savedInstanceState.getString("message")

            if (requireView().findViewById<View?>(R.id.edit_text) != null) {

                requireView().findViewById<EditText?>(R.id.edit_text)!!.setText(text)
            }
        } else {

            if (requireView().findViewById<View?>(R.id.edit_text) != null) {

                requireView().findViewById<EditText?>(R.id.edit_text)!!.setText(mMessage)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val args = arguments

        if (args != null) {

            _id = args.getInt("id", 0)
        }

        // Style is set in onCreate, before the dialog is built from it.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.dialog__input, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {

        super.onSaveInstanceState(outState)

        // Saves the displayed title and field text, not mTitle or mMessage, which
        // onActivityCreated reads back first.
        outState.putString("title", requireView().findViewById<TextView>(R.id.title).text.toString())

        outState.putString("message", requireView().findViewById<EditText>(R.id.edit_text).text.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.positive_button).setOnClickListener(positiveButtonClickListener)
        view.findViewById<View>(R.id.negative_button).setOnClickListener(negativeButtonClickListener)
    }

    fun setTitle(title: String) {

        mTitle = title
    }

    companion object {

        /**
         * requestCode and id go into the arguments bundle so they survive recreation; onCreate
         * reads "id" back.
         */
        fun newInstance(requestCode: Int, id: Int): InputDialogFragment {

            val fragment = InputDialogFragment()

            val args = Bundle()

            args.putInt(KEY_REQUEST_CODE, requestCode)
            args.putInt("id", id)

            fragment.arguments = args

            return fragment
        }
    }
}
