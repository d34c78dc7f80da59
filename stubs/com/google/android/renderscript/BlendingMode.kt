// Stand-in for the RenderScript Intrinsics Replacement Toolkit (com.google.android.renderscript),
// which no registry serves: the blending mode that the app's blend filter names.
package com.google.android.renderscript

enum class BlendingMode { MULTIPLY }
