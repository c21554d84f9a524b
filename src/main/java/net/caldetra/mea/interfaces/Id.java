package net.caldetra.mea.interfaces;

/**
 * Unified accessor to an object's id.
 */
public interface Id {
    /**
     * Returns a primitive long, so every implementation must supply some value.
     */
    long getId();
}
