import com.evvinia.pay.PayUtils;
import com.evvinia.pay.callback.MapCallback;
import com.evvinia.pay.exception.IllegalValueException;
import com.evvinia.pay.executor.BaseExecutor;
import com.evvinia.pay.http.callback.HttpCallback;
import com.evvinia.pay.http.protocol.HttpConnectProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The caller's part, from the command line: an HttpConnectProtocol over HttpURLConnection, the
 * channel settings and one command. See the README for how to run it.
 */
public class PayExample implements HttpConnectProtocol {

    private static final String USAGE = "usage: <gateway URL> <sysid> <storeid> <operator> <key> command\n"
            + "  pay <reqno> <amt> <authcode> <version>\n"
            + "  query <reqno> <tradeno> <oldtrans>\n"
            + "  void <tradeno> <reason>\n"
            + "  refund <oldtradeno> <refund_amount> <out_refund_no> <reason>";

    @Override
    public void post(String url, Map<String, String> params, HttpCallback callback) {
        send(url, form(params), "application/x-www-form-urlencoded; charset=UTF-8", callback);
    }

    @Override
    public void get(String url, Map<String, String> params, HttpCallback callback) {
        send(url + "?" + form(params), null, null, callback);
    }

    @Override
    public void postString(String url, String param, HttpCallback callback) {
        send(url, param, "text/plain; charset=UTF-8", callback);
    }

    private static String form(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), UTF_8))
                    .append('=').append(URLEncoder.encode(entry.getValue(), UTF_8));
        }
        return sb.toString();
    }

    /** A GET when body is null, else a POST of body; the reply body goes to success. */
    private static void send(String url, String body, String contentType, HttpCallback callback) {
        String reply;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(UTF_8));
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                reply = new String(in.readAllBytes(), UTF_8);
            }
        } catch (IOException e) {
            callback.fail(e);
            return;
        }
        callback.success(reply);
    }

    public static void main(String[] args) {
        if (args.length < 6) {
            System.out.println(USAGE);
            return;
        }
        String url = args[0];
        PayUtils.setHttpProtocol(new PayExample());
        PayUtils.mc().init(args[1], args[2], args[3], args[4]);
        if (!PayUtils.mc().avaliable()) {
            System.out.println("The settings are incomplete: sysid, storeid and key are required");
            return;
        }

        BaseExecutor<MapCallback> executor;
        try {
            switch (args[5]) {
                case "pay":
                    executor = PayUtils.mc().pay().setUrl(url + "/pay").setReqNo(args[6]).setAmt(args[7])
                            .setAuthCode(args[8]).setVersion(args[9]).build();
                    break;
                case "query":
                    executor = PayUtils.mc().query().setUrl(url + "/query").setReqNo(args[6])
                            .setTradeNo(args[7]).setOldTrans(Integer.parseInt(args[8])).build();
                    break;
                case "void":
                    executor = PayUtils.mc().cancel().setUrl(url + "/void").setTradeNo(args[6])
                            .setReason(args[7]).build();
                    break;
                case "refund":
                    executor = PayUtils.mc().refund().setUrl(url + "/refund").setOldTradeNo(args[6])
                            .setRefundAmount(args[7]).setOutRefundNo(args[8]).setRefundReason(args[9]).build();
                    break;
                default:
                    System.out.println(USAGE);
                    return;
            }
        } catch (IllegalValueException e) {
            System.out.println(e.getMessage());
            return;
        }

        executor.executor(new MapCallback() {
            @Override
            public void success(int transType, Map<String, String> result) {
                System.out.println("success " + transType + " " + result);
            }

            @Override
            public void onFail(String message) {
                System.out.println("onFail " + message);
            }

            @Override
            public void unknown(int transType, String message) {
                System.out.println("unknown " + transType + " " + message);
            }
        });
    }
}
