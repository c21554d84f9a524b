/*
 * Enumerates three profile action states, including a no-action value.
 */
package net.caldetra.mea.view.fragments;

enum ProfileActions{
    none,
    pw_expiration,
    token_registration
}
