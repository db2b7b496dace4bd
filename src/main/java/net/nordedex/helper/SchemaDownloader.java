/*
 * Downloads a schema over HTTP into the app's private storage and returns whether the caller
 * should still treat the schema as needing an update. The GET is conditional on the ETag kept in
 * AuthenticationStore. On a 200 the body is copied to the file, unzipped if the server reports
 * gzip, then reread to confirm it holds a closing schema line. Only after that check is the new
 * ETag saved. getLanguage picks a schema language code through a chain of fallbacks.
 */
package net.nordedex.helper;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.quatalor.SchemaParseException;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.R;
import com.quatalor.core.utilities.ConnectionUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import net.nordedex.DLog;
import net.nordedex.preferences.AuthenticationStore;

public class SchemaDownloader {

    public static boolean performDownload(Context ctx, AuthenticationStore preferences, String url, String file) {
        // Uses a default of 60000 ms, one minute, for both the connect and the read timeout.
        return performDownload(ctx, preferences, url, file, 60000);
    }

    public static boolean performDownload(Context ctx, AuthenticationStore preferences, String url, String file, int timeoutInMilliSeconds) {

        // false when offline, on 304 or when a complete schema was downloaded; true otherwise
        boolean xsdModified = false;
        HttpURLConnection connection = null;

        try {
            // When there is no connection, no request is made and the method returns false.
            if (ConnectionUtil.isConnected(ctx)) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeoutInMilliSeconds);
                connection.setReadTimeout(timeoutInMilliSeconds);
                connection.setRequestMethod("GET");
                // Redirects are not followed, so a 3xx response goes to the non-304 branch and the
                // method returns true.
                connection.setInstanceFollowRedirects(false);
                // Because gzip is requested by hand, the body is unzipped below only when the
                // response header says gzip.
                connection.setRequestProperty("Accept-Encoding", "gzip");

                // Sending the stored ETag lets the server answer 304 when the schema is unchanged.
                if (preferences.xsdETag() != null) {
                    connection.addRequestProperty("If-None-Match", preferences.xsdETag());
                }

                connection.setUseCaches(false);

                // Disable keep-alive on old platform versions
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    System.setProperty("http.keepAlive", "false");
                }

                // Reading the response code sends the request.
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream ipStream = connection.getInputStream();

                    // see if file was gzipped
                    String contentEncoding = connection.getHeaderField("Content-Encoding");
                    if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding)) {
                        ipStream = new GZIPInputStream(ipStream);
                    }

                    InputStream inputStream = new BufferedInputStream(ipStream);

                    // delete file if exists
                    ctx.deleteFile(file);
                    OutputStream outputStream = ctx.openFileOutput(file, Context.MODE_PRIVATE);

                    // Copies in 1024-byte chunks until read returns -1 at end of stream.
                    byte[] data = new byte[1024];
                    int read;
                    while ((read = inputStream.read(data)) != -1) {
                        outputStream.write(data, 0, read);
                    }

                    outputStream.flush();
                    outputStream.close();

                    inputStream.close();

                    // check that the downloaded file ends with the closing schema tag
                    boolean xmlEnd = false;
                    // The file is checked line by line, and only a line that trims to the closing
                    // tag counts, in any letter case. For example, "  </xs:schema>  " passes, but
                    // "</xs:element></xs:schema>" on one line does not.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(ctx.openFileInput(file)));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        String tempStr = line.trim();
                        if (tempStr.equalsIgnoreCase("</xs:schema>")) {
                            xmlEnd = true;
                            break;
                        }
                    }

                    reader.close();

                    // Only a complete schema keeps its ETag, so an incomplete one is asked for again.
                    if (!xmlEnd) {
                        xsdModified = true;
                    } else {
                        preferences.setXsdETag(connection.getHeaderField("ETag"));
                    }

                } else if (responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    xsdModified = true;
                } else {
                    // not modified since the stored ETag
                    xsdModified = false;
                }
            }
        }  catch (MalformedURLException e) {
            ErrorReportHandler.reportException(e);
            DLog.d(ctx, e.toString());
            xsdModified = true;
        }  catch (IOException e) {
            ErrorReportHandler.reportException(e);
            DLog.d(ctx, e.toString());
            xsdModified = true;
        } catch (SchemaParseException e) {
            ErrorReportHandler.reportException(e);
            DLog.e(ctx, "Couldn't parse schema", e);
            xsdModified = true;
        } finally {
            // Disconnects on every path, including after an exception.
            if (null != connection) {
                connection.disconnect();
            }
        }

        return xsdModified;
    }

    /**
     * Returns the schema_language resource string if there is one. Otherwise it returns "in" when
     * the default locale's country is IN, and "en" in every remaining case.
     */
    public static String getLanguage(Context ctx) {
        // Current language
        String schemaLang = null;
        Resources res = ctx.getResources();

        if (res != null) {
            schemaLang = res.getString(R.string.schema_language);
        }

        if (schemaLang == null && Locale.getDefault() != null && Locale.getDefault().getCountry().equalsIgnoreCase("IN")) {
            schemaLang = "in";  //use Indian schema
        }

        if (schemaLang == null) {
            schemaLang = "en";
        }

        return schemaLang;
    }
}
