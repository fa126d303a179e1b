/*
 * Rewrites every asset and element image url in a document to its screen-density variant, then
 * downloads them all in one background task and puts each decoded bitmap in the cache reached
 * through App.getInstance(), keyed by the rewritten url. prefetch gathers the document's assets
 * first, then its image and close elements, and writes each rewritten url back into the model so
 * later lookups match the cache keys. The listener runs on the main thread, and only if no
 * download threw.
 */
package com.pelnenex.message;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnenex.message.model.Asset;
import com.pelnenex.message.model.CloseElement;
import com.pelnenex.message.model.Document;
import com.pelnenex.message.model.Element;
import com.pelnenex.message.model.ImageElement;
import com.pelnenex.message.model.Payload;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image Prefetching.
 */
public final class ImagePrefetcher {

    public interface OnDoneListener {

        void onDone();
    }

    public static final class DownloadTask extends AsyncTask<String, Void, Boolean> {

        private OnDoneListener listener = null;

        public DownloadTask(OnDoneListener listener) {
            this.listener = listener;
        }

        /**
         * Urls are fetched in order. A status outside 200–299 skips that url but still allows
         * true. Any exception stops the loop and returns false, and bitmaps cached before it stay
         * cached.
         */
        private static Boolean download(String... urls) {
            for (String urlString : urls) {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    connection.setReadTimeout(10 * 1000);
                    connection.connect();

                    int status = connection.getResponseCode();

                    if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                        connection.disconnect();
                        continue;
                    }

                    InputStream inputStream = connection.getInputStream();

                    App.getInstance().cache.put(urlString, BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                    connection.disconnect();
                }
                catch (Exception e) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected final Boolean doInBackground(String... strings) {
            return download(strings);
        }

        @Override
        protected final void onPostExecute(Boolean downloaded) {
            // A failed batch ends silently; the listener is never told.
            if (downloaded) {
                listener.onDone();
            }
        }
    }

    public Payload config = null;
    public OnDoneListener listener = null;

    private float scale;

    public ImagePrefetcher(Payload config, float scale, OnDoneListener listener) {
        this.config = config;
        this.listener = listener;
        this.scale = scale;
    }

    public final String toDensityUrl(String url) {
        // ceil rounds fractional scales up, so 1.5 gives 2 while 1.0 gives 1 and returns the url
        // unchanged.
        int density = (int) Math.ceil(scale);

        if (density > 1) {
            String[] pathComponents = url.split("/");
            String name = pathComponents[pathComponents.length - 1];
            int dot = name.lastIndexOf('.');

            String file = dot < 0 ? String.format("%s@%dx", name, density)
                    : String.format("%s@%dx%s", name.substring(0, dot), density, name.substring(dot));
            String path = TextUtils.join("/", Arrays.copyOf(pathComponents, pathComponents.length - 1));

            url = String.format("%s/%s", path, file);
        }

        return url;
    }

    public final List<String> toDensityUrls(List<Element> elements) {
        List<String> urls = new ArrayList<>();

        for (Element element : elements) {
            String url;

            // Only image and close elements carry a url here; other element types add nothing.
            switch (element.type) {
            case image:
                url = toDensityUrl(((ImageElement) element).asset.url);

                urls.add(url);
                ((ImageElement) element).asset.url = url;
                break;

            case close:
                url = toDensityUrl(((CloseElement) element).asset.url);

                urls.add(url);
                ((CloseElement) element).asset.url = url;
                break;

            default:
                break;
            }
        }

        return urls;
    }

    public final void prefetch(Document document) {
        List<String> urls = new ArrayList<>();

        for (Asset asset : document.assets) {
            String url = toDensityUrl(asset.url);

            // Writing the density url back keeps the model consistent with the cache key used by
            // the download.
            asset.url = url;
            urls.add(url);
        }

        urls.addAll(toDensityUrls(document.elements));
        new DownloadTask(listener).execute(urls.toArray(new String[urls.size()]));
    }
}
