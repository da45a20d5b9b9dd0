/*
 * Shared zero-argument function that does nothing, usable as a default callback value.
 */
package com.tornebex.common.ext

internal object NoOpAction : () -> Unit {

    override fun invoke() {

    }
}
