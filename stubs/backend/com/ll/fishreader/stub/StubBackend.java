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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    /** Tag ids of the last POST /Gender/category; books with these tags come first in /Book/home. */
    private volatile Set<Integer> mInterestTagIds = Collections.emptySet();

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

        List<BookEntry> books = new ArrayList<>();
        for (BookEntry b : mCatalogue.books) {
            if ((m.group(2) == null || m.group(2).equals(b.gender)) && (finished == null || finished == b.finished)) {
                books.add(b);
            }
        }
        Set<Integer> interest = mInterestTagIds;
        books.sort(Comparator.comparingInt((BookEntry b) -> -interestHits(b, interest))
                .thenComparingLong(b -> -b.readerCount).thenComparing(b -> b.id));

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
        addCard(cards, 7030, feedTitle, "", "", 0, feed, from, page);

        JsonObject data = new JsonObject();
        data.add("cards", cards);
        data.add("activities", new JsonArray());
        sendData(ex, data);
    }

    /** One book with every field the detail page reads; an unknown id answers code 404. */
    private void bookDetail(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        BookEntry b = findBook(params.get("book_id"));
        if (b == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        sendData(ex, bookJson(b, base, 0));
    }

    /** Other books, those of the same category first, then by readers; never the book itself. */
    private void relation(HttpExchange ex, Map<String, String> params, String base) throws IOException {
        BookEntry book = findBook(params.get("book_id"));
        if (book == null) {
            sendError(ex, 404, "no such book: " + params.get("book_id"));
            return;
        }
        List<BookEntry> others = new ArrayList<>(mCatalogue.books);
        others.remove(book);
        others.sort(Comparator.comparingInt((BookEntry b) -> b.categoryId == book.categoryId ? 0 : 1)
                .thenComparingLong(b -> -b.readerCount));
        JsonArray data = new JsonArray();
        for (BookEntry b : others) {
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

    /** Adds a card in the shape TemplateCardBase.parse reads; a card without items is left out. */
    private static void addCard(JsonArray cards, int type, String title, String actionText,
                                String actionJump, int minCapacity, JsonArray items, String from, int page) {
        if (items.size() == 0 && type != 7050) {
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

    // ---------------------------------------------------------------- helpers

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
        send(ex, status, "application/json; charset=utf-8", mGson.toJson(o).getBytes(StandardCharsets.UTF_8));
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
        List<AdSlot> adSlots;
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
    }

    private static class Chapter {
        String title;
        String text;
    }
}
