/*
 * Builds a multipart/form-data body for a Volley request and hands the raw NetworkResponse to the
 * listener. getBody writes the text fields from getParams first, then the files from getFileParts.
 * Each part starts with a line of two hyphens plus the boundary, and the body ends with the
 * closing delimiter. getBodyContentType advertises the same boundary, so the header and the body
 * agree. Header text and field values are encoded with getParamsEncoding, while file bytes are
 * copied unchanged.
 */
package com.welravo.instavoice.async;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * <p>
 * Volley request that posts a multipart/form-data body: one text part for each entry of
 * {@link #getParams()} and one file part for each entry of {@link #getFileParts()}. The raw network
 * response is handed to the listener.
 * </p>
 * Subclasses supply the fields and the files.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed once per instance from the current time in milliseconds, so the header from
     * getBodyContentType and every delimiter written in getBody use the same string.
     */
    private final String boundary = "ivboundary" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to upload, keyed by the form field name. None by default.
     */
    protected Map<String, FilePart> getFileParts() {
        // A null map makes getBody write no file parts, just as a null getParams writes no text
        // parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(out, entry.getKey(), entry.getValue());
                }
            }
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, FilePart> entry : files.entrySet()) {
                    writeFile(out, entry.getKey(), entry.getValue());
                }
            }
            // The closing delimiter has two hyphens on each side of the boundary, for example
            // --ivboundary<millis>--, and tells the server that no part follows.
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response (status, headers and bytes) is passed on unparsed, with a cache entry
        // built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    private void writeText(ByteArrayOutputStream out, String name, String value) throws IOException {
        write(out, TWO_HYPHENS + boundary + LINE_END);
        write(out, "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END);
        write(out, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
        write(out, LINE_END);
        // Without this check, string concatenation would send a null value as the text null; here
        // it becomes an empty field.
        write(out, (value == null ? "" : value) + LINE_END);
    }

    private void writeFile(ByteArrayOutputStream out, String name, FilePart file) throws IOException {
        write(out, TWO_HYPHENS + boundary + LINE_END);
        write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.fileName + "\"" + LINE_END);
        // With no MIME type given, the part's Content-Type line is left out entirely.
        if (file.type != null) {
            write(out, "Content-Type: " + file.type + LINE_END);
        }
        write(out, LINE_END);
        // Null content still produces the part with its headers and an empty file body.
        if (file.content != null) {
            out.write(file.content);
        }
        write(out, LINE_END);
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        // Volley's getParamsEncoding is UTF-8 unless a subclass overrides it.
        out.write(text.getBytes(getParamsEncoding()));
    }

    /**
     * One file of the upload: its name, its bytes and its MIME type (may be null).
     */
    public static class FilePart {
        final String fileName;
        final byte[] content;
        final String type;

        public FilePart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
