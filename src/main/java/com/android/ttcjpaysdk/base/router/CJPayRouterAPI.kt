/*
 * One shared router hands out a fresh Postcard per route. The Postcard collects extras in its own
 * Bundle, and on navigation either instantiates a Fragment with them or starts an Activity with
 * them. Which path is taken depends only on whether the target class is a Fragment, not on which
 * build method made the Postcard.
 */
package com.android.ttcjpaysdk.base.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * Opens the SDK's pages by class: [build] an Activity route or [buildF] a Fragment route, add the
 * extras, then [Postcard.navigation].
 */
class CJPayRouterAPI private constructor() {

    fun build(activityClass: Class<out Activity>): Postcard = Postcard(activityClass)

    fun buildF(fragmentClass: Class<out Fragment>): Postcard = Postcard(fragmentClass)

    /**
     * target is any class, and navigation checks it at call time.
     */
    class Postcard internal constructor(private val target: Class<*>) {
        private val extras = Bundle()

        fun withString(key: String, value: String?): Postcard = apply { extras.putString(key, value) }

        fun withSerializable(key: String, value: Serializable?): Postcard = apply { extras.putSerializable(key, value) }

        fun withInt(key: String, value: Int): Postcard = apply { extras.putInt(key, value) }

        /** The page's enter animation; 0 opens it without one (all pages open alike here). */
        fun withAnimationType(type: Int): Postcard = this

        /**
         * An Activity route starts the activity with the extras (as a new task when [context] is
         * not an Activity) and returns null. A Fragment route returns a new fragment with the
         * extras as its arguments, for the caller to show.
         */
        fun navigation(context: Context?): Any? {
            if (Fragment::class.java.isAssignableFrom(target)) {
                // Needs an accessible no-argument constructor, and its exceptions reach the
                // caller; the fragment gets a copy of the extras, so later with calls do not
                // change its arguments.
                return (target.getDeclaredConstructor().newInstance() as Fragment).also { it.arguments = Bundle(extras) }
            }
            context ?: return null
            val intent = Intent(context, target).putExtras(extras)
            // Android requires a new task when an Activity is started from a context that is not
            // an Activity.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return null
        }
    }

    companion object {
        private val instance = CJPayRouterAPI()

        @JvmStatic
        fun getInstance(): CJPayRouterAPI = instance
    }
}
