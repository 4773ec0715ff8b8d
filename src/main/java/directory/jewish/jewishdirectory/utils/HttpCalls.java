/*
 * Static helpers that send HTTP requests and hand back the response body as a string, bytes, a
 * file or a SAX InputSource. The Apache-client methods each build a new DefaultHttpClient, so no
 * connection state is shared between calls, and they return the body without looking at the status
 * code. execute instead uses HttpURLConnection and writes a multipart body by hand. The GET,
 * PUT-form, file and content helpers pass their URL through encodeURL first; the POST and JSON
 * ones use it as given. readStream is the common step that drains a response stream into memory.
 */
package directory.jewish.jewishdirectory.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.xml.sax.InputSource;

public class HttpCalls
{
  private static final String TAG = "HttpCalls";

  public static String encodeURL(String url)
  {
    String string = url;
    try
    {
      // Rebuild the URL through URI so that illegal characters get quoted
      URL u = new URL(url);
      URI uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u.getRef());

      string = uri.toURL().toString();
    }
    catch(Exception ex)
    {
    }
    return string;
  }

  /**
   * Copies the stream in 1 KB reads until a read returns no bytes; it does not close the stream,
   * so callers do that if needed.
   */
  public static byte[] readStream(InputStream sIn) throws IOException
  {
    byte chunck[] = new byte[1024];
    int read;

    ByteArrayOutputStream bOut = new ByteArrayOutputStream();

    while((read = sIn.read(chunck)) > 0)
    {
      bOut.write(chunck, 0, read);
    }

    return bOut.toByteArray();
  }

  /**
   * With null pairs the POST goes out with no body; with an Authorization value, it is sent as the
   * header's whole value.
   */
  public static String getPOSTResponseString(final String url, final ArrayList<NameValuePair> nameValuePairs, String authorizationHeader) throws Exception
  {
    Log.d(TAG, "getPOSTResponseString " + url);
    Log.d(TAG, "data= " + nameValuePairs);
    // Create a new HttpClient and Post Header
    HttpClient httpclient = new DefaultHttpClient();
    HttpPost httppost = new HttpPost(url);

    // Request another transfer format
    httppost.setHeader("Accept", "application/json");
    // The body is form-encoded, and the header says so.
    httppost.setHeader("Content-type", "application/x-www-form-urlencoded");

    if(authorizationHeader != null)
    {
      httppost.setHeader("Authorization", authorizationHeader);
    }

    if(nameValuePairs != null)
    {
      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    }

    // Execute HTTP Post Request
    HttpResponse response = httpclient.execute(httppost);
    HttpEntity entity = response.getEntity();

    byte[] data = readStream(entity.getContent());

    // Decoded with the platform's default charset, unlike execute, which decodes as UTF-8.
    return new String(data);
  }

  /**
   * The only helper here with timeouts: 60 seconds to connect and 60 seconds between reads.
   */
  public static String getGETResponseString(final String url) throws Exception
  {
    Log.e(TAG, "getGETResponseString " + encodeURL(url));
    HttpGet httpget = new HttpGet(encodeURL(url));

    HttpParams httpParameters = new BasicHttpParams();
    // Set the timeout in milliseconds until a connection is established.
    int timeoutConnection = 60000;
    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    // Set the default socket timeout (SO_TIMEOUT)
    // in milliseconds which is the timeout for waiting for data.
    int timeoutSocket = 60000;
    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

    HttpResponse response = httpClient.execute(httpget);

    // EntityUtils uses the charset from the response's Content-Type when there is one, and UTF-8
    // otherwise.
    String jsonText = EntityUtils.toString(response.getEntity(), "UTF-8");
    // The whole body is written to the log on every call.
    Log.e(TAG, jsonText);

    return jsonText;
  }

  /**
   * Sends the pairs form-encoded in a PUT; with null pairs the request has no body.
   */
  public static String getPUTResponseString(final String url, final ArrayList<NameValuePair> nameValuePairs) throws Exception
  {

    Log.d(TAG, "getGETResponseString " + url);
    // Create a new HttpClient and Put request
    HttpClient httpclient = new DefaultHttpClient();
    HttpPut httpPut = new HttpPut(encodeURL(url));
    if(nameValuePairs != null)
    {
      Log.d(TAG, nameValuePairs.toString());
      httpPut.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    }
    // Execute HTTP Put Request
    HttpResponse response = httpclient.execute(httpPut);
    HttpEntity entity = response.getEntity();
    byte[] data = readStream(entity.getContent());

    return new String(data);
  }

  /**
   * Returns the raw body bytes with no decoding and no timeouts.
   */
  public static byte[] getGETResponseByte(final String url) throws Exception
  {
    // Create a new HttpClient and Get request
    HttpClient httpclient = new DefaultHttpClient();
    HttpGet httppost = new HttpGet(encodeURL(url));

    // Execute HTTP Get Request
    HttpResponse response = httpclient.execute(httppost);

    HttpEntity entity = response.getEntity();
    return readStream(entity.getContent());
  }

  /**
   * Streams the body into output in reads of up to 10 000 bytes, flushing after each. It closes
   * both the input and output streams, so the caller's stream can't be written again. It returns
   * true whenever no exception is thrown.
   */
  public static boolean getGETSaveIntoFile(final String url, FileOutputStream output) throws Exception
  {

    Log.d(TAG, "getGETSaveIntoFile " + encodeURL(url));
    // Create a new HttpClient and Get request
    HttpClient httpclient = new DefaultHttpClient();
    HttpGet httppost = new HttpGet(encodeURL(url));

    // Execute HTTP Get Request
    HttpResponse response = httpclient.execute(httppost);

    HttpEntity entity = response.getEntity();
    InputStream is = entity.getContent();
    long remainLength = entity.getContentLength();
    int totalRead, readLength = 10000;
    byte data[] = new byte[readLength];
    // Responses without a Content-Length report -1, which never counts down to 0, so their copy
    // runs to the end of the stream.
    if(remainLength != 0)
    {
      do
      {
        totalRead = is.read(data, 0, readLength);
        // The end of the stream ends the copy.
        if(totalRead < 0)
        {
          break;
        }
        output.write(data, 0, totalRead);
        output.flush();
        // With a Content-Length of 25000 and full reads, remainLength goes 15000, 5000, then 0 and
        // the loop stops.
        remainLength -= totalRead;
      }while(remainLength != 0);
    }
    is.close();
    output.close();
    return true;
  }

  /**
   * Opens the URL with URL.openStream rather than an HTTP client and buffers the whole document in
   * memory.
   */
  public static InputSource getUrlContent(final String link) throws Exception
  {
    Log.d(TAG, "getUrlContent:" + link);
    InputSource inputSource = null;
    InputStream is = null;
    try
    {
      URL url = new URL(encodeURL(link));
      // The document's bytes go to the parser as they came.
      is = url.openStream();
      // Reading everything first lets the finally block close the network stream while the
      // returned InputSource stays readable.
      inputSource = new InputSource(new ByteArrayInputStream(readStream(is)));
    }
    catch(Exception e)
    {
      e.printStackTrace();
      // Any failure, including a bad URL, is replaced by this generic message; the original is
      // only printed.
      throw new Exception("Failed load data");
    }
    finally
    {
      if(is != null)
      {
        is.close();
      }
    }
    // Never null here: every path that doesn't set it throws first.
    return inputSource;
  }

  /**
   * Sends obj.toString() as a UTF-8 JSON body with JSON Accept and Content-type headers, and
   * returns the body as text.
   */
  public static String postJSON(String path, final JSONObject obj, String authorizationHeader) throws Exception
  {
    Log.d(TAG, "postJSON path=" + path);
    // obj is used here before any request, so a null obj throws NullPointerException.
    Log.d(TAG, "postJSON data=" + obj.toString());
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpPost httpost = new HttpPost(path);
    StringEntity se = new StringEntity(obj.toString(), "UTF-8");
    httpost.setEntity(se);

    httpost.setHeader("Accept", "application/json");
    httpost.setHeader("Content-type", "application/json");

    if(authorizationHeader!= null)
    {
      // Added rather than set; no Authorization header exists yet, so the request carries just
      // this one.
      httpost.addHeader(new BasicHeader("Authorization", authorizationHeader));
    }

    // Execute HTTP Post Request
    HttpResponse response = httpclient.execute(httpost);

    HttpEntity entity = response.getEntity();
    byte[] data = readStream(entity.getContent());

    return new String(data);
  }

  /**
   * Same steps as postJSON, but as a PUT.
   */
  public static String putJSON(String path, final JSONObject obj, String authorizationHeader) throws Exception
  {
    Log.d(TAG, "putJSON path=" + path);
    Log.d(TAG, "putJSON data=" + obj.toString());
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpPut httpost = new HttpPut(path);
    StringEntity se = new StringEntity(obj.toString(), "UTF-8");
    httpost.setEntity(se);

    httpost.setHeader("Accept", "application/json");
    httpost.setHeader("Content-type", "application/json");

    if(authorizationHeader!= null)
    {
      httpost.addHeader(new BasicHeader("Authorization", authorizationHeader));
    }

    // Execute HTTP Put Request
    HttpResponse response = httpclient.execute(httpost);

    HttpEntity entity = response.getEntity();
    byte[] data = readStream(entity.getContent());

    return new String(data);
  }

  /**
   * Sends the pairs form-encoded, not as JSON. Only the entity's own content type is sent, with no
   * Accept header, and with null pairs the POST has no body.
   */
  public static String postJSON2(String path, final ArrayList<NameValuePair> nameValuePairs, String authorizationHeader) throws Exception
  {
    Log.d(TAG, "postJSON2 path=" + path);
    Log.d(TAG, "postJSON2 data=" + nameValuePairs);
    DefaultHttpClient httpclient = new DefaultHttpClient();
    HttpPost httpost = new HttpPost(path);

    if(nameValuePairs != null)
    {
      httpost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
    }

    if(authorizationHeader != null)
    {
      httpost.setHeader("Authorization", authorizationHeader);
    }

    // Execute HTTP Post Request
    HttpResponse response = httpclient.execute(httpost);

    HttpEntity entity = response.getEntity();
    byte[] data = readStream(entity.getContent());

    return new String(data);
  }

  /**
   * Posts the pairs as multipart/form-data over HttpURLConnection. Instead of throwing, it returns
   * the response text, or "FAILED!" after any exception.
   */
  public static String execute(String connectionURL, ArrayList<NameValuePair> nameValuePairs, String authorizationHeader)
  {
    Log.d(TAG, "execute path=" + connectionURL);
    Log.d(TAG, "execute data=" + nameValuePairs);
    try{
      // ------------------ CLIENT REQUEST

      String urlServer = connectionURL;
      String lineEnd = "\r\n";
      String twoHyphens = "--";
      // Each part opens with "--" plus this boundary, and the body ends with "--" plus the
      // boundary plus "--".
      String boundary =  "*****";

      // Open a HTTP connection to the URL
      URL url = new URL(urlServer);
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();

      // Allow Inputs
      conn.setDoInput(true);
      // Allow Outputs
      conn.setDoOutput(true);
      // Don't use a cached copy.
      conn.setUseCaches(false);

      // Use a post method.
      conn.setRequestMethod("POST");

      conn.setRequestProperty("Connection", "Keep-Alive");

      conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);

      if(authorizationHeader!= null)
      {
        conn.setRequestProperty("Authorization", authorizationHeader);
      }

      // With null pairs nothing is written, and the request goes out with an empty body when the
      // response is read.
      if(nameValuePairs != null)
      {
        DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );

        ListIterator<NameValuePair> litr = nameValuePairs.listIterator();
        while (litr.hasNext()) {
          NameValuePair element = litr.next();
          // For the pair ("q","x") one part is "--*****\r\nContent-Disposition: form-data;
          // name='q'\r\n\r\nx\r\n".
          dos.writeBytes(twoHyphens + boundary + lineEnd);
          dos.writeBytes("Content-Disposition: form-data; name='" + element.getName() + "'" + lineEnd);
          dos.writeBytes(lineEnd);
          // Values are sent as UTF-8, so any text keeps its characters.
          dos.write( (element.getValue() + lineEnd).getBytes("UTF-8") );
          Log.d(TAG,"element.getName()=" + element.getName() + ", element.getValue()=" + element.getValue());
        }
        // The closing boundary ends the last part.
        dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
        dos.flush();
        dos.close();
      }

      // Reading the response is what actually sends the request; it is read as UTF-8 text.
      InputStream is = conn.getInputStream();
      // An error status makes getInputStream throw, which lands in the catch below and yields
      // "FAILED!".
      String response = new String(readStream(is), "UTF-8");
      is.close();
      conn.disconnect();
      return response;
    }
    catch(Exception e)
    {e.printStackTrace();}
    // Reached only after an exception, so callers must compare the result against this exact
    // string to detect failure.
    return  "FAILED!";
  }
}
