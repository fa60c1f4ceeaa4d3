/*
 * Keeps the enabled plugin in a static field; calling getInstance before onEnable throws.
 */
package org.regionEdit

import org.bukkit.plugin.java.JavaPlugin

class RegionEdit : JavaPlugin() {

    override fun onEnable() {
        instance = this
    }

    companion object {
        private lateinit var instance: RegionEdit

        @JvmStatic
        fun getInstance(): RegionEdit = instance
    }
}
