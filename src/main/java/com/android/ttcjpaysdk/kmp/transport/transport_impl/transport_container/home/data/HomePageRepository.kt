package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_container.home.data

/** The home page's data holder; the view-model queries through TransportNetworkManager itself. */
class HomePageRepository
