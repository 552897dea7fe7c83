package com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs

/**
 * The shop container a tab lives in; a tab calls updateMenu whenever it switches lists, so the
 * container can show the sort items that fit the list now shown.
 */
interface ContainerInterface {
    /**
     * Call after the new list is in place, since the menu reads it.
     */
    fun updateMenu()
}
