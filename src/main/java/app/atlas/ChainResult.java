/*
 * Carries what ChainCalculator.compute derives: the RUB per USDT rate used, the VND per USDT paid
 * out with cashback, the USDT left after the fee, and the VND each RUB yields by either payout.
 */
package app.atlas;

/**
 * Immutable results of ChainCalculator.compute; every field is final and set only here.
 */
public final class ChainResult {

    public final double effectiveTCryptoRub;
    public final double effectivePayVnd;
    public final double usdtReceived;
    public final double payVndPerRub;
    public final double p2pVndPerRub;

    public ChainResult(double effectiveTCryptoRub, double effectivePayVnd, double usdtReceived,
                       double payVndPerRub, double p2pVndPerRub) {
        this.effectiveTCryptoRub = effectiveTCryptoRub;
        this.effectivePayVnd = effectivePayVnd;
        this.usdtReceived = usdtReceived;
        this.payVndPerRub = payVndPerRub;
        this.p2pVndPerRub = p2pVndPerRub;
    }
}
