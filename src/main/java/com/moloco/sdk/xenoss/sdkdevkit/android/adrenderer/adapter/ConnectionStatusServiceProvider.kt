/*
 * Supplies a ConnectionStatusServiceImpl through a singleton usable as a no-argument function.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.adapter

import com.moloco.sdk.internal.scheduling.a_2
import com.moloco.sdk.xenoss.sdkdevkit.android.core.b

internal object ConnectionStatusServiceProvider : () -> ConnectionStatusServiceImpl {
    override fun invoke(): ConnectionStatusServiceImpl {
        // Nothing is cached, so every invoke builds a separate instance from freshly obtained
        // arguments.
        return ConnectionStatusServiceImpl(
            b.a(),
            a_2.a.b(),
        )
    }
}
