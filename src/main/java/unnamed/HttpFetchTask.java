/*
 * Performs one HTTP GET on a background thread with a fresh DefaultHttpClient and logs the
 * response body when it finishes. The URL is the first execute parameter; the body is returned
 * only for status 200, otherwise the result is null.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpFetchTask extends AsyncTask {
        private static String fetchUrl(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            String responsePOST = null;
            try {
                HttpGet httpget = new HttpGet(params[0]);
                HttpResponse responseProfile = httpclient.execute(httpget);
                StatusLine statusLine = responseProfile.getStatusLine();
                // A non-200 response closes the entity stream and throws an IOException carrying
                // the reason phrase, which the catch below logs, leaving the result null.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    responseProfile.getEntity().writeTo(out);
                    // Converts the bytes with the platform default charset.
                    responsePOST = out.toString();
                    out.close();
                } else{
                    InputStream is2 = responseProfile.getEntity().getContent();
                    is2.close();
                    //Closes the connection.
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
                Log.e("SF", "[sfData] CloudflareRequestTask ClientProtocolException " + e.getMessage());
            } catch (IOException e) {
                Log.e("SF", "[sfData] CloudflareRequestTask IOException " + e.getMessage());
            } finally {
                // Shuts down the connection manager whether the request succeeded or failed, since
                // each call builds its own client and nothing else releases its connections.
                httpclient.getConnectionManager().shutdown();
            }

            return responsePOST;
        }


        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchUrl( (String[]) objects);
        }

        protected void onPostExecute(Object result) {
            String dung = (String)result;
            super.onPostExecute(dung);
            Log.e("SF", "[sfData] CloudflareRequestTask Response: " + dung);
        }

    }
