/*
 * Sends one form POST and hands back the answer text. Callers add params and files with addParam
 * and addFile, which keep the order added, and may set the data type, then call execute once on a
 * worker thread. cancel() can come from another thread; the volatile connection and canceled
 * fields let it stop a request already under way.
 */
package cn.quavobex.alib.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * IHttp over HttpURLConnection: a POST of the added params (and files) as multipart/form-data, or
 * as application/x-www-form-urlencoded for TYPE2_URLENCODED (which carries no files).
 * execute() blocks and returns the body of a 2xx answer, or null on any failure or after cancel().
 */
public class AHttp implements IHttp {
    private static final String CRLF = "\r\n";

    private final String url;
    private IHttp.DataType dataType = IHttp.DataType.TYPE1_FORM;
    private final List<String[]> params = new ArrayList<>();
    private final List<String[]> files = new ArrayList<>();
    private volatile HttpURLConnection connection;
    /**
     * Checked before sending and after reading, so a canceled request returns null.
     */
    private volatile boolean canceled;

    public AHttp(String url) {
        this.url = url;
    }

    @Override
    public void setDataType(IHttp.DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public void addParam(String name, String params) {
        this.params.add(new String[]{name, params});
    }

    @Override
    public void addFile(String name, String file) {
        files.add(new String[]{name, file});
    }

    @Override
    public void cancel() {
        canceled = true;
        HttpURLConnection c = connection;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public String execute() {
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(url).openConnection();
            // Published before the canceled check: a cancel() before this point is caught by the
            // check, and one after it finds the connection to disconnect.
            connection = c;
            if (canceled) {
                return null;
            }
            // In milliseconds: 15 s to connect, 30 s for each read.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            if (dataType == IHttp.DataType.TYPE2_URLENCODED) {
                c.setRequestProperty("Content-Type", dataType.getContext() + "; charset=UTF-8");
                StringBuilder sb = new StringBuilder();
                for (String[] p : params) {
                    if (sb.length() > 0) sb.append('&');
                    // Form encoding in UTF-8, e.g. name "a b" and value "x&y" give "a+b=x%26y".
                    sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(sb.toString().getBytes("UTF-8"));
                }
            } else {
                // A random boundary ("----alib" and 32 hex digits) is unlikely to appear inside a
                // value, since values are written without escaping.
                String boundary = "----alib" + UUID.randomUUID().toString().replace("-", "");
                c.setRequestProperty("Content-Type", dataType.getContext() + "; boundary=" + boundary);
                try (OutputStream out = c.getOutputStream()) {
                    for (String[] p : params) {
                        write(out, "--" + boundary + CRLF
                                + "Content-Disposition: form-data; name=\"" + p[0] + "\"" + CRLF + CRLF
                                + p[1] + CRLF);
                    }
                    // File parts follow all plain params; filename is the last path segment, and a
                    // missing file throws FileNotFoundException, ending in null.
                    for (String[] f : files) {
                        File file = new File(f[1]);
                        write(out, "--" + boundary + CRLF
                                + "Content-Disposition: form-data; name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"" + CRLF
                                + "Content-Type: application/octet-stream" + CRLF + CRLF);
                        try (InputStream in = new FileInputStream(file)) {
                            copy(in, out);
                        }
                        write(out, CRLF);
                    }
                    write(out, "--" + boundary + "--" + CRLF);
                }
            }
            // A non-2xx status, e.g. 404 or 500, returns null without reading the body.
            int code = c.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                copy(in, body);
            }
            // A cancel() during the read either breaks the stream, landing in the catch, or is
            // caught here.
            return canceled ? null : body.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    /**
     * Reads in 8 KB chunks until end of stream; closing is left to the callers'
     * try-with-resources.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
