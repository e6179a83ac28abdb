// Stand-in for the Bukkit API (org.bukkit.event.EventHandler), not the real one: marks a listener
// method that the plugin manager calls with each event its one parameter takes.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
}
