/*
 * Fetches the wallpaper archive JSON with one HTTP GET on a background thread and delivers the
 * text, or null, to a ResponseHandler on the main thread. The constructor builds the query URL.
 * doInBackground calls fetchJson, which opens the connection and hands the body to readStream only
 * on status 200. An IOException, a non-200 status or a read error all end as null, so the handler
 * must accept null.
 */
package ralrevo.dailywallpaperfrombing.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ralrevo.dailywallpaperfrombing.callbacks.ResponseHandler;

public class BingImageFetcher extends AsyncTask<String, Void, String>
{
    private String url;
    private ResponseHandler handler;

    public BingImageFetcher(ResponseHandler handler, String market, int n, int idx)
    {
        super();
        this.handler = handler;
        // The three values are concatenated without URL encoding; market "en-US", n 1 and idx 0
        // give ...&idx=0&n=1&mkt=en-US.
        url = "https://www.bing.com/HPImageArchive.aspx?format=js&idx=" + idx + "&n=" + n + "&mkt=" + market;
        Log.d("Network", url);
    }

    /**
     * Try to retrieve Json from Bing.
     */
    @Override
    protected String doInBackground(String... params)
    {
        // The execute() arguments are ignored; the constructor fixes the whole request.
        String json;

        try
        {
            json = fetchJson();
        }
        catch (IOException e)
        {
            // Connection failures and timeouts end here, so the handler gets null, just as it does
            // for a non-200 status.
            json = null;
            Log.e("Network", e.toString());
        }

        return json;
    }

    @Override
    protected void onPostExecute(String result)
    {
        // Runs on the main thread after doInBackground; with no handler the result is dropped.
        if (handler != null)
        {
            handler.handleResponse(result);
        }
    }

    /**
     * Execute get
     *
     * @return String
     */
    private String fetchJson() throws IOException
    {
        HttpURLConnection urlConnection = null;
        InputStream is = null;

        try
        {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Ten seconds each for connecting and for every read, so a stalled server surfaces as
            // a timeout IOException and a null result.
            urlConnection.setReadTimeout(10000);
            urlConnection.setConnectTimeout(10000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();

            //Successful response code
            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                is = urlConnection.getInputStream();

                return readStream(is);
            }
        }
        finally
        {
            //Handle disconnection, close stream and others
            if (urlConnection != null)
            {
                // This finally block also runs after the return above, but only once readStream
                // has read the whole body.
                urlConnection.disconnect();
            }

            if (is != null)
            {
                is.close();
            }
        }

        // Reached for any status other than 200, such as 404 or 500.
        return null;
    }

    /**
     * Read a stream.
     *
     * @param stream is the stream to read
     * @return the text read from the stream
     */
    private String readStream(InputStream stream)
    {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder data = new StringBuilder();

        String line;

        try
        {
            // readLine drops line terminators, so each line is re-terminated with '\n' and a
            // non-empty body always ends with a newline.
            while ((line = bufferedReader.readLine()) != null)
            {
                data.append(line);
                data.append('\n');
            }
        }
        catch (IOException e)
        {
            // A read error mid-stream gives null, as any other failure does, not partial JSON.
            Log.e("Network", e.toString());
            return null;
        }
        finally
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                Log.e("Network", e.toString());
            }
        }

        return data.toString();
    }
}
