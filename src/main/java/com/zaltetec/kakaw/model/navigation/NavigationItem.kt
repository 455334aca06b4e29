package com.zaltetec.kakaw.model.navigation

/**
 * One entry of the side menu: its title, an extra text shown beside it (may be empty) and its icon.
 */
data class NavigationItem(var title: String, var addition: String, var icon: Int)
