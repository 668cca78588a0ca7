/*
 * Sends one HTTP request and maps the reply body to a class the caller supplies, using a shared
 * Jackson mapper. execute opens a connection to the URL given at construction and sets both
 * timeouts. It then routes to performGetReQuest or performPostCall by request type. Both helpers
 * return the raw body text, read from the error stream for status 400 and above, and execute
 * parses that text with getMapper. The mapper is created once and shared by all instances.
 */
package com.obtevan.reval.ws.helper;

import android.content.Context;

import com.obtevan.reval.ws.WebConstants;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WebserviceConnector {

    private static final String LOG_TAG = "WebserviceConnector";
    private String url;
    private String TAG = WebserviceConnector.class.getSimpleName();
    private static final Lock lock = new ReentrantLock();
    /**
     * Built on the first getMapper call and reused by every instance.
     */
    private static ObjectMapper mapper = null;

    public WebserviceConnector(String url, Context context) {
        this.url = url;


    }

    /**
     * Besides omitting null map values and accepting control characters, this mapper ignores JSON
     * properties the target class lacks, so extra server fields do not fail parsing. The configure
     * and disable calls below set the same feature.
     */
    public static synchronized ObjectMapper getMapper() {
        if (mapper != null) {
            return mapper;
        }
        try {
            lock.lock();
            if (mapper == null) {
                mapper = new ObjectMapper();
                mapper.configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false);
                mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS,
                        true);
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            }
            lock.unlock();
        } catch (Exception e) {

        }
        return mapper;

    }

    /**
     * Sets only the method and connects. No body is written, so any parameters must already be in
     * the URL.
     */
    private String performGetReQuest(HttpURLConnection conn) throws IOException {


        conn.setRequestMethod("GET");
        conn.connect();
        InputStream stream;
        // Status 400 and above is read from the error stream, so the server's error body is still
        // returned and parsed. An error without a body fails as an IOException with its status.
        boolean isError = conn.getResponseCode() >= 400;
        if (isError) {
            stream = conn.getErrorStream();
            if (stream == null) throw new IOException("HTTP " + conn.getResponseCode());
        } else {
            stream = conn.getInputStream();
        }
        // GET bodies are decoded as UTF-8 and each line keeps a trailing newline. The POST
        // path uses the platform default charset and joins lines without separators.
        BufferedReader rd = new BufferedReader(new InputStreamReader(stream, "UTF-8"),
                8);
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = rd.readLine()) != null) {
            result.append(line);
            result.append("\n");
        }
        stream.close();
        return result.toString();
    }

    private String performPostCall(HttpURLConnection connection,
                                   String jsonString) throws IOException {

        HttpURLConnection urlConnection = connection;


        StringBuilder sb = new StringBuilder();
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");

        // The length is counted from getBytes() in the platform default charset, which is the same
        // byte array written below, so the header matches the body. The Accept-Charset header does
        // not change this encoding.
        urlConnection.setRequestProperty("Content-Length", "" +
                Integer.toString(jsonString.getBytes().length));
        urlConnection.setRequestProperty("User-Agent", "Android");

        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);
        OutputStream os = urlConnection.getOutputStream();
        // Opening and writing the output stream sends the request. getResponseCode below then
        // waits for the server's reply.
        os.write(jsonString.getBytes());

        //clean up
        os.close();

        //calling response code will make the call blocking till api reply

        int responseCode = urlConnection.getResponseCode();
        InputStream stream;
        boolean isError = responseCode >= 400;
        if (isError) {
            stream = urlConnection.getErrorStream();
            if (stream == null) throw new IOException("HTTP " + responseCode);
        } else {
            stream = urlConnection.getInputStream();
        }
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream));

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the underlying response stream.
        reader.close();
        return sb.toString();

    }

    /**
     * requestType is METHOD_GET or METHOD_POST. Any other value returns null without sending anything.
     * Both timeouts are 50000 ms, i.e. 50 s.
     */
    public <Request, Response> Response execute(Class<Response> responseClass, Request obj, int requestType) throws IOException {
        // Opens a new connection on each call, so one instance can run execute repeatedly against
        // the same URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(this.url)
                .openConnection();
        String responseString;
        conn.setReadTimeout(50000 /* milliseconds */);
        conn.setConnectTimeout(50000 /* milliseconds */);
        switch (requestType) {
            case WebConstants.METHOD_GET:
                responseString = performGetReQuest(conn);
                break;
            case WebConstants.METHOD_POST:
                ObjectWriter writer = getMapper().writer();
                // A null obj posts an empty body with Content-Length 0. Otherwise the object is
                // serialized with the shared mapper's writer.
                String jsonInString = obj != null ? writer.writeValueAsString(obj) : "";
                responseString = performPostCall(conn, jsonInString);
                break;
            default:
                return null;
        }


        // Error bodies are parsed too, so a 404 carrying a JSON body is mapped into responseClass
        // like a success. Malformed JSON reaches the caller as a Jackson exception, which is an
        // IOException.
        return getMapper().readValue(responseString, responseClass);
    }


}
