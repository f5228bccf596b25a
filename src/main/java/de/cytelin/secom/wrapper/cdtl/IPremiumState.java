/*
 * Contract for querying premium status and updating its validity date and server-time offset.
 */
package de.cytelin.secom.wrapper.cdtl;

public interface IPremiumState {
    boolean isPremium();

    void updatePremiumValidUntilDate(long validityDate);

    void updateServerTimeOffset(long timeOffset);
}
