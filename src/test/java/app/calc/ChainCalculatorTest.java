/*
 * Checks the chain's rate choice, its fee floor and its zero-batch guard with hand-worked numbers,
 * and runs both rate parsers on small JSON bodies.
 */
package app.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import app.atlas.ChainConfig;
import app.atlas.ChainResult;
import app.atlas.MapPoint;

public class ChainCalculatorTest {

    @Test
    public void chainUsesTheManualRateOrCbrPlusMarkupThenFeeAndCashback() {
        // The manual rate of 100 wins over CBR: 10000 / 100 - 2 = 98 USDT, and 27000 * 1.10 =
        // 29700 VND per USDT.
        ChainResult manual = ChainCalculator.compute(new ChainConfig(10000, 90, 10, 100, 2, 27000, 10, 26000, 1));
        assertEquals(100.0, manual.effectiveTCryptoRub, 1e-9);
        assertEquals(98.0, manual.usdtReceived, 1e-9);
        assertEquals(29700.0, manual.effectivePayVnd, 1e-9);
        assertEquals(98 * 29700 / 10000.0, manual.payVndPerRub, 1e-9);
        assertEquals(98 * 26000 / 10000.0, manual.p2pVndPerRub, 1e-9);
        // The manual rate is 0, so the rate is 90 * 1.10 = 99, and 9900 / 99 - 200 = -100, which
        // is floored to 0.
        ChainResult cbr = ChainCalculator.compute(new ChainConfig(9900, 90, 10, 0, 200, 27000, 0, 26000, 1));
        assertEquals(99.0, cbr.effectiveTCryptoRub, 1e-9);
        // A fee larger than the batch leaves nothing rather than a negative amount.
        assertEquals(0.0, cbr.usdtReceived, 0);
        // A zero batch gives 0 per RUB instead of dividing by zero.
        assertEquals(0.0, ChainCalculator.compute(new ChainConfig(0, 90, 0, 0, 0, 27000, 0, 26000, 1)).payVndPerRub, 0);
    }

    @Test
    public void ratesAreParsedFromTheSourcesShapesAndUnusableOnesRefused() throws Exception {
        // 27000 VND / 90 RUB = 300 VND per RUB.
        MapPoint open = ChainCalculator.parseOpenRates("{\"rates\":{\"USD\":1,\"RUB\":90,\"VND\":27000}}", 7L);
        assertEquals(300.0, open.lat, 1e-9);
        assertEquals(27000.0, open.lng, 0);
        assertEquals(7L, open.timestamp);
        assertThrows(Exception.class, () -> ChainCalculator.parseOpenRates("{\"rates\":{\"RUB\":0,\"VND\":27000}}", 7L));
        // "abc" is skipped and the scan stops at the first positive price, so 26000 is never
        // reached.
        assertEquals(26950.0, ChainCalculator.parseBybitVnd(
                "{\"result\":{\"items\":[{\"price\":\"abc\"},{\"price\":\"26950\"},{\"price\":\"26000\"}]}}"), 0);
        assertThrows(Exception.class, () -> ChainCalculator.parseBybitVnd("{\"result\":{\"items\":[]}}"));
    }
}
