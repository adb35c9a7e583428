/*
 * Declares a holder class that has no members and cannot be instantiated, since its only
 * constructor is private.
 */
package com.jallerel.pathrope.registry;

public final class ModAttachments {
    private ModAttachments() {
    }
}
