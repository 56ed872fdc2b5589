package com.mahfa.dnswitch;

/**
 * Stand-in for the DayNightSwitch library's listener (com.mahfa.dnswitch, no registry serves it):
 * told the new state each time the switch is toggled.
 */
public interface DayNightSwitchListener {
    void onSwitch(boolean isNight);
}
