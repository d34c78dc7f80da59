/*
 * Exposes one BackStackPressedManager to whatever holds this provider.
 */
package com.example.backstackpressedmanager.api

interface BackStackPressedManagerProvider {
    val backStackPressedManager: BackStackPressedManager
}
