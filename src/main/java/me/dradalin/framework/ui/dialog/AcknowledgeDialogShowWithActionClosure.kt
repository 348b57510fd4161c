package me.dradalin.framework.ui.dialog

internal object AcknowledgeDialogShowWithActionClosure : () -> Unit {

    override fun invoke() {
        // noop
    }
}
