package com.solrelix.util;

/**
 * Implemented by block entities that produce a mechanism sound; exposes whether the
 * machine is turned on and whether its structure is assembled.
 */
public interface IMechanismSoundSource {
    /**
     * Pure queries with no change notification, so callers must poll both flags.
     */
    boolean isActive();
    boolean isStructureComplete();
}
