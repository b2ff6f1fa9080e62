@file:JvmName("PlayAppWidgetProviderKt")

package com.calrono.td4w.services

/**
 * Extra key for widget commands; JvmName fixes the Java facade class name.
 */
const val EXTRA_COMMAND_WIDGET = "command_play_widget"
