/*
 * Downloads a URL to a file on a shared pool of four threads and reports the result through a
 * promise. download only queues a DownloadTask and returns at once. The task opens the HTTP
 * connection and rejects on any status other than 200 or on an I/O error. Otherwise it streams the
 * body into the target directory and resolves with the written File.
 */
package de.cyreno.android.libs.clientbackend.shiny.resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.jdeferred.Deferred;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class FileDownloader {
    private static final int MAXIMUM_PARALLEL_DOWNLOADS = 4;

    /**
     * Static, so every FileDownloader instance shares one limit of parallel downloads.
     */
    private static ExecutorService executorService = Executors.newFixedThreadPool(MAXIMUM_PARALLEL_DOWNLOADS);

    public static String urlToSafeFilename(URL url) {
        // Path and query become one name, with every character other than letters, digits, dot and
        // hyphen turned into an underscore. Example: "/img/logo.png?w=2" gives
        // "_img_logo.png_w_2".
        return url.getFile().replaceAll("[^a-zA-Z0-9.-]", "_");
    }

    public Promise<File, Exception, Void> download(URL source, File targetDirectory, String filename) {
        final Deferred<File, Exception, Void> dfd = new DeferredObject<File, Exception, Void>();

        executorService.submit(new DownloadTask(source, targetDirectory, filename, dfd));

        return dfd.promise();
    }

    private static class DownloadTask implements Runnable {
        private URL source;
        private File targetDirectory;
        private String filename;
        private Deferred<File, Exception, Void> dfd;

        private DownloadTask(URL source, File targetDirectory, String filename, Deferred<File, Exception, Void> dfd) {
            this.source = source;
            this.targetDirectory = targetDirectory;
            this.filename = filename;
            this.dfd = dfd;
        }

        @Override
        public void run() {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) this.source.openConnection();
                connection.connect();

                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    this.dfd.reject(new HttpResponseException(connection.getResponseCode(), connection.getResponseMessage()));
                } else {
                    String outputPath = this.targetDirectory.getAbsolutePath() + "/";
                    // An empty filename falls back to a name derived from the URL.
                    if (!"".equals(this.filename)) {
                        outputPath += this.filename;
                    } else {
                        outputPath += FileDownloader.urlToSafeFilename(this.source);
                    }

                    input = connection.getInputStream();
                    output = new FileOutputStream(outputPath);

                    byte data[] = new byte[4096];
                    int count;
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    // Resolves only after the whole body has been written; the streams are closed
                    // afterwards in finally.
                    this.dfd.resolve(new File(outputPath));
                }
            } catch (IOException e1) {
                this.dfd.reject(e1);
            } finally {
                try {
                    // Output is closed before input, and an exception while closing is swallowed,
                    // leaving the already settled promise unchanged.
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) { }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
