/*
 * A fixed set of route names for navigating the home screen area.
 */
package com.tellelin.app.ui.screens.home

enum class HomeRoute { Home, Add, Edit, Power, Settings, Onboarding }
