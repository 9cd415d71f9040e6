/*
 * Checks a remote server for a newer spider jar and installs it into the app's private dex
 * directory. checkUpdate first calls fetchUpdateInfo, which builds the request URL from the local
 * jar version, sends a GET that may follow one redirect, and either fills updateInfo from the
 * reply or marks result as CheckFailed. If an update is offered, downloadJar then fetches it to a
 * temp file, checks its MD5 and moves it into place. result and updateInfo are per-instance state
 * filled in that order, and SpiderPresenter creates a new agent for each check.
 */
package com.ralredor.spider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.ralredor.jni.ToolBox;
import com.ralredor.spider.UpdateResult.UpdateStatus;
import com.ralredor.util.FileHasher;
import com.ralredor.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Update spider.jar checker
 */
 class UpdateAgent {

    /**
     * Taken from the encryption=on|off parameter of the request URL; decides how downloadJar
     * installs the file.
     */
    private String encryptionSwitch;
    private UpdateInfo updateInfo;
    /**
     * Starts as UnKnownError; stays CheckFailed once fetchUpdateInfo sets that, otherwise
     * checkUpdate replaces it.
     */
    private UpdateResult result;

    public UpdateAgent() {
        encryptionSwitch = "off";
        updateInfo = new UpdateInfo();
        result = new UpdateResult(UpdateStatus.UnKnownError);
    }//UpdateAgent()

    /**
     * Reads Jar-VersionCode from the installed jar's manifest; a read error or a missing or
     * non-numeric value gives -1, and with no jar installed the bundled assets version is
     * returned.
     */
    static int getJarVersionCode(Context context) {
        File jarFile = getSpiderJarFile(context);
        int versionCode = -1;
        if (jarFile.exists()) {
            try {
                JarFile jFile = new JarFile(jarFile);
                Manifest manifest = jFile.getManifest();
                Attributes attrs = manifest.getMainAttributes();
                String value = attrs.getValue("Jar-VersionCode");
                jFile.close();
                versionCode = Integer.parseInt(value);
            } catch (IOException e) {
                //ignore
            } catch (NumberFormatException e) {
                //ignore
            }
        } else {
            versionCode = SpiderAssets.getVersionCode(context);
        }

        return versionCode;
    }

    /**
     * Check if has new version spider jar update from remote server.
     *
     * @param apiUrl  spider jar update url
     * @return UpdateResult
     * @see UpdateResult
     */
    UpdateResult checkUpdate(Context context, String apiUrl) {
        fetchUpdateInfo(context, apiUrl);
        // After a failed check the result goes back as is, with its error message; otherwise it
        // ends as Success with the info, DownloadFailed or None.
        if (UpdateStatus.CheckFailed != result.getStatus()) {
            if (updateInfo.isUpdateAvailable()) {
                if (downloadJar(context, updateInfo)) {
                    result.setStatus(UpdateStatus.Success);
                    result.setUpdateInfo(updateInfo);
                } else {
                    result.setStatus(UpdateStatus.DownloadFailed);
                }
            } else {
                result.setStatus(UpdateStatus.None);
            }
        }
        return result;
    }//checkUpdate(2)

    private void fetchUpdateInfo(Context context, String apiUrl) {

        InputStream iStream = null;
        int versionCode = getJarVersionCode(context);
        String urlStr;
        // apiUrl is used as a format string with the version as its only argument: "...?v=%d" with
        // version 7 becomes "...?v=7"; a null or non-network value uses the built-in address.
        if (URLUtil.isNetworkUrl(apiUrl)) {
            urlStr = String.format(apiUrl, versionCode);
        } else {
            urlStr = String
                    .format("http://updates.example/mobile/app/upgrade.json?client=android&versionCode=%d&terminalApplication=spider&terminalBrand=&bsChannel=&terminalSeries=&countryArea=cn&devId=&encryption=on", versionCode);
        }

        // Must run before any download, since downloadJar reads the switch it sets.
        parseEncryptionSwitch(urlStr);

        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("generation", context.getPackageName());
            headers.put("marketChannelName", SpiderPresenter.getInstance().getParam("appChannel"));
            HttpURLConnection conn = openConnection(urlStr, headers);
            int code = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == code) {
                String contentEncoding = conn.getHeaderField("Content-Encoding");
                // The body is decompressed only when the server labels it gzip.
                boolean isGzip = contentEncoding != null && contentEncoding.toLowerCase().contains("gzip");
                iStream = conn.getInputStream();
                String response = readStream(iStream, isGzip);
                parseUpdateJson(response);
                // Returning here skips the CheckFailed mark; a reply that offers nothing leaves
                // hasUpdate false, which checkUpdate reports as None.
                return;
            } else {
                result.setErrorMessage("Exception response code : " + code);
            }
        } catch (IOException e) {
            Log.e("UpdateAgent", "", e);
            result.setErrorMessage(e.getMessage());
        } catch (JSONException e) {
            Log.e("UpdateAgent", "", e);
            result.setErrorMessage(e.getMessage());
        }

        // Reached for any non-200 code, I/O error or JSON error.
        result.setStatus(UpdateStatus.CheckFailed);
    }//fetchUpdateInfo(2)

    private void parseEncryptionSwitch(String url) {
        if (!TextUtils.isEmpty(url)) {
            Pattern p = Pattern.compile("encryption=(on|off)");
            final Matcher matcher = p.matcher(url);
            if (matcher.find()) {
                // For "...&encryption=on", group(0) is "encryption=on" and splitting at "=" gives
                // "on"; with no match the value stays "off".
                encryptionSwitch = matcher.group(0).split("=")[1];
            }
            Log.i("UpdateAgent", "encryption switch : " + encryptionSwitch);
        }
    }

    /**
     * Returns true only when the download and the MD5 check both pass; the temp file is removed
     * afterwards in every case where it still exists.
     */
    boolean downloadJar(Context context, UpdateInfo updateInfo) {
        final File spiderFile = getSpiderJarFile(context);
        File cacheSpiderFile = new File(context.getCacheDir(), "spider.tmp");
        final boolean succeeded = downloadFile(updateInfo.getUrl(), cacheSpiderFile)
                && FileHasher.verifyMd5(cacheSpiderFile, updateInfo.getMd5());
        if (succeeded) {
            if ("on".equals(encryptionSwitch)) {
                // When the switch is on, the temp and jar paths go to ToolBox.a instead of a
                // rename.
                ToolBox.a(cacheSpiderFile.getAbsolutePath(), spiderFile.getAbsolutePath());
            } else {
                cacheSpiderFile.renameTo(spiderFile);
            }
        }
        // After a rename the temp file is gone; it remains to be deleted after a failure or the
        // switch-on path.
        if(cacheSpiderFile.exists() && cacheSpiderFile.isFile()){
            cacheSpiderFile.delete();
        }
        return succeeded;
    }

    /**
     * Two reply shapes: with a top-level status, data.status "5" or "6" offers versionUrl,
     * versionName and dstmd5; otherwise errcode 0 offers the first entry of the data array. Other
     * codes leave hasUpdate false, and missing keys throw JSONException, which fetchUpdateInfo
     * turns into CheckFailed.
     */
    private void parseUpdateJson(String json) throws JSONException {
        JSONObject jsonObj = new JSONObject(json);
        if (jsonObj.has("status")) {
            JSONObject dataObj = jsonObj.getJSONObject("data");
            String status = dataObj.getString("status");
            if ("5".equals(status) || "6".equals(status)) {
                String versionUrl = dataObj.getString("versionUrl");
                String versionName = dataObj.getString("versionName");
                String md5 = dataObj.getString("dstmd5");
                updateInfo.setMd5(md5);
                updateInfo.setUrl(versionUrl);
                updateInfo.setVersionName(versionName);
                updateInfo.setHasUpdate(true);
            }
        } else {
            int errcode = jsonObj.getInt("errcode");
            if (0 == errcode) {
                JSONArray dataArray = jsonObj.getJSONArray("data");
                JSONObject jobject = dataArray.getJSONObject(0);
                String fileUrl = jobject.getString("fileUrl");
                String jarVersion = jobject.getString("jarVersion");
                String fileMd5 = jobject.getString("fileMd5");
                updateInfo.setMd5(fileMd5);
                updateInfo.setUrl(fileUrl);
                updateInfo.setVersionName(jarVersion);
                updateInfo.setHasUpdate(true);
            }
        }
    }//parseUpdateJson(1)

    /**
     * Reading the response code sends the first request; for 301, 302 or 303 with an http or https
     * Location it follows exactly one redirect, reapplying the headers, and that second request is
     * only sent when the caller reads its response.
     */
    private static HttpURLConnection openConnection(String url, Map<String, String> headers)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        setRequestHeaders(conn, headers);
        int code = conn.getResponseCode();
        Log.i("UpdateAgent", "HTTP status code: " + code);
        if (code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_SEE_OTHER) {
            String location = conn.getHeaderField("Location");
            if (URLUtil.isNetworkUrl(location)) {
                // The cookie set by the redirect answer goes with the request to its location.
                String cookie = conn.getHeaderField("Set-Cookie");
                conn.disconnect();
                conn = (HttpURLConnection) new URL(location).openConnection();
                setRequestHeaders(conn, headers);
                if (cookie != null && cookie != "") {
                    conn.setRequestProperty("Cookie", cookie);
                }
            }
        }

        return conn;
    }

    /**
     * Applied after the defaults, caller headers can replace Accept-Charset; timeouts are 10 s for
     * reads and 5 s for connecting.
     */
    private static void setRequestHeaders(HttpURLConnection conn, Map<String, String> headers)
            throws ProtocolException {
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Charset", "UTF-8");
        conn.setReadTimeout(10 * 1000);
        conn.setConnectTimeout(5 * 1000);
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }//setRequestHeaders(2)

    /**
     * Decodes the body with the platform default charset; on an I/O error it returns an empty
     * string, which parseUpdateJson then rejects with a JSONException.
     */
    private static String readStream(InputStream in, boolean isGzip) {
        InputStream iis = null;
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            if (isGzip) {
                iis = new GZIPInputStream(in);
            } else {
                iis = in;
            }
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = iis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
            return bos.toString();
        } catch (IOException e) {
            Log.e("UpdateAgent", "", e);
        } finally {
            IoUtils.closeQuietly(bos);
            IoUtils.closeQuietly(iis);
        }
        return "";
    }//readStream(2)

    /**
     * Creates missing parent directories and returns false on any exception, leaving any partial
     * file for downloadJar to delete.
     */
    private static boolean downloadFile(String url, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            inputStream = conn.getInputStream();
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            outputStream = new FileOutputStream(file);
            copyStream(inputStream, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            Log.e("UpdateAgent", "", e);
            return false;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }
        return true;
    }//downloadFile(2)

    /**
     * Creates the dex directory when missing, but not the jar file itself.
     */
    private static File getSpiderJarFile(Context context) {
        File dir = context.getDir("dex", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "spider.jar");
    }//getSpiderJarFile(1)

    private static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buff = new byte[2048];
        int bytes;
        while ((bytes = input.read(buff)) != -1) {
            output.write(buff, 0, bytes);
        }
    }//copyStream(2)
}//UpdateAgent
