// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit.block;

public enum BlockFace {
    NORTH, EAST, SOUTH, WEST, UP, DOWN
}
