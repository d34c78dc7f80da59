package app.camera.ui

/** What BaseHiltFragmentD casts the fragment component to before it injects CameraFragment5. */
interface DialogFragmentA

/** What BaseHiltFragmentG casts the fragment component to before it injects CameraFragment3. */
interface FragmentC
