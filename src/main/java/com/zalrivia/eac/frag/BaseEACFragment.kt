package com.zalrivia.eac.frag

import com.zalrivia.eac.act.ContainerActivity

/**
 * Base of the app's own screens that are shown in [ContainerActivity].
 */
abstract class BaseEACFragment : BaseFragment() {

    /**
     * Throws if the fragment is detached or hosted by another activity.
     */
    val containerActivity get() = activity as ContainerActivity
}
