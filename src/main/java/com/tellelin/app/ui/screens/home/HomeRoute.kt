package com.tellelin.app.ui.screens.home

/**
 * The fixed set of screens the home area switches between.
 */
internal enum class HomeRoute { Home, Add, Edit, Power, Settings, Onboarding }
