/*
 * Single callback a cleanup worker calls once it has finished its work.
 */
package net.caldetra.mea.services;

interface CleanUpNotifier {

    void cleaned();

}
