// Stand-in for Forge (the host program, which no registry serves): the base of all events.
package net.minecraftforge.eventbus.api;

public class Event {
}
