// Stand-in for the Bukkit server API, which no registry here serves.
package org.bukkit;

public enum Rotation {
    NONE, CLOCKWISE_45, CLOCKWISE, CLOCKWISE_135, FLIPPED, FLIPPED_45, COUNTER_CLOCKWISE, COUNTER_CLOCKWISE_45
}
