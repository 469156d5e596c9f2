/*
 * Wraps one fragment as a function that returns that same instance on every call.
 */
package app.ui.fragment

import androidx.fragment.app.Fragment

class FragmentProvider(private val providerFragment : Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return providerFragment
    }
}
