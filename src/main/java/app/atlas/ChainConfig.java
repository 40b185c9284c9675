/*
 * Carries the inputs of the RUB to USDT to VND chain from AppPrefs, which saves each field under
 * its own key, to ChainCalculator.compute.
 */
package app.atlas;

/**
 * Immutable settings of the RUB -> USDT -> VND chain; every field is final and set only here.
 */
public final class ChainConfig {

    public final double batchRub;
    public final double cbrUsdRub;
    public final double tCryptoMarkupPct;
    /**
     * Replaces the CBR-plus-markup rate only when it is above 0.
     */
    public final double manualTCryptoRub;
    public final double withdrawFeeUsdt;
    public final double bybitPayVndPerUsdt;
    public final double bybitPayCashbackPct;
    public final double bybitP2pVndPerUsdt;
    /**
     * 2 pays out through P2P and any other value through Pay; it is saved as a name, so it reads
     * back as 1 or 2.
     */
    public final int payoutMode;

    public ChainConfig(double batchRub, double cbrUsdRub, double tCryptoMarkupPct, double manualTCryptoRub,
                       double withdrawFeeUsdt, double bybitPayVndPerUsdt, double bybitPayCashbackPct,
                       double bybitP2pVndPerUsdt, int payoutMode) {
        this.batchRub = batchRub;
        this.cbrUsdRub = cbrUsdRub;
        this.tCryptoMarkupPct = tCryptoMarkupPct;
        this.manualTCryptoRub = manualTCryptoRub;
        this.withdrawFeeUsdt = withdrawFeeUsdt;
        this.bybitPayVndPerUsdt = bybitPayVndPerUsdt;
        this.bybitPayCashbackPct = bybitPayCashbackPct;
        this.bybitP2pVndPerUsdt = bybitP2pVndPerUsdt;
        this.payoutMode = payoutMode;
    }
}
