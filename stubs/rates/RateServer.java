/*
 * Stand-in for the three rate sources that CurrencySyncWorker fetches, which no machine here reaches:
 * the CBR daily JSON (/daily_json.js), the open exchange-rate API (/v6/latest/USD) and Bybit's P2P ads
 * list (POST /fiat/otc/item/online). It answers in each source's JSON shape, as far as the app reads it,
 * with the rates it is started with; a source started without a rate answers 503. Point the app at it
 * with the system property phuquoc.rates.base=http://127.0.0.1:PORT.
 *
 *   java -cp target/classes rates.RateServer PORT CBR_RUB_PER_USD OPEN_VND_PER_USD OPEN_RUB_PER_USD P2P_PRICE[,P2P_PRICE...]
 *
 * A "-" in place of a rate makes that source fail.
 */
package rates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RateServer {

    private final HttpServer server;

    /** A null rate (or no P2P prices) makes that source answer 503. */
    public RateServer(int port, Double cbrRubPerUsd, Double openVndPerUsd, Double openRubPerUsd, double[] p2pPrices)
            throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/daily_json.js", ex -> answer(ex, cbrRubPerUsd == null ? null : String.format(Locale.US,
                "{\"Valute\":{\"USD\":{\"CharCode\":\"USD\",\"Nominal\":1,\"Value\":%s}}}", cbrRubPerUsd)));
        server.createContext("/v6/latest/USD", ex -> answer(ex, openVndPerUsd == null || openRubPerUsd == null ? null
                : String.format(Locale.US, "{\"result\":\"success\",\"base_code\":\"USD\",\"rates\":{\"USD\":1,\"RUB\":%s,\"VND\":%s}}",
                openRubPerUsd, openVndPerUsd)));
        server.createContext("/fiat/otc/item/online", ex -> answer(ex, p2pPrices == null || p2pPrices.length == 0 ? null
                : p2pList(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p2pPrices)));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The ads for the posted request: only USDT for VND has ads, at most "size" of them. */
    static String p2pList(String request, double[] prices) {
        String side = field(request, "side");
        boolean ours = "USDT".equals(field(request, "tokenId")) && "VND".equals(field(request, "currencyId"));
        int size = ours ? Math.min(prices.length, Integer.parseInt(field(request, "size"))) : 0;
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < size; i++) {
            items.append(i == 0 ? "" : ",").append(String.format(Locale.US,
                    "{\"price\":\"%s\",\"tokenId\":\"USDT\",\"currencyId\":\"VND\",\"side\":\"%s\"}", prices[i], side));
        }
        return "{\"ret_code\":0,\"ret_msg\":\"SUCCESS\",\"result\":{\"count\":" + size + ",\"items\":[" + items + "]}}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : "";
    }

    private static void answer(HttpExchange ex, String body) throws IOException {
        byte[] bytes = (body == null ? "{\"error\":\"unavailable\"}" : body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(body == null ? 503 : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Double rate(String arg) {
        return "-".equals(arg) ? null : Double.valueOf(arg);
    }

    public static void main(String[] args) throws IOException {
        double[] p2p = "-".equals(args[4]) ? null
                : java.util.Arrays.stream(args[4].split(",")).mapToDouble(Double::parseDouble).toArray();
        RateServer server = new RateServer(Integer.parseInt(args[0]), rate(args[1]), rate(args[2]), rate(args[3]), p2p);
        System.out.println("Rate sources on http://127.0.0.1:" + server.port());
    }
}
