/*
 * Supplies a single shared callback that does nothing when invoked.
 */
package me.dradalin.framework.ui.dialog

/**
 * As an object, every use refers to this one instance.
 */
internal object NoOpAction : () -> Unit {

    override fun invoke() {
        // noop
    }
}
