package com.android.ttcjpaysdk.base.service

/** Told by the face-check service how a face check goes. */
interface ICJPayFaceCheckCallback {
    /** Stages of a face check that callers mark as started or ended. */
    enum class FaceStageType { TICKET_GET }

    /** A stage reported while a verify flow runs, named by [status]. */
    class FaceStage(@JvmField val status: String)

    /** The face ticket has been fetched. */
    fun onGetTicket()

    /** Whether the caller expects the full-page face verify. */
    fun isInvokeVerifyFullPageExpected(): Boolean
}
