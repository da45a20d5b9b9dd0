// Stand-in for com.tiamosu.fly (not served by any registry here): the DialogFragment base class, a
// plain androidx DialogFragment.
package com.tiamosu.fly.base.dialog

import androidx.fragment.app.DialogFragment

open class BaseFlyDialogFragment : DialogFragment()
