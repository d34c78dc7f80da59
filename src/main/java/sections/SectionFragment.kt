package sections

import androidx.fragment.app.Fragment

/** A fragment that MainFragment shows as its social page. */
abstract class SectionFragment : Fragment()
