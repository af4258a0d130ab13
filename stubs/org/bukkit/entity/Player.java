// Stand-in for Bukkit's Player, which is not served here: the project only passes it on.
package org.bukkit.entity;

public interface Player {
}
