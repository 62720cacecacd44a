/*
 * Declares two private argument keys, visible only inside this source file.
 */
@file:JvmName("MenuFragmentKt")

package es.torsator.pidetaxi.screens.menu

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
