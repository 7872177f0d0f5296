/*
 * Each call to Extract starts a thread that fetches the page, cuts the player-response JSON out of
 * the HTML and turns it into stream, caption and metadata objects. Results go through one
 * main-looper Handler to the listener, as onExtractionDone or onExtractionGoesWrong. IO, JSON and
 * missing-data failures are each mapped to an ExtractorException with a message. useDefaultLogin
 * only matters if it is called before Extract, because readPage reads sendConsent on the worker
 * thread.
 */
package com.talvovik.custom;

import android.os.Handler;
import android.os.Looper;

import com.talvovik.Model.YTMedia;
import com.talvovik.Model.YTSubtitles;
import com.talvovik.Model.YoutubeMeta;
import com.talvovik.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a video watch page and hands back the stream urls that its player response lists.
 * The page is read on a worker thread; the listener is called on the main thread.
 */
public class YoutubeStreamExtractor {

    /**
     * Both callbacks run on the main thread. onExtractionDone takes adaptive before muxed,
     * although parse builds muxed first. meta is null when the response has no videoDetails.
     */
    public interface ExtractorListner {
        void onExtractionDone(List<YTMedia> adaptive, List<YTMedia> muxed, List<YTSubtitles> subs, YoutubeMeta meta);

        void onExtractionGoesWrong(ExtractorException e);
    }

    /**
     * Sent on every request from readPage, together with an English Accept-Language header.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";
    /**
     * The match ends with the opening brace, so matcher.end() - 1 is that brace's index. Any
     * whitespace around the equals sign is allowed.
     */
    private static final Pattern PLAYER_RESPONSE = Pattern.compile("ytInitialPlayerResponse\\s*=\\s*\\{");

    private final ExtractorListner listener;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean sendConsent = false;

    public YoutubeStreamExtractor(ExtractorListner listener) {
        this.listener = listener;
    }

    /**
     * No account is involved: the page is asked for with the consent cookie set, so the watch page
     * itself comes back instead of a consent form.
     */
    public YoutubeStreamExtractor useDefaultLogin() {
        sendConsent = true;
        return this;
    }

    /**
     * Each call spawns a new thread and returns at once. Concurrent calls run independently and
     * may reach the listener in any order. Only ExtractorException, IOException and JSONException
     * become onExtractionGoesWrong.
     */
    public void Extract(final String pageUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String page = readPage(pageUrl);
                    String json = findPlayerResponse(page);
                    if (json == null) {
                        throw new ExtractorException("No player response found on the page");
                    }
                    // parse posts the success callback itself, so nothing follows it here.
                    parse(new JSONObject(json));
                } catch (ExtractorException e) {
                    postError(e);
                } catch (IOException e) {
                    postError(new ExtractorException("Could not read the page: " + e.getMessage()));
                } catch (JSONException e) {
                    postError(new ExtractorException("Could not read the player response: " + e.getMessage()));
                }
            }
        }).start();
    }

    private String readPage(String pageUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pageUrl).openConnection();
        try {
            connection.setInstanceFollowRedirects(true);
            // Up to 15 s to connect and 30 s between reads. A timeout is a SocketTimeoutException,
            // which Extract catches as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", USER_AGENT);
            connection.setRequestProperty("Accept-Language", "en-US,en;q=0.9");
            if (sendConsent) {
                connection.setRequestProperty("Cookie", "CONSENT=YES+");
            }
            int code = connection.getResponseCode();
            // Any status other than 200 after redirects, such as 429, becomes IOException "HTTP
            // 429", reported as "Could not read the page: HTTP 429".
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            StringBuilder builder = new StringBuilder();
            // The page is decoded as UTF-8 whatever charset the response declares, and is held in
            // memory whole for the regex search.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                char[] buffer = new char[8192];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    builder.append(buffer, 0, read);
                }
            } finally {
                reader.close();
            }
            return builder.toString();
        } finally {
            // Runs after the reader is closed, and also when a status or read error is thrown.
            connection.disconnect();
        }
    }

    /**
     * Returns the JSON object assigned to ytInitialPlayerResponse, cut out by counting braces
     * outside string literals, or null when the page has none.
     */
    private String findPlayerResponse(String page) {
        Matcher matcher = PLAYER_RESPONSE.matcher(page);
        if (!matcher.find()) {
            return null;
        }
        // start points at the opening brace, so the loop counts it as depth 1. For example,
        // ytInitialPlayerResponse = {"a":"}{","b":{}}; skips the quoted }{, goes to depth 2 and
        // back at the inner braces, and returns {"a":"}{","b":{}}.
        int start = matcher.end() - 1;
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        for (int i = start; i < page.length(); i++) {
            char c = page.charAt(i);
            if (inString) {
                // A backslash escapes only the next character, so \" does not end the string and
                // \\ does not escape the quote after it.
                if (escaped) {
                    escaped = false;
                } else if (c == '\\') {
                    escaped = true;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}') {
                depth--;
                if (depth == 0) {
                    return page.substring(start, i + 1);
                }
            }
        }
        // Reached when the braces never balance, for example on a truncated page; Extract reports
        // this as no player response.
        return null;
    }

    private void parse(JSONObject response) throws ExtractorException {
        JSONObject streamingData = response.optJSONObject("streamingData");
        // Without streamingData, playabilityStatus.reason is used as the message if present, else
        // the fixed text. Either way no success callback is made.
        if (streamingData == null) {
            String reason = "No streaming data in the player response";
            JSONObject status = response.optJSONObject("playabilityStatus");
            if (status != null && status.has("reason")) {
                reason = status.optString("reason");
            }
            throw new ExtractorException(reason);
        }
        // Both arrays go through the same reader. A missing array gives an empty list, not an
        // error.
        final List<YTMedia> muxed = readFormats(streamingData.optJSONArray("formats"));
        final List<YTMedia> adaptive = readFormats(streamingData.optJSONArray("adaptiveFormats"));

        final List<YTSubtitles> subtitles = new ArrayList<>();
        JSONObject captions = response.optJSONObject("captions");
        if (captions != null) {
            JSONObject renderer = captions.optJSONObject("playerCaptionsTracklistRenderer");
            // A missing level anywhere in captions, playerCaptionsTracklistRenderer or
            // captionTracks leaves subtitles empty instead of failing.
            JSONArray tracks = renderer == null ? null : renderer.optJSONArray("captionTracks");
            if (tracks != null) {
                for (int i = 0; i < tracks.length(); i++) {
                    JSONObject track = tracks.optJSONObject(i);
                    if (track == null) {
                        continue;
                    }
                    // optString gives "" for a missing baseUrl or languageCode, so the track is
                    // still added with blank fields.
                    subtitles.add(new YTSubtitles(track.optString("baseUrl"), track.optString("languageCode"),
                            readText(track.optJSONObject("name"))));
                }
            }
        }

        JSONObject details = response.optJSONObject("videoDetails");
        // lengthSeconds is kept as text; each missing field becomes "".
        final YoutubeMeta meta = details == null ? null : new YoutubeMeta(details.optString("videoId"),
                details.optString("title"), details.optString("author"), details.optString("lengthSeconds"));

        LogUtils.log("extracted " + muxed.size() + " muxed and " + adaptive.size() + " adaptive streams");
        // The lists are complete before posting, and this thread does not touch them afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionDone(adaptive, muxed, subtitles, meta);
            }
        });
    }

    /**
     * Formats whose url is hidden behind a signature cipher carry no "url" and are left out.
     */
    private List<YTMedia> readFormats(JSONArray formats) {
        List<YTMedia> list = new ArrayList<>();
        if (formats == null) {
            return list;
        }
        for (int i = 0; i < formats.length(); i++) {
            JSONObject format = formats.optJSONObject(i);
            // Null entries are skipped too. itag becomes 0 when absent.
            if (format == null || !format.has("url")) {
                continue;
            }
            list.add(new YTMedia(format.optInt("itag"), format.optString("mimeType"), format.optString("url")));
        }
        return list;
    }

    /**
     * A caption name is either {"simpleText": "..."} or {"runs": [{"text": "..."}, ...]}.
     */
    private String readText(JSONObject text) {
        if (text == null) {
            return "";
        }
        // simpleText wins when both keys are present. Run texts are joined with no separator, so
        // runs "English" and " (auto)" give "English (auto)".
        if (text.has("simpleText")) {
            return text.optString("simpleText");
        }
        StringBuilder builder = new StringBuilder();
        JSONArray runs = text.optJSONArray("runs");
        if (runs != null) {
            for (int i = 0; i < runs.length(); i++) {
                JSONObject run = runs.optJSONObject(i);
                if (run != null) {
                    builder.append(run.optString("text"));
                }
            }
        }
        return builder.toString();
    }

    /**
     * Every failure path of Extract ends here, and the same exception object reaches the listener.
     */
    private void postError(final ExtractorException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onExtractionGoesWrong(e);
            }
        });
    }
}
