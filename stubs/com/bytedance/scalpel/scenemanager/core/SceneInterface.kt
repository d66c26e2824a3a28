/*
 * Stands in for the host's scene-tracking library (Scalpel scene manager), which can't be had: the
 * interface pages implement to name themselves; nothing reads the names here.
 */
package com.bytedance.scalpel.scenemanager.core

interface SceneInterface {
    fun getSceneFullName(): String

    fun getSceneSimpleName(): String
}
