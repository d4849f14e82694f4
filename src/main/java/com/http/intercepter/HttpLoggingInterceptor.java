/*
 * Logs each HTTP exchange according to a Level that starts at BODY and is read once per call. The
 * log covers the request line, Content-Length, a redacted UserToken header, plain-text request and
 * response bodies, and the status with elapsed time. Lines are gathered in a per-thread
 * StringBuilder through logA. A LOG_CLEAR call empties it at the start of each intercept, LOG_SAVE
 * appends and flushes only once the limit is reached, and LOG_PRINT appends and flushes at once.
 * Each flush hands the gathered text to a Logger as one message; the default Logger writes under
 * the ubia_net_log tag only while the app's net-log flag is on.
 */
package com.http.intercepter;

import cn.sylato.UbiaApplication;

import com.blankj.utilcode.util.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;

/**
 * okhttp  log
 */

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {
        /** No logs. */
        NONE,
        /** Logs request and response lines. */
        BASIC,
        /** Also logs the request Content-Length, the UserToken header and the end markers. */
        HEADERS,
        /** Also logs plain-text request and response bodies. */
        BODY
    }


    private static final String TAG = "ubia_net_log";

    /**
     * Modes for logA; any other value sends the given string straight to the logger without
     * touching the cache.
     */
    private final int LOG_CLEAR = 0;
    private final int LOG_SAVE = 1;
    private final int LOG_PRINT = 2;
    /**
     * Compared against StringBuilder.length(), which counts chars rather than bytes, so the limit
     * is 10240 characters.
     */
    private final long CACHE_LIMIT = 1024L*10;//日志存储最大空间 10KB
    /**
     * One buffer per thread, so requests running at the same time do not share lines.
     */
    private static final ThreadLocal<StringBuilder> LOG_CACHE = new ThreadLocal<StringBuilder>() {
        @Override protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    public interface Logger {
        void log(String message);

       //tag:ubia_net_log

        Logger DEFAULT = message -> {
            if (UbiaApplication.SHOW_NET_LOG) {
                LogUtils.iTag("ubia_net_log", message);

            }
        };

    }

    /**
     * SimpleDateFormat is not thread-safe, so formatting is done inside a block synchronized on
     * this shared instance.
     */
    private static final DateFormat YMDHMNS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public HttpLoggingInterceptor() {
        this(Logger.DEFAULT);
    }

    public HttpLoggingInterceptor(Logger logger) {
        this.logger = logger;
    }

    private final Logger logger;

    /**
     * Copied into a local at the start of intercept so one request uses a single level throughout.
     */
    private volatile Level level = Level.BODY;

    /**
     * Any Content-Encoding other than identity, such as gzip, counts as encoded, and the body is
     * not printed.
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override public Response intercept(Chain chain) throws IOException {
        // Discards text left from an earlier request on this thread.
        logA(LOG_CLEAR, null);
        Level level = this.level;

        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        boolean logBody = level == Level.BODY;
        boolean logHeaders = logBody || level == Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        String time;
        synchronized (YMDHMNS_DATE_FORMAT) {
            time = YMDHMNS_DATE_FORMAT.format(new Date().getTime());
        }
        logA(LOG_SAVE,  "(" + time + ")");
        Connection connection = chain.connection();
        String requestStartMessage = "--> " + request.method() + ' ' + request.url()
                + (connection != null ? " " + connection.protocol() : "");
        // Only when headers are not logged does the body size appear on the start line.
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logA(LOG_SAVE,requestStartMessage);

        if (logHeaders) {
            if (hasRequestBody) {
                // -1 means the length is unknown, so the line is skipped.
                if (requestBody.contentLength() != -1) {
                    logA(LOG_SAVE, "Content-Length: " + requestBody.contentLength());
                }
            }
            Headers headers = request.headers();
            // Only the first UserToken header is logged, with its value hidden
            for (int i = 0, count = headers.size(); i < count; i++) {
                if (!headers.name(i).contains("UserToken")) {
                    continue;
                }
                String name = headers.name(i);

                logA(LOG_SAVE, "Headers.name: " + name + ", Header.value: <redacted>");
                break;
            }

            // Each request branch ends with LOG_PRINT, so the whole request part is flushed as one
            // message before the call proceeds.
            if (!logBody || !hasRequestBody) {
                logA(LOG_PRINT,"--> END " + request.method());
            } else if (bodyEncoded(request.headers())) {
                logA(LOG_PRINT,"--> END " + request.method() + " (encoded body omitted)");
            } else {
                Buffer buffer = new Buffer();
                // The body is written into a local buffer only to read it for the log; the request
                // is later sent with its own body.
                requestBody.writeTo(buffer);

                Charset charset = UTF8;
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // The charset comes from the media type, with UTF-8 as the fallback when the
                    // type names none.
                    charset = contentType.charset(UTF8);
                }

                if (isPlaintext(buffer)) {
                    logA(LOG_SAVE, buffer.clone().readString(charset));
                    logA(LOG_PRINT, "--> END " + request.method()
                            + " (" + requestBody.contentLength() + "-byte body)");
                } else {
                    logA(LOG_PRINT, "--> END " + request.method() + " (binary "
                            + requestBody.contentLength() + "-byte body omitted)");
                }
            }
        }

        long startNs = System.nanoTime();

        Response response;
        try {
             // On failure the message is flushed with whatever is still cached, then the exception
             // is rethrown.
             response = chain.proceed(request);
        }catch (Exception e){
            logA(LOG_PRINT, "<-- HTTP log FAILED: " + e);
           throw  e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);






        ResponseBody responseBody = response.body();
        // May be -1 when the length is unknown; it is reused below to skip bodies declared as
        // empty.
        long contentLength = responseBody.contentLength();
        // Saved rather than printed, so the status line is flushed together with the response body
        // or end marker.
        logA(LOG_SAVE,"<-- "
                + "response code:" + response.code()
                + (response.message().isEmpty() ? "" : ' ' + response.message())
                + ' '
                + " (" + tookMs + "ms"
                + ')'
                + " "
                + request.url().encodedPath());
        if (logHeaders) {

            // hasBody is false for HEAD requests and for codes such as 204 and 304, which fall to
            // the "END HTTP" marker.
            if (logBody && HttpHeaders.hasBody(response)) {
                if (bodyEncoded(response.headers())) {
                    logA(LOG_PRINT,"<-- END (encoded body omitted)");
                } else {
                    BufferedSource source = responseBody.source();
                    // Loads the whole body into the source's own buffer. The later reads use a
                    // clone, so the caller still receives every byte.
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    Buffer buffer = source.buffer();

                    Charset charset = UTF8;
                    MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(UTF8);
                    }

                    // A binary body is flushed with only its size, and the method returns early.
                    if (!isPlaintext(buffer)) {
                        logA(LOG_PRINT,  "<-- END (binary " + buffer.size() + "-byte body omitted)");
                       return response;
                    }

                    // A body declared as zero bytes is not printed, but one of unknown length (-1)
                    // is.
                    if (contentLength != 0) {
                        logA(LOG_SAVE,buffer.clone().readString(charset));
                    }
                    logA(LOG_PRINT, "<-- END (" + buffer.size() + "-byte body)");
                }
            } else {
                logA(LOG_PRINT, "<-- END HTTP");
            }
        }

        return response;
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    public static  boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * Takes the current thread's cache and applies the mode.
     */
    public void logA(int type, String charSequence) {
        StringBuilder logCache = LOG_CACHE.get();
        // The fallback builder is not stored in the ThreadLocal, so anything appended to it is
        // lost unless that same call flushes it.
        if(logCache == null){
            logCache = new StringBuilder();
        }
        try {
        switch (type){
            case LOG_CLEAR:
                logCache.setLength(0);
                if(charSequence != null){
                    logCache.append(charSequence).append("\n");
                }
                break;
            case LOG_SAVE:
                if(charSequence != null){
                    logCache.append(charSequence).append("\n");
                }
                // Flushes as soon as the cache reaches the limit. A single 12000-character body
                // line therefore goes out on its own save, before the end marker.
                if(logCache.length() >= CACHE_LIMIT){
                    logger.log(logCache.toString());
                    logCache.setLength(0);
                }
                break;
            case LOG_PRINT:
                if(charSequence != null){
                    logCache.append(charSequence).append("\n");
                }
                logger.log(logCache.toString());
                logCache.setLength(0);
                break;
            default:
                logger.log(charSequence);
                break;
        }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
