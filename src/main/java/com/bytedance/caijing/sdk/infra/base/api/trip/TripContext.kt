package com.bytedance.caijing.sdk.infra.base.api.trip

/** What the host passes to open the trip page: the page schema and the trip process id. */
class TripContext(val schema: String, val processId: String)
