/*
 * Builds a multipart/form-data POST by writing straight into the connection's output stream. The
 * constructor opens the stream, each addFormField or addFilePart call appends one part, and finish
 * writes the closing boundary and reads the reply. Calls must come in that order, and finish may
 * run only once, because it closes the writer and the stream beneath it. Text goes through the
 * PrintWriter while file bytes go through the raw stream, so each side is flushed before the other
 * writes.
 */
package com.obtevan.reval.ws.helper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a multipart/form-data POST with text fields and files, and reads the reply lines.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary is "----RevalBoundary" followed by the current time in milliseconds.
        boundary = "----RevalBoundary" + System.currentTimeMillis();
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so no request property can be set after this line.
        outputStream = connection.getOutputStream();
        // autoFlush only affects println, so the append chains below flush themselves.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        // Each field is a boundary line, its headers, a blank line and then the value; a null
        // value is sent as an empty string.
        writer.append("--").append(boundary).append(LINE_FEED)
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED)
                .append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED)
                .append(LINE_FEED).append(value == null ? "" : value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("--").append(boundary).append(LINE_FEED)
                .append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED)
                .append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE_FEED)
                .append("Content-Transfer-Encoding: binary").append(LINE_FEED)
                .append(LINE_FEED);
        // The headers must reach the stream before the raw file bytes, or the two would be written
        // out of order.
        writer.flush();
        try (InputStream input = new FileInputStream(uploadFile)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies the file in 8 KB chunks; a missing file throws FileNotFoundException after
            // the part headers have already been sent.
            while ((read = input.read(buffer)) != -1)
                outputStream.write(buffer, 0, read);
        }
        outputStream.flush();
        // The line break after the data ends this part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the request and returns the reply's lines; a status other than 200 throws.
     */
    public List<String> finish() throws IOException {
        // The closing boundary has two trailing dashes to mark the end of the body.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        // Closing the writer also closes the output stream, so nothing can be added after this.
        writer.close();
        // getResponseCode completes the request and waits for the status.
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("Server returned status " + status);
        }
        List<String> response = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset))) {
            String line;
            // readLine drops the reply's line breaks, so the lines must be joined again to rebuild
            // the body.
            while ((line = reader.readLine()) != null)
                response.add(line);
        } finally {
            connection.disconnect();
        }
        return response;
    }
}
