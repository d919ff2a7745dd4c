/*
 * Part of the stand-in for the app's SOAP web service (see SoapServer): the course catalogue —
 * the online course list, the hot, new and promoted lists, the categories and a category's
 * courses, the course search, the Q&A search, and the home carousel.
 *
 * Every course item is CourseMethods.book(course, files): the stored course as the app's Book
 * reads it. Pages count from 1; a page below 1 is read as 1; past the end a page is empty.
 *
 * Stored in seed.json, beside the "courses" (see CourseMethods), each course having a
 * CategoryId: "categories" [{ID, Name, SubCategories: [{ID, Name}]}], the shape the app reads
 * (a category without sub-categories has an empty list, and its own courses); "promotedCourses",
 * the ProductIds of the promoted list in their order; "carousel" [{PictureUrl (a served file
 * name)}]. The Q&A questions are the "shares" with a course ProductId (see ShareMethods).
 */
package soapstub;

import static soapstub.Store.error;
import static soapstub.Store.find;
import static soapstub.Store.num;
import static soapstub.Store.params;
import static soapstub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CatalogMethods {

    /** Courses a page: the online list, the hot/new lists and the search, a category's list. */
    static final int ONLINE_PAGE = 4, LIST_PAGE = 10, CATEGORY_PAGE = 30;

    private static final Comparator<JsonObject> BY_ID =
            Comparator.comparingInt(c -> num(c, "ProductId", 0));

    private final Store store;
    private final ShareMethods shares;

    CatalogMethods(Store store) {
        this.store = store;
        this.shares = new ShareMethods(store);
    }

    // ---- lists ----

    /** {page (from 1), userid, sid} → the online course list by ProductId, four a page. */
    public String AppGetHomePageTen(String json, String files) {
        return page(courses(BY_ID), pageOf(params(json)), ONLINE_PAGE, files).toString();
    }

    /** {page (from 1)} → the hot list, ClickCount (a number as text) highest first, ten a page. */
    public String AppGetProductFire(String json, String files) {
        return page(courses(hot()), pageOf(params(json)), LIST_PAGE, files).toString();
    }

    /** {page (from 1)} → the newest courses first (the highest ProductId), ten a page. */
    public String AppGetProductNew(String json, String files) {
        return page(courses(BY_ID.reversed()), pageOf(params(json)), LIST_PAGE, files).toString();
    }

    /** {page "1"} → the promoted courses in the order of "promotedCourses"; other pages are empty. */
    public String AppGetProductHome(String json, String files) {
        JsonArray out = new JsonArray();
        if (pageOf(params(json)) == 1) {
            for (JsonElement id : store.array("promotedCourses")) {
                JsonObject course = find(store.array("courses"), "ProductId", id.getAsString());
                if (course != null) {
                    out.add(CourseMethods.book(course, files));
                }
            }
        }
        return out.toString();
    }

    /** No parameter → {"new": AppGetProductNew's first four, "fire": AppGetProductFire's first four}. */
    public String AppGetHomePageForMobile(String json, String files) {
        JsonObject out = new JsonObject();
        out.add("new", page(courses(BY_ID.reversed()), 1, ONLINE_PAGE, files));
        out.add("fire", page(courses(hot()), 1, ONLINE_PAGE, files));
        return out.toString();
    }

    // ---- categories ----

    /** {enterpriseid} (one enterprise; not checked) → [{ID, Name, SubCategories: [{ID, Name}]}]. */
    public String AppGetCategory(String json, String files) {
        return store.array("categories").toString();
    }

    /**
     * {userid, sid, categoryid, page (from 1)} → that category's courses by ProductId, thirty a
     * page: a sub-category's own, or a group's and all its sub-categories'; an unknown id →
     * {Error}.
     */
    public String AppGetProductByCateforyId(String json, String files) {
        JsonObject p = params(json);
        String categoryId = str(p, "categoryid");
        Set<String> ids = new HashSet<>();
        for (JsonElement e : store.array("categories")) {
            JsonObject group = e.getAsJsonObject();
            boolean whole = str(group, "ID").equals(categoryId);
            if (whole) {
                ids.add(categoryId);
            }
            for (JsonElement s : group.getAsJsonArray("SubCategories")) {
                String sub = str(s.getAsJsonObject(), "ID");
                if (whole || sub.equals(categoryId)) {
                    ids.add(sub);
                }
            }
        }
        if (ids.isEmpty()) {
            return error("该分类不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject course : courses(BY_ID)) {
            if (ids.contains(str(course, "CategoryId"))) {
                all.add(course);
            }
        }
        return page(all, pageOf(p), CATEGORY_PAGE, files).toString();
    }

    // ---- search ----

    /**
     * The courses whose ProductName or Author contains name (ignoring case; an empty name matches
     * all), by ProductId, ten a page. With "searchtype" ({userid, sid, name, page, searchtype}) →
     * {"searchcount": the number of matches, "serchproducts" (spelled so): the page}; without it
     * ({name, page, type}; type is not used) → the page as a plain array.
     */
    public String AppSearchProduct(String json, String files) {
        JsonObject p = params(json);
        String name = str(p, "name").toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject course : courses(BY_ID)) {
            if (str(course, "ProductName").toLowerCase(Locale.ROOT).contains(name)
                    || str(course, "Author").toLowerCase(Locale.ROOT).contains(name)) {
                found.add(course);
            }
        }
        JsonArray page = page(found, pageOf(p), LIST_PAGE, files);
        if (!p.has("searchtype")) {
            return page.toString();
        }
        JsonObject out = new JsonObject();
        out.addProperty("searchcount", found.size());
        out.add("serchproducts", page);
        return out.toString();
    }

    /**
     * {userid, sid, page (from 0), sharekey} → the Q&A questions (shares under a course, i.e. a
     * ProductId other than "0" and "-1") whose ShareTitle or ShareContent contains sharekey
     * (ignoring case), newest first, ten a page, shaped as AppGetPageProductShareByProductId's
     * items (Shareisupvote for userid, the first six replies).
     */
    public String AppSearchProductShare(String json, String files) {
        JsonObject p = params(json);
        String key = str(p, "sharekey").toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement e : store.array("shares")) {
            JsonObject share = e.getAsJsonObject();
            String productId = str(share, "ProductId");
            if (!productId.equals("0") && !productId.equals("-1")
                    && (str(share, "ShareTitle").toLowerCase(Locale.ROOT).contains(key)
                        || str(share, "ShareContent").toLowerCase(Locale.ROOT).contains(key))) {
                found.add(share);
            }
        }
        JsonArray page = new JsonArray();
        // The Q&A search pages from 0.
        for (JsonElement e : Store.page(found, Math.max(0, Store.num(p, "page", 0)), LIST_PAGE)) {
            page.add(shares.share(e.getAsJsonObject(), str(p, "userid"), 0, 6, files));
        }
        return page.toString();
    }

    // ---- carousel ----

    /**
     * {enterpriseid} (one enterprise; not checked) → the carousel [{PictureUrl, Picture,
     * DefaultPicture}], all three files + the picture (Pictrue has no field for a target course).
     */
    public String AppGetPictureNavigation(String json, String files) {
        JsonArray out = new JsonArray();
        for (JsonElement e : store.array("carousel")) {
            String url = files + str(e.getAsJsonObject(), "PictureUrl");
            JsonObject picture = new JsonObject();
            picture.addProperty("PictureUrl", url);
            picture.addProperty("Picture", url);
            picture.addProperty("DefaultPicture", url);
            out.add(picture);
        }
        return out.toString();
    }

    // ---- helpers ----

    /** ClickCount highest first, then ProductId. */
    private static Comparator<JsonObject> hot() {
        return Comparator.<JsonObject>comparingInt(c -> num(c, "ClickCount", 0)).reversed()
                .thenComparing(BY_ID);
    }

    /** The stored courses in that order. */
    private List<JsonObject> courses(Comparator<JsonObject> order) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : store.array("courses")) {
            all.add(e.getAsJsonObject());
        }
        all.sort(order);
        return all;
    }

    /** The "page" key, from 1; missing, bad or below 1 → 1. */
    private static int pageOf(JsonObject p) {
        return Math.max(1, num(p, "page", 1));
    }

    /** Page (from 1) of size of the courses, as Books. */
    private static JsonArray page(List<JsonObject> courses, int page, int size, String files) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < courses.size() && i < page * size; i++) {
            out.add(CourseMethods.book(courses.get(i), files));
        }
        return out;
    }
}
