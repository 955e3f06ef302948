/*
 * Stand-in for the app's backend, which cannot be had. A small HTTP server over the made-up data
 * catalogue next to this file (catalogue.json); every answer is computed from the request's
 * parameters and the catalogue. Tests start it with start(port) (0 picks a free port); main()
 * serves the app's default base URL http://localhost:8765/.
 */
package com.ll.fishreader.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubBackend {

    /** Books per page of the endless feed card (7030) of /Book/home. */
    private static final int FEED_PAGE_SIZE = 3;
    /** The book source named in catalogues when the request names none. */
    private static final String DEFAULT_SOURCE = "stub";

    /** Store package keys: yyzs_index, yyzs_male/female, yyzs_serial_*, yyzs_book_finished_*. */
    private static final Pattern HOME_KEY =
            Pattern.compile("yyzs_(?:index|(?:(serial|book_finished)_)?(male|female))");

    private final Gson mGson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Catalogue mCatalogue;
    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    /** Word bands of the words filter: band n holds counts from WORD_BANDS[n-1] below WORD_BANDS[n]. */
    private static final long[] WORD_BANDS = {0, 500000, 1000000, 2000000, 3000000, Long.MAX_VALUE};
    /** Activity types /Book/home serves on yyzs_index page 1 (all unless start names some). */
    private volatile List<String> mActivities =
            Arrays.asList("recommend_float_widget", "new_user_read_gift", "new_user_gift");
    /** Tag ids of the last POST /Gender/category; books with these tags come first in /Book/home. */
    private volatile Set<Integer> mInterestTagIds = Collections.emptySet();
    /** The server's time as set by a test; null means the clock's. */
    private volatile String mTime;
    /** Reward state: claims and reading seconds by day, and the end of the ad-free time. */
    private final Map<String, Integer> mCounts = new ConcurrentHashMap<>();
    private volatile long mAdFreeEnd;
    /** Book id to the chapter index of the last POST /Reader/saveProgress, in the order saved. */
    private final Map<String, Integer> mProgress = Collections.synchronizedMap(new LinkedHashMap<String, Integer>());
    /** Book ids of POST /History/sync, the last read first. */
    private final List<String> mHistory = Collections.synchronizedList(new ArrayList<String>());

    private StubBackend(int port) throws IOException {
        mCatalogue = loadCatalogue();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    /** Starts a server on the loopback interface; port 0 picks any free port. */
    public static StubBackend start(int port) {
        try {
            return new StubBackend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a server whose store page carries only the named activities (their types). */
    public static StubBackend start(int port, String... activities) {
        StubBackend backend = start(port);
        backend.mActivities = Arrays.asList(activities);
        return backend;
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /** Requests received so far, oldest first: "METHOD /path?query", then "\n" + body if any. */
    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Stub backend at " + backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            mRequests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : "\n" + body));
            Map<String, String> params = parseQuery(query);
            String host = ex.getRequestHeaders().getFirst("Host");
            // Image URLs point at this server as the client reached it.
            String base = host != null ? "http://" + host + "/" : baseUrl();
            boolean get = "GET".equals(ex.getRequestMethod());

            if (get && path.startsWith("/cover/") && path.endsWith(".png")) {
                sendCover(ex, path.substring(7, path.length() - 4), params);
            } else if (get && path.equals("/Index/getAdsRuleConfig")) {
                sendData(ex, adsRuleConfig());
            } else if (get && path.equals("/Book/splashRecommend")) {
                sendData(ex, splashRecommend(base));
            } else if (get && path.equals("/Book/home")) {
                home(ex, params, base);
            } else if (get && path.equals("/Book/sortTags")) {
                sendData(ex, sortTags());
            } else if (get && path.equals("/Active/notice")) {
                sendData(ex, notice(base));
            } else if (get && path.equals("/Reader/config")) {
                sendData(ex, withBase(mGson.toJsonTree(mCatalogue.reader), base));
            } else if (get && path.equals("/Reader/luckyDraw")) {
                sendData(ex, luckyDraw(base));
            } else if (get && path.equals("/Reader/readTime")) {
                sendData(ex, readTime());
            } else if (get && path.equals("/Reader/exitReward")) {
                sendData(ex, exitReward(base));
            } else if (get && path.equals("/Reader/recommend")) {
                readerRecommend(ex, params, base);
            } else if (get && path.equals("/Reward/adFreeTime")) {
                sendData(ex, adFreeTime());
            } else if ("POST".equals(ex.getRequestMethod()) && path.startsWith("/Reward/")) {
                reward(ex, path.substring(8), params);
            } else if (get && path.equals("/Config/get")) {
                config(ex, params, base);
            } else if (get && path.equals("/Book/detail")) {
                bookDetail(ex, params, base);
            } else if (get && path.equals("/Book/relation")) {
                relation(ex, params, base);
            } else if (get && path.equals("/Book/chapters")) {
                chapters(ex, params, base);
            } else if (get && path.equals("/Book/content")) {
                content(ex, params);
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/Gender/category")) {
                genderCategory(ex, params);
            } else if (get && path.equals("/Reader/bookStatus")) {
                sendData(ex, bookStatus());
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/Reader/saveProgress")) {
                saveProgress(ex, parseQuery(body));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/History/sync")) {
                historySync(ex, params);
            } else if (get && path.equals("/Rank/getBookCategory")) {
                sendData(ex, bookCategories());
            } else if (get && path.equals("/Rank/getBookByMajorId")) {
                booksByMajor(ex, params, base);
            } else if (get && path.equals("/List/getBooks")) {
                listBooks(ex, params, base);
            } else if (get && path.equals("/Book/search")) {
                search(ex, params, base);
            } else if (get && path.startsWith("/h5/")) {
                webPage(ex, path.substring(4), params);
            } else {
                sendError(ex, 404, "no such endpoint: " + ex.getRequestMethod() + " " + path);
            }
        } catch (RuntimeException e) {
            sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- endpoints

    /** The book with the highest score, then the most readers. */
    private JsonObject splashRecommend(String base) {
        BookEntry best = null;
        for (BookEntry b : mCatalogue.books) {
            if (best == null || b.score > best.score
                    || (b.score == best.score && b.readerCount > best.readerCount)) {
                best = b;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", best.id);
        o.addProperty("title", best.title);
        o.addProperty("author", best.author);
        o.addProperty("cover", coverUrl(base, best.id));
        o.addProperty("tags", String.join(" ", tagNames(best)));
        o.addProperty("recommendImage", best.recommendImage == null ? "" : base + best.recommendImage.substring(1));
        return o;
    }

    /** The reader's ad rules: one item per ad slot of the catalogue, in the fields AdConfigItem reads. */
    private JsonArray adsRuleConfig() {
        JsonArray data = new JsonArray();
        for (AdSlot s : mCatalogue.adSlots) {
            JsonObject o = new JsonObject();
            o.addProperty("ad_id", s.source);
            o.add("pos_ids", mGson.toJsonTree(s.posIds));
            o.add("show_pos_type", mGson.toJsonTree(s.showPos));
            o.addProperty("max_ad_height", s.height);
            o.addProperty("play_interval", s.interval);
            o.addProperty("day_show_times", s.dailyLimit);
            o.addProperty("priority", s.priority);
            o.addProperty("highly_priority", s.pinned);
            data.add(o);
        }
        return data;
    }

    private void genderCategory(HttpExchange ex, Map<String, String> params) throws IOException {
        String category = params.get("category");
        if (category == null || category.trim().isEmpty()) {
            sendError(ex, 400, "missing category");
            return;
        }
        Set<Integer> ids = new HashSet<>();
        for (String s : category.split(",")) {
            Integer id = parseInt(s.trim());
            if (id == null || findTag(id) == null) {
                sendError(ex, 400, "unknown tag id: " + s);
                return;
            }
            ids.add(id);
        }
        mInterestTagIds = ids;
        sendData(ex, JsonNull.INSTANCE);
    }

    private JsonObject sortTags() {
        JsonArray male = new JsonArray();
        JsonArray female = new JsonArray();
        for (Tag t : mCatalogue.tags) {
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("name", t.name);
            ("male".equals(t.gender) ? male : female).add(o);
        }
        JsonObject data = new JsonObject();
        data.add("maleTags", male);
        data.add("femaleTags", female);
        return data;
    }

    /**
     * The first catalogue notice whose [start, end) holds the server's time, pointing at its book
     * (the app's own link and the cover); JSON null when none stands.
     */
    private JsonElement notice(String base) {
        String now = now();
        for (Notice n : mCatalogue.notices) {
            if (n.start.compareTo(now) <= 0 && now.compareTo(n.end) < 0) {
                JsonObject o = new JsonObject();
                o.addProperty("type", n.type);
                o.addProperty("title", n.title);
                o.addProperty("content", n.content);
                o.addProperty("buttonText", n.buttonText);
                o.addProperty("from", n.from);
                o.addProperty("url", "fishreader://openbook?bookid=" + n.bookId + "&addshelf=0&re=4");
                o.addProperty("imageUrl", coverUrl(base, n.bookId));
                return o;
            }
        }
        return JsonNull.INSTANCE;
    }

    /** Test-only: the server's time as "yyyy-MM-dd HH:mm:ss" (null: the clock's). */
    public void setTime(String time) {
        mTime = time;
    }

    /** The server's time as "yyyy-MM-dd HH:mm:ss"; its first 10 characters are the day. */
    private String now() {
        return mTime != null ? mTime
                : LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * One page of a store package. Page 1 of the store tabs (index, male, female) starts with the
     * banner and shelf cards; every page carries the next FEED_PAGE_SIZE books as a 7030 feed card.
     */
    private void home(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        String from = params.get("from");
        Matcher m = HOME_KEY.matcher(from == null ? "" : from);
        if (!m.matches()) {
            sendError(ex, from == null ? 400 : 404, "unknown package: " + from);
            return;
        }
        boolean index = from.equals("yyzs_index");
        boolean store = m.group(1) == null;
        Boolean finished = store ? null : Boolean.valueOf("book_finished".equals(m.group(1)));
        Integer p = parseInt(params.get("page"));
        int page = p == null || p < 1 ? 1 : p;

        List<BookEntry> books = packageBooks(m);

        JsonArray cards = new JsonArray();
        if (page == 1 && store) {
            List<BookEntry> byScore = new ArrayList<>(books);
            byScore.sort(Comparator.comparingDouble((BookEntry b) -> -b.score));
            JsonArray banners = new JsonArray();
            for (BookEntry b : byScore.subList(0, Math.min(3, byScore.size()))) {
                JsonObject item = new JsonObject();
                item.addProperty("item_type", 2710);
                item.addProperty("title", b.title);
                item.addProperty("image", coverUrl(base, b.id) + "?w=720&h=300");
                item.addProperty("jump_url", "function@gotoBookDetail?book_id=" + b.id);
                banners.add(item);
            }
            addCard(cards, 2711, "", "", "", 0, banners, from, page);
            if (index) {
                addCard(cards, 7050, "", "", "", 0, new JsonArray(), from, page);
                addCard(cards, 7121, "选几个感兴趣的标签，为你推荐更对胃口的书", "去选择",
                        "function@gotoPreferenceConfig?key_extra_category=3", 0, new JsonArray(), from, page);
            }
            // 7020 shows one big book and four small ones; 7022 a row of four covers.
            int shelf = index ? books.size() / 5 * 5 : books.size() / 4 * 4;
            JsonArray shelfItems = new JsonArray();
            for (int i = 0; i < shelf; i++) {
                shelfItems.add(bookJson(books.get(i), base, index && i % 5 == 0 ? 7100 : 7101));
            }
            String shelfTitle = index ? "主编力荐" : "热门推荐";
            addCard(cards, index ? 7020 : 7022, shelfTitle, "更多",
                    "function@gotoModulationDisplayMore?source=" + from + "&title=" + shelfTitle + "&use_local=1",
                    0, shelfItems, from, page);
            JsonArray done = new JsonArray();
            for (BookEntry b : books) {
                if (b.finished) {
                    done.add(bookJson(b, base, 7100));
                }
            }
            // Without a jump URL the app pages through the items two at a time ("换一批").
            addCard(cards, 7010, "完本精选", done.size() > 2 ? "换一批" : "", "", 2, done, from, page);
        }
        JsonArray feed = new JsonArray();
        for (int i = (page - 1) * FEED_PAGE_SIZE; i < Math.min(page * FEED_PAGE_SIZE, books.size()); i++) {
            feed.add(bookJson(books.get(i), base, 7100));
        }
        String feedTitle = page > 1 ? "" : store ? "猜你喜欢" : finished ? "完本经典" : "连载佳作";
        addCard(cards, 7030, feedTitle, page > 1 ? "" : "更多",
                "function@gotoModulationDisplayMore?source=" + from + "&title=" + feedTitle, 0, feed, from, page);

        JsonObject data = new JsonObject();
        data.add("cards", cards);
        data.add("activities", index && page == 1 ? activities(base) : new JsonArray());
        sendData(ex, data);
    }

    /** The lucky draw of the catalogue, its tiers in ascending minutes. */
    private JsonObject luckyDraw(String base) {
        List<Tier> tiers = new ArrayList<>(mCatalogue.luckyDraw.tiers);
        tiers.sort(Comparator.comparingInt(t -> t.minutes));
        JsonObject o = mGson.toJsonTree(mCatalogue.luckyDraw).getAsJsonObject();
        o.add("tiers", mGson.toJsonTree(tiers));
        return withBase(o, base).getAsJsonObject();
    }

    /** Today's reading time: the seconds the claims for reading coins reported. */
    private JsonObject readTime() {
        JsonObject o = new JsonObject();
        o.addProperty("readMinutes", mCounts.getOrDefault("readSeconds:" + now().substring(0, 10), 0) / 60);
        return o;
    }

    /** The exit lottery (type 1) once the first lucky-draw tier is read; else type 0, none. */
    private JsonObject exitReward(String base) {
        int first = Integer.MAX_VALUE;
        for (Tier t : mCatalogue.luckyDraw.tiers) {
            first = Math.min(first, t.minutes);
        }
        JsonObject o = new JsonObject();
        o.addProperty("type", readTime().get("readMinutes").getAsInt() >= first ? 1 : 0);
        o.addProperty("url", base + mCatalogue.reader.exitRewardUrl.substring(1));
        return o;
    }

    /**
     * At a chapter with a template (chapter_index), that template's type and what its card shows:
     * type 3 this book's next chapter, 2 two other books, 1 and 4 one. Elsewhere two other books,
     * those of the same category first, then by readers (type: their count).
     */
    private void readerRecommend(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        BookEntry book = findBook(params.get("book_id"));
        if (book == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        Integer index = parseInt(params.get("chapter_index"));
        int template = index == null || index < 0 || index >= book.chapters.size() ? 0 : book.chapters.get(index).template;
        int next = template == 3 ? Math.min(index + 1, book.chapters.size() - 1) : 0;
        List<BookEntry> others = template == 3 ? Collections.singletonList(book) : others(book);
        JsonArray items = new JsonArray();
        for (BookEntry b : others.subList(0, Math.min(template == 1 || template == 4 ? 1 : 2, others.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("bookId", b.id);
            o.addProperty("bookName", b.title);
            o.addProperty("cover", coverUrl(base, b.id));
            o.addProperty("image", coverUrl(base, b.id) + "?w=720&h=300");
            o.addProperty("desc", b.intro);
            o.addProperty("chapterDesc", b.chapters.get(next).text);
            o.addProperty("chapterIndex", next);
            o.addProperty("majorCategory", findCategory(b.categoryId).name);
            o.addProperty("minorCategory", b.subCategory);
            o.addProperty("readerCount", b.readerCount);
            o.addProperty("attr", b.id);
            items.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("style", 1);
        data.addProperty("type", template > 0 ? template : items.size());
        data.addProperty("title", template == 3 ? book.chapters.get(next).title : "读过《" + book.title + "》的人还在读");
        data.addProperty("rcSource", 1);
        data.add("items", items);
        sendData(ex, data);
    }

    /** The app's own web pages (h5/gift, share, lucky, ...): a plain page naming itself and its parameters. */
    private void webPage(HttpExchange ex, String page, Map<String, String> params) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escapeHtml(page)).append("</title></head><body><h1>").append(escapeHtml(page)).append("</h1><ul>");
        for (Map.Entry<String, String> p : new TreeMap<>(params).entrySet()) {
            html.append("<li>").append(escapeHtml(p.getKey())).append(" = ").append(escapeHtml(p.getValue())).append("</li>");
        }
        html.append("</ul></body></html>");
        send(ex, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escapeHtml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The ad-free time left: from now to the end the ad-free claims reached (none: end before start). */
    private JsonObject adFreeTime() {
        JsonObject span = new JsonObject();
        span.addProperty("start", System.currentTimeMillis());
        span.addProperty("end", mAdFreeEnd);
        return span;
    }

    /**
     * The reward claims. Each is recorded; past its limit (per day; the read gift once per book)
     * a claim answers code 1, "already claimed". videoComplete records a watched video.
     */
    private void reward(HttpExchange ex, String action, Map<String, String> params) throws IOException {
        ReaderRules r = mCatalogue.reader;
        String today = ":" + now().substring(0, 10);
        String bookId = params.get("book_id");
        Integer seconds = parseInt(params.get("seconds"));
        boolean granted;
        String message = null;
        switch (action) {
            case "videoComplete":
                granted = claim("videos" + today, Integer.MAX_VALUE);
                break;
            case "claimLogin":
                granted = claim("claimLogin" + today, r.coinReward.dailyLimit);
                message = "获得" + r.rewardValue + "鱼币";
                break;
            case "claimAdFree":
                granted = claim("claimAdFree" + today, r.freeAdReward.dailyLimit);
                if (granted) {
                    mAdFreeEnd = Math.max(mAdFreeEnd, System.currentTimeMillis()) + r.freeAdMinutes * 60_000L;
                }
                message = r.freeAdMinutes + "分钟免广告，另得" + r.rewardValue + "鱼币";
                break;
            case "claimReadGift":
                if (findBook(bookId) == null) {
                    sendError(ex, 404, "no such book: " + bookId);
                    return;
                }
                granted = claim("claimReadGift:" + bookId, 1);
                message = r.readGift;
                break;
            case "claimReadCoin":
                mCounts.merge("readSeconds" + today, seconds == null ? 0 : Math.max(0, seconds), Integer::sum);
                granted = claim("claimReadCoin" + today, r.readCoinLimit);
                message = "获得" + r.readCoins + "鱼币";
                break;
            default:
                sendError(ex, 404, "no such endpoint: POST /Reward/" + action);
                return;
        }
        if (granted) {
            sendData(ex, message == null ? JsonNull.INSTANCE : new JsonPrimitive(message));
        } else {
            sendError(ex, 1, "已领取");
        }
    }

    /** Records one claim under key unless limit claims are recorded there already. */
    private synchronized boolean claim(String key, int limit) {
        if (mCounts.getOrDefault(key, 0) >= limit) {
            return false;
        }
        mCounts.merge(key, 1, Integer::sum);
        return true;
    }

    /** A remote config from the catalogue's "config" object by its key; an unknown key answers 404. */
    private void config(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        JsonElement value = params.get("key") == null ? null : mCatalogue.config.get(params.get("key"));
        if (value == null) {
            sendError(ex, 404, "no such config: " + params.get("key"));
            return;
        }
        sendData(ex, withBase(value, base));
    }

    /** Paths on this server ("/cover/..." string values) as URLs the client can reach. */
    private JsonElement withBase(JsonElement json, String base) {
        return mGson.fromJson(mGson.toJson(json).replace("\"/", "\"" + base), JsonElement.class);
    }

    /** One book with every field the detail page reads; an unknown id answers code 404. */
    private void bookDetail(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        BookEntry b = findBook(params.get("book_id"));
        if (b == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        sendData(ex, detailJson(b, base));
    }

    /** Other books, those of the same category first, then by readers; never the book itself. */
    private void relation(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        BookEntry book = findBook(params.get("book_id"));
        if (book == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        JsonArray data = new JsonArray();
        for (BookEntry b : others(book)) {
            data.add(bookJson(b, base, 0));
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A book's catalogue. The reader sends the chapter index of its record as chapter_id and the
     * book source as order_by (or source): "from" is that source, "chapterId" the id of that chapter.
     */
    private void chapters(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        BookEntry b = findBook(params.get("book_id"));
        if (b == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < b.chapters.size(); i++) {
            JsonObject c = new JsonObject();
            c.addProperty("chapterId", chapterId(b, i));
            c.addProperty("name", b.chapters.get(i).title);
            c.addProperty("bookId", b.id);
            c.addProperty("link", base + "Book/content?book_id=" + b.id + "&chapter_id=" + chapterId(b, i));
            if (b.chapters.get(i).template > 0) {
                c.addProperty("templateBook", true);
                c.addProperty("templateType", b.chapters.get(i).template);
                c.addProperty("templateId", String.valueOf(i));
            }
            list.add(c);
        }
        String source = params.get("order_by") != null ? params.get("order_by") : params.get("source");
        Integer index = parseInt(params.get("chapter_id"));
        JsonObject data = new JsonObject();
        data.add("chapters", list);
        data.addProperty("from", source == null || source.isEmpty() ? DEFAULT_SOURCE : source);
        data.addProperty("chapterId", index == null || index < 0 || index >= b.chapters.size() ? null : chapterId(b, index));
        data.add("userLostPoints", new JsonArray());
        data.addProperty("pointStep", 0);
        data.addProperty("pointTimes", 0);
        sendData(ex, data);
    }

    /** The body text of each chapter id given (comma-separated), without its title. */
    private void content(HttpExchange ex, Map<String, String> params) throws IOException {
        BookEntry b = findBook(params.get("book_id"));
        String ids = params.get("chapter_id");
        if (b == null || ids == null) {
            sendError(ex, 404, "no such book or chapter: " + params);
            return;
        }
        JsonArray data = new JsonArray();
        for (String id : ids.split(",")) {
            int i = 0;
            while (i < b.chapters.size() && !chapterId(b, i).equals(id)) {
                i++;
            }
            if (i == b.chapters.size()) {
                sendError(ex, 404, "no such chapter: " + id);
                return;
            }
            JsonObject o = new JsonObject();
            o.addProperty("bookId", b.id);
            o.addProperty("content", b.chapters.get(i).text);
            data.add(o);
        }
        sendData(ex, data);
    }

    /** A book as the detail page reads it: the list fields plus licence, download and share fields. */
    private JsonObject detailJson(BookEntry b, String base) {
        JsonObject o = bookJson(b, base, 0);
        o.addProperty("legal", b.legal);
        JsonArray urls = new JsonArray();
        for (String path : b.downloadUrls == null ? Collections.<String>emptyList() : b.downloadUrls) {
            urls.add(base + path.substring(1));
        }
        o.add("downloadUrls", urls);
        o.addProperty("copyrightCpId", b.copyrightCpId);
        o.addProperty("operationCpId", b.operationCpId);
        o.addProperty("shareTitle", b.shareTitle);
        return o;
    }

    /** Adds a card in the shape TemplateCardBase.parse reads; a card without items is left out. */
    private static void addCard(JsonArray cards, int type, String title, String actionText,
                                String actionJump, int minCapacity, JsonArray items, String from, int page) {
        if (items.size() == 0 && type != 7050 && type != 7121) {
            return;
        }
        JsonObject attr = new JsonObject();
        attr.addProperty("title", title);
        attr.addProperty("label", "");
        attr.addProperty("action_text", actionText);
        attr.addProperty("action_jump", actionJump);
        JsonObject stat = new JsonObject();
        stat.addProperty("label", from);
        stat.addProperty("title", title);
        stat.addProperty("loc", "{\"eid\":" + type + ",\"page\":" + page + ",\"p1\":" + cards.size() + "}");
        stat.addProperty("ext", "modid=" + type);
        JsonObject card = new JsonObject();
        card.addProperty("card_type", type);
        card.addProperty("min_capacity", Math.min(minCapacity, items.size()));
        card.addProperty("max_capacity", items.size());
        card.add("card_attr", attr);
        card.add("stat", stat);
        card.add("items", items);
        cards.add(card);
    }

    /** A store package's books (the key's gender and serial/finished part), interest tags first, then by readers. */
    private List<BookEntry> packageBooks(Matcher m) {
        Boolean finished = m.group(1) == null ? null : Boolean.valueOf("book_finished".equals(m.group(1)));
        List<BookEntry> books = new ArrayList<>();
        for (BookEntry b : mCatalogue.books) {
            if ((m.group(2) == null || m.group(2).equals(b.gender)) && (finished == null || finished == b.finished)) {
                books.add(b);
            }
        }
        Set<Integer> interest = mInterestTagIds;
        books.sort(Comparator.comparingInt((BookEntry b) -> -interestHits(b, interest))
                .thenComparingLong(b -> -b.readerCount).thenComparing(b -> b.id));
        return books;
    }

    /**
     * The store's activities (those this server was started with): the float widget routes to the
     * best-scored book, the read gift gives the most-read book, the gift popup opens the gift page.
     */
    private JsonArray activities(String base) {
        BookEntry best = Collections.max(mCatalogue.books, Comparator.comparingDouble((BookEntry b) -> b.score));
        BookEntry gift = Collections.max(mCatalogue.books, Comparator.comparingLong((BookEntry b) -> b.readerCount));
        JsonArray list = new JsonArray();
        for (String type : mActivities) {
            JsonObject a = new JsonObject();
            a.addProperty("type", type);
            if (type.equals("recommend_float_widget")) {
                a.addProperty("bgImgUrl", coverUrl(base, best.id) + "?w=120&h=120");
                a.addProperty("actionUrl", "function@gotoBookDetail?book_id=" + best.id);
                a.addProperty("needLogin", false);
            } else if (type.equals("new_user_read_gift")) {
                ReadGift rules = mCatalogue.readGift;
                a.addProperty("title", rules.title);
                a.addProperty("desc", "读《" + gift.title + "》" + rules.readTime + "分钟，领新人礼包");
                a.addProperty("book_id", gift.id);
                a.add("book", bookJson(gift, base, 0));
                a.addProperty("cover", coverUrl(base, gift.id));
                a.addProperty("day_show_times", rules.dayShowTimes);
                a.addProperty("show_days", rules.showDays);
                a.addProperty("read_chapter", Math.min(rules.readChapter, gift.chapters.size()));
                a.addProperty("read_time", rules.readTime * 60);
                a.addProperty("show_after_minutes", rules.showAfterMinutes);
            } else if (type.equals("new_user_gift")) {
                a.addProperty("actUrl", "webview@" + base + mCatalogue.readGift.giftPage.substring(1));
                a.addProperty("giftPopBanner", coverUrl(base, gift.id) + "?w=600&h=720");
            }
            list.add(a);
        }
        return list;
    }

    /** The categories by gender: {"male":[{id,name}],"female":[...]}. */
    private JsonObject bookCategories() {
        JsonObject data = new JsonObject();
        data.add("male", new JsonArray());
        data.add("female", new JsonArray());
        for (Category c : mCatalogue.categories) {
            JsonObject o = new JsonObject();
            o.addProperty("id", String.valueOf(c.id));
            o.addProperty("name", c.name);
            data.getAsJsonArray(c.gender).add(o);
        }
        return data;
    }

    /**
     * One page (start, limit) of the books of a category (major), sub-category (minor, its name),
     * status (0 serial, 1 finished) and word band (words 1-5), sorted by type; without major, of
     * the whole catalogue (the rank lists). data.category holds the major's sub-categories.
     */
    private void booksByMajor(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        String type = params.get("type");
        Comparator<BookEntry> order = sortOrder(type);
        if (order == null) {
            sendError(ex, 400, "unknown type: " + type);
            return;
        }
        Integer major = parseInt(params.get("major"));
        String minor = params.get("minor");
        Integer status = parseInt(params.get("status"));
        Integer words = parseInt(params.get("words"));
        List<BookEntry> books = new ArrayList<>();
        Set<String> minors = new LinkedHashSet<>();
        for (BookEntry b : mCatalogue.books) {
            if (major != null && b.categoryId != major) {
                continue;
            }
            if (major != null) {
                minors.add(b.subCategory);
            }
            if ((minor == null || minor.equals(b.subCategory)) && (status == null || (status == 1) == b.finished)
                    && (words == null || words >= 1 && words < WORD_BANDS.length
                    && b.wordCount >= WORD_BANDS[words - 1] && b.wordCount < WORD_BANDS[words])) {
                books.add(b);
            }
        }
        books.sort(order.thenComparing(b -> b.id));
        JsonArray chips = new JsonArray();
        for (String name : minors) {
            JsonObject o = new JsonObject();
            o.addProperty("id", name);
            o.addProperty("name", name);
            chips.add(o);
        }
        JsonArray list = new JsonArray();
        for (BookEntry b : page(books, params)) {
            JsonObject o = bookJson(b, base, 0);
            o.addProperty("brief", o.get("shortIntro").getAsString());
            o.addProperty("category", o.get("categoryName").getAsString());
            o.addProperty("sortType", type);
            o.addProperty("collectionCount", collections(b));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("category", chips);
        data.add("list", list);
        sendData(ex, data);
    }

    /** The sort of a list type; the rank types share the field of a category sort. */
    private static Comparator<BookEntry> sortOrder(String type) {
        switch (type == null ? "" : type) {
            case "hot":
            case "popular":
                return Comparator.comparingLong(b -> -b.readerCount);
            case "new":
            case "soaring":
                return Comparator.comparing((BookEntry b) -> b.updateTime).reversed();
            case "collection":
            case "retain":
                return Comparator.comparingLong(b -> -collections(b));
            case "score":
            case "hotsearch":
                return Comparator.comparingDouble(b -> -b.score);
            default:
                return null;
        }
    }

    /** A book's collections (shelf adds): its readers weighted by its score out of 10. */
    private static long collections(BookEntry b) {
        return Math.round(b.readerCount * b.score / 10);
    }

    /** The books of a store package (mid: a /Book/home key), as that package orders them. */
    private void listBooks(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        String mid = params.get("mid");
        Matcher m = HOME_KEY.matcher(mid == null ? "" : mid);
        if (!m.matches()) {
            sendError(ex, 404, "unknown package: " + mid);
            return;
        }
        JsonArray data = new JsonArray();
        for (BookEntry b : packageBooks(m)) {
            data.add(bookJson(b, base, 0));
        }
        sendData(ex, data);
    }

    /** One page (start, limit) of the books whose title or author holds the keyword, by readers. */
    private void search(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        String keyword = params.get("keyword") == null ? "" : params.get("keyword").trim();
        if (keyword.isEmpty()) {
            sendError(ex, 400, "missing keyword");
            return;
        }
        List<BookEntry> hits = new ArrayList<>();
        for (BookEntry b : mCatalogue.books) {
            if (b.title.contains(keyword) || b.author.contains(keyword)) {
                hits.add(b);
            }
        }
        hits.sort(Comparator.comparingLong(b -> -b.readerCount));
        JsonArray data = new JsonArray();
        for (BookEntry b : page(hits, params)) {
            data.add(bookJson(b, base, 0));
        }
        sendData(ex, data);
    }

    private static List<BookEntry> page(List<BookEntry> books, Map<String, String> params) {
        Integer start = parseInt(params.get("start"));
        Integer limit = parseInt(params.get("limit"));
        int from = Math.min(books.size(), start == null ? 0 : Math.max(0, start));
        return books.subList(from, Math.min(books.size(), from + (limit == null ? 20 : Math.max(0, limit))));
    }

    /** A book as the app's Book bean reads it (Gson field names), plus the item's item_type. */
    private JsonObject bookJson(BookEntry b, String base, int itemType) {
        JsonObject o = new JsonObject();
        o.addProperty("item_type", itemType);
        o.addProperty("id", b.id);
        o.addProperty("title", b.title);
        o.addProperty("author", b.author);
        o.addProperty("cover", coverUrl(base, b.id));
        o.addProperty("intro", b.intro);
        int dot = b.intro.indexOf('。');
        o.addProperty("shortIntro", dot < 0 ? b.intro : b.intro.substring(0, dot + 1));
        String category = findCategory(b.categoryId).name;
        o.addProperty("majorCate", category);
        o.addProperty("minorCate", b.subCategory);
        o.addProperty("categoryName", category);
        o.addProperty("subCategoryName", b.subCategory);
        o.add("tags", mGson.toJsonTree(tagNames(b)));
        o.addProperty("wordCount", b.wordCount);
        o.addProperty("isOver", b.finished ? 1 : 0);
        o.addProperty("status", b.finished ? 1 : 0);
        o.addProperty("score", b.score);
        o.addProperty("readerCount", b.readerCount);
        o.addProperty("popularity", b.readerCount);
        o.addProperty("chapterCount", b.chapters.size());
        o.addProperty("updateTime", b.updateTime);
        return o;
    }

    /** A small generated PNG for a catalogue book: one colour per book, size from w/h (max 720). */
    private void sendCover(HttpExchange ex, String id, Map<String, String> params) throws IOException {
        if (findBook(id) == null) {
            sendError(ex, 404, "no such book: " + id);
            return;
        }
        Integer w = parseInt(params.get("w"));
        Integer h = parseInt(params.get("h"));
        w = w == null ? 90 : Math.max(1, Math.min(720, w));
        h = h == null ? 120 : Math.max(1, Math.min(720, h));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color color = Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.55f, 0.85f);
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        g.fillRect(0, h * 3 / 4, w, h - h * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** The reader's recorded state: each book's saved chapter and the reading history. */
    private JsonObject bookStatus() {
        JsonObject progress = new JsonObject();
        synchronized (mProgress) {
            for (Map.Entry<String, Integer> e : mProgress.entrySet()) {
                progress.addProperty(e.getKey(), e.getValue());
            }
        }
        JsonObject data = new JsonObject();
        data.add("progress", progress);
        synchronized (mHistory) {
            data.add("history", mGson.toJsonTree(mHistory));
        }
        return data;
    }

    /** Form fields book_id and chapter_index; the index must name a chapter of the book. */
    private void saveProgress(HttpExchange ex, Map<String, String> form) throws IOException {
        BookEntry b = findBook(form.get("book_id"));
        Integer index = parseInt(form.get("chapter_index"));
        if (b == null || index == null || index < 0 || index >= b.chapters.size()) {
            sendError(ex, 400, "no such book or chapter: " + form);
            return;
        }
        mProgress.remove(b.id);
        mProgress.put(b.id, index);
        JsonObject data = new JsonObject();
        data.addProperty("bookId", b.id);
        data.addProperty("chapterIndex", index);
        data.addProperty("chapterId", chapterId(b, index));
        sendData(ex, data);
    }

    /** Puts the book of book_id first in the reading history. */
    private void historySync(HttpExchange ex, Map<String, String> params) throws IOException {
        BookEntry b = findBook(params.get("book_id"));
        if (b == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        synchronized (mHistory) {
            mHistory.remove(b.id);
            mHistory.add(0, b.id);
        }
        sendData(ex, JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- helpers

    /** The other books, those of the book's category first, then by readers. */
    private List<BookEntry> others(BookEntry book) {
        List<BookEntry> others = new ArrayList<>(mCatalogue.books);
        others.remove(book);
        others.sort(Comparator.comparingInt((BookEntry b) -> b.categoryId == book.categoryId ? 0 : 1)
                .thenComparingLong(b -> -b.readerCount));
        return others;
    }

    /** A chapter's stable id: the book id and the chapter's number. */
    private static String chapterId(BookEntry b, int index) {
        return b.id + "_" + (index + 1);
    }

    private static String coverUrl(String base, String id) {
        return base + "cover/" + id + ".png";
    }

    private List<String> tagNames(BookEntry b) {
        List<String> names = new ArrayList<>();
        for (int id : b.tagIds) {
            names.add(findTag(id).name);
        }
        return names;
    }

    private static int interestHits(BookEntry b, Set<Integer> interest) {
        int hits = 0;
        for (int id : b.tagIds) {
            hits += interest.contains(id) ? 1 : 0;
        }
        return hits;
    }

    private BookEntry findBook(String id) {
        for (BookEntry b : mCatalogue.books) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    private Tag findTag(int id) {
        for (Tag t : mCatalogue.tags) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    private Category findCategory(int id) {
        for (Category c : mCatalogue.categories) {
            if (c.id == id) {
                return c;
            }
        }
        throw new IllegalStateException("catalogue names an unknown category " + id);
    }

    private static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        try {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return params;
    }

    private void sendData(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", mGson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private void sendError(HttpExchange ex, int status, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", status);
        o.addProperty("msg", message);
        // App codes (below 100, such as 1 "already claimed") come in a successful HTTP answer.
        send(ex, status < 100 ? 200 : status, "application/json; charset=utf-8", mGson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Reads catalogue.json, which the build puts on the test class path next to this class. */
    private Catalogue loadCatalogue() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                StubBackend.class.getResourceAsStream("catalogue.json"), StandardCharsets.UTF_8)) {
            return mGson.fromJson(reader, Catalogue.class);
        }
    }

    // ---------------------------------------------------------------- catalogue shape

    private static class Catalogue {
        List<Category> categories;
        List<Tag> tags;
        List<BookEntry> books;
        List<Notice> notices;
        ReaderRules reader;
        LuckyDraw luckyDraw;
        JsonObject config;
        List<AdSlot> adSlots;
        ReadGift readGift;
    }

    /** The new-user gifts of /Book/home: the read gift's rules, and the gift popup's page. */
    private static class ReadGift {
        String title;
        /** In minutes; the store sends it in seconds. */
        int readTime;
        int readChapter;
        int dayShowTimes;
        int showDays;
        int showAfterMinutes;
        String giftPage;
    }

    /** The reader's reward rules; /Reader/config serves them whole. */
    private static class ReaderRules {
        int rewardValue;
        Offer coinReward;
        Offer freeAdReward;
        int freeAdMinutes;
        /** Coins per reading claim, and reading claims per day. */
        int readCoins;
        int readCoinLimit;
        String readGift;
        String exitRewardUrl;
    }

    private static class Offer {
        int dailyLimit;
        String promptText;
    }

    private static class LuckyDraw {
        String linkUrl;
        String iconUrl;
        List<Tier> tiers;
    }

    private static class Tier {
        int minutes;
        String rewardText;
        String gifUrl;
    }

    /** An ad slot of the reader: its source (AdConfigManager's type), SDK ids and placing. */
    private static class AdSlot {
        int source;
        List<String> posIds;
        /** "1" an ad-only page, "2" an ad in a text page. */
        List<String> showPos;
        int height;
        int interval;
        /** -1 without a daily limit. */
        int dailyLimit;
        int priority;
        int pinned;
    }

    private static class Category {
        int id;
        String name;
        String gender;
    }

    private static class Tag {
        int id;
        String name;
        String gender;
    }

    private static class BookEntry {
        String id;
        String title;
        String author;
        String gender;
        int categoryId;
        String subCategory;
        int[] tagIds;
        long wordCount;
        boolean finished;
        double score;
        long readerCount;
        String updateTime;
        /** Path on this server, e.g. "/cover/10003.png?w=360&h=640"; absent when none. */
        String recommendImage;
        String intro;
        List<Chapter> chapters;
        boolean legal;
        /** Paths on this server the whole book is downloaded from, e.g. its catalogue. */
        List<String> downloadUrls;
        String copyrightCpId;
        String operationCpId;
        String shareTitle;
    }

    private static class Chapter {
        String title;
        String text;
        /** Its chapter-end template: 1 one book, 2 two books, 3 the next chapter, 4 an image; 0 none. */
        int template;
    }

    /** An operation notice standing from start to end ("yyyy-MM-dd HH:mm:ss") for one book. */
    private static class Notice {
        String type;
        String title;
        String content;
        String buttonText;
        String from;
        String bookId;
        String start;
        String end;
    }
}
