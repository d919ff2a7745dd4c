/*
 * Wraps remote calls for books, categories, search, product details, comments, shares, replies,
 * votes and user info. Each public method puts its request fields into a LinkedHashMap, turns it
 * into one JSON string with Gson, and passes an operation name, a parameter name and that string
 * to HttpUtil.getSoap. The course practice call uses HttpUtilss.getSoap instead, and getCategory
 * and sendShare build their arguments differently. List methods expect a JSON array and map it to
 * model objects through Gson; most of them fall back to a single model object holding the server's
 * Error text when the body is a JSON object. Action methods reduce a JSON object to a boolean from
 * Message, or to Result or Error text. The class has no fields, so calls share no state and can
 * run in any order, and each call makes its own Gson.
 */
package com.jg.bmwyxx.service;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Category;
import com.jg.bmwyxx.model.Comment;
import com.jg.bmwyxx.model.CoursePractice;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareContent;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.parse.ServerDataParseUtils;
import com.jg.bmwyxx.utils.HttpUtil;
import com.jg.bmwyxx.utils.HttpUtilss;
import com.jg.bmwyxx.utils.StringUtil;
import com.jg.zz.WEBURL.ZZWebUrlStringFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类名: ShelfCityService
 * @描述: 书架&书城类
 */
public class ShelfCityService {

    /**
     * 获取热门图书
     *
     * @param page
     * @return
     */
    public List<Book> getPopularBook(String page) {
        // Stays null unless the body parses as a JSON array. A missing response and an object
        // body, such as an error object, both return null rather than an empty list, because this
        // method has no Error fallback.
        List<Book> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        // The LinkedHashMap keeps insertion order, so the JSON lists keys in the order they are
        // put. For page "2", Gson produces {"page":"2"}, with the page kept as a string rather
        // than a number.
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        // The JSON goes out under the parameter name "pageInfo". A null reply skips parsing
        // entirely and the method returns null.
        String result = HttpUtil.getSoap("AppGetProductFire",
                "pageInfo", linkedJson);

        if (result != null) {
            try {
                // Parsing with JSONArray first confirms that the body is an array. Its toString is
                // then handed to Gson with a TypeToken, so the elements become Book instances
                // rather than generic maps; later list methods repeat this two-step parse.
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * Requests the home page with null for both the parameter name and the value, and expects a
     * JSON object holding two arrays. A non-null result always has exactly two entries: index 0
     * from "new" and index 1 from "fire". A missing key or a non-object body throws before the
     * outer list exists, so the method then returns null.
     */
    public List<List<Book>> getHomePageBook() {
        List<List<Book>> books = null;
        Gson gson = new Gson();

        String result = HttpUtil.getSoap("AppGetHomePageForMobile",
                null, null);

        if (result != null) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONArray jsonArrayNew = jsonObj.getJSONArray("new");
                JSONArray jsonArrayFire = jsonObj.getJSONArray("fire");
                // Created only after both arrays were found, so a half-filled outer list is never
                // returned; the add order below fixes what each index means.
                books = new ArrayList<List<Book>>();
                List<Book> bookNews = gson.fromJson(jsonArrayNew.toString(), new TypeToken<List<Book>>() {
                }.getType());
                List<Book> bookFires = gson.fromJson(jsonArrayFire.toString(), new TypeToken<List<Book>>() {
                }.getType());
                books.add(bookNews);
                books.add(bookFires);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return books;
    }

    /**
     * Fetches a page of books for a user and session under "teninfo". A null response returns
     * null. Otherwise the result is a list: the parsed books for an array body, one Book carrying
     * the "Error" text for an object body, or an empty list when the body is neither.
     */
    public List<Book> getOnlineBooklist(String pageindex, String userid, String sid) {
        List<Book> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("page", pageindex);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetHomePageTen",
                "teninfo", linkedJson);
        if (result == null) {
            return null;
        }
        // Creating the empty list first is what lets the catch block add an error Book. When the
        // array parse succeeds, Gson's list replaces this one.
        products = new ArrayList<Book>();
        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
                if (result != null) {
                    try {
                        // Reached only when the body is not a JSON array. Example: the body
                        // {"Error":"x"} yields a one-element list whose Book has error "x". If
                        // "Error" is absent or the body is not an object, the exception is caught
                        // here, nothing is added, and the empty list is returned.
                        JSONObject jsonObj = new JSONObject(result);
                        Book book = new Book();
                        book.setError(jsonObj.getString("Error"));
                        products.add(book);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return products;
    }

    /**
     * Fetches navigation pictures for an enterprise under "enterpriseinfo". Like
     * getOnlineBooklist, it returns null only when there is no response. Its fallback differs: any
     * body that is not an array yields a list with one default Pictrue, and no text is read from
     * the body.
     */
    public List<Pictrue> getPopularPictrue(String enterpriseid) {
        List<Pictrue> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("enterpriseid", enterpriseid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetPictureNavigation",
                "enterpriseinfo", linkedJson);
        if (result == null) {
            return null;
        }
        products = new ArrayList<Pictrue>();
        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Pictrue>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
                if (result != null) {
                    try {
                        // Added without looking at the body, so any reply that is not an array,
                        // including an error object, gives a one-element list of an empty Pictrue.
                        Pictrue pictrue = new Pictrue();
                        products.add(pictrue);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return products;
    }

    /**
     * 获取热门推荐图书
     *
     * @return
     */
    public List<Book> getPromotionBook() {
        // Uses the same "pageInfo" shape as getPopularBook but always asks for page "1", so only
        // the first page is fetched here. A null reply or a non-array body returns null.
        List<Book> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("page", "1");
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetProductHome",
                "pageInfo", linkedJson);

        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * 获取最新图书
     *
     * @param page
     * @return
     */
    public List<Book> getNewBook(String page) {
        // Same flow as getPopularBook against "AppGetProductNew". The caller's page string is sent
        // unchanged, and any failure, including an object body, gives null.
        List<Book> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetProductNew",
                "pageInfo", linkedJson);
        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * 分类筛选获取图书
     *
     * @param userid     用户ID
     * @param sid        sid
     * @param categoryid 目录
     * @param page       页码
     * @return result 图书列表
     */
    public List<Book> getCategoryBook(String userid, String sid, String categoryid, String page) {
        // Returns null only when getSoap returns null. Otherwise it returns a list holding either
        // the parsed books, a single Book carrying the server's Error text, or nothing when the
        // body is neither an array nor an object with "Error". The operation name is sent exactly
        // as spelled, so changing the spelling changes the operation requested.
        List<Book> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("categoryid", categoryid);
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetProductByCateforyId",
                "categoryinfo", linkedJson);
        if (result == null) {
            return null;
        }
        products = new ArrayList<Book>();
        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
                if (result != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        Book book = new Book();
                        book.setError(jsonObj.getString("Error"));
                        products.add(book);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return products;
    }

    /**
     * 获取所有分类目录
     *
     * @return
     */
    public List<Category> getCategory(String fatherid, String gradedFlag) {
        List<Category> products = null;
        // No JSON body is built here. fatherid and gradedFlag go straight into getSoap's second
        // and third arguments, which other methods use for the parameter name and the JSON string.
        // Any failure, including an object body, leaves the result null.
        String result = HttpUtil.getSoap("AppGetCategory",
                fatherid, gradedFlag);
        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                Gson gson = new Gson();
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Category>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * 搜索
     *
     * @param keyword 关键字
     * @return
     */
    public List<Book> getSearchProduct(String keyword) {
        // Always requests page "1" with type "0", so a caller can only reach the first page of
        // results. The two-argument overload below lets the caller choose the type. A null reply
        // or a non-array body yields null.
        List<Book> products = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("name", keyword);
        linkedHashMap.put("page", "1");
        linkedHashMap.put("type", "0");//0 全部查询，1 学习中的搜索
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppSearchProduct",
                "searchinfo", linkedJson);

        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * 搜索
     *
     * @param name 关键字
     * @param type 0 全部查询，1 学习中的搜索
     * @return
     */
    public List<Book> getSearchProduct(String name, String type) {
        // Identical to the one-argument search except that the type comes from the caller. With
        // name "java" and type "1", the body is {"name":"java","page":"1","type":"1"}.
        List<Book> products = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("name", name);
        linkedHashMap.put("page", "1");
        linkedHashMap.put("type", type);//0 全部查询，1 学习中的搜索
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppSearchProduct",
                "searchinfo", linkedJson);

        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Book>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return products;
    }

    /**
     * 根据关键字搜索图书
     *
     * @param userid   用户ID
     * @param sid      sid
     * @param name     关键字
     * @param pageNo   页码
     * @return
     */
    public Map<String, Object> getSearchProductByName(String userid, String sid, String name, String pageNo) {
        // Calls the same "AppSearchProduct" operation as the overloads above, but adds userid and
        // sid and the caller's page, fixes searchtype at "0", and expects a JSON object rather
        // than an array.
        Map<String, Object> map = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("name", name);
        linkedHashMap.put("page", pageNo);
        linkedHashMap.put("searchtype", "0");//searchtype(0,资源搜索标志；1，作品搜索标志；2，帐号搜索标志)

        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);
        String result = HttpUtil.getSoap("AppSearchProduct",
                "searchinfo", linkedJson);

        if (result == null) {
            return null;
        }
        map = new HashMap<String, Object>();
        if (result != null) {
            try {
                // The map gets "searchcount" as an Integer and "serchproducts" as a List<Book> or
                // null; the same key is read from the response and reused in the map. Example:
                // {"searchcount":12,"serchproducts":"[...]"} gives 12 and the parsed list. A
                // missing key or a non-object body throws JSONException, and the whole map is
                // dropped to null.
                JSONObject jsonObj = new JSONObject(result);
                map.put("searchcount", jsonObj.getInt("searchcount"));
                // Read as a string and handed to Gson in its own step. When the text is empty, the
                // key is still stored, with a null value, so callers can test for a null list
                // rather than a missing key. Malformed list text makes Gson throw its own
                // unchecked exception, which the JSONException handler does not catch.
                String serverJSON = jsonObj.getString("serchproducts");
                List<Book> products_search;
                if (StringUtil.isNotEmpty(serverJSON)) {
                    products_search = gson.fromJson(serverJSON, new TypeToken<List<Book>>() {
                    }.getType());
                    map.put("serchproducts", products_search);
                } else {
                    map.put("serchproducts", null);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                map = null;
            }
        }
        return map;
    }

    /**
     * Fetches one product's details under "productinfo". A non-null response is first given to
     * ServerDataParseUtils.parseBookDetails. Only when that returns null is the body read as an
     * object holding "Error".
     */
    public Book getProductDetail(String productid, String userid, String sid) {
        Book product = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("productid", productid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);
        String result = HttpUtil.getSoap("AppGetProductInfoTwoById",
                "productinfo", linkedJson);
        if (result == null) {
            return null;
        }
        if (result != null) {

            product = ServerDataParseUtils.parseBookDetails(result);
            if (product == null) {
                try {
                    // The Book exists before parsing starts. If the body is not a JSON object or
                    // has no "Error", the method returns a blank Book with no error set rather
                    // than null. Only a null response yields null.
                    product = new Book();
                    JSONObject jsonObj = new JSONObject(result);
                    product.setError(jsonObj.getString("Error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return product;
    }

    /**
     * Pages through course practice items. pageindex and pagesize are both sent as strings, and
     * productid travels under the key "pid". This request goes through HttpUtilss.getSoap with
     * parameter name "param". The fallback matches getOnlineBooklist: an error object becomes a
     * one-element list carrying the Error text.
     */
    public List<CoursePractice> getCoursePracticeDetail(String pageindex, String pagesize, String productid, String enterpriseid, String userid, String sid) {
        List<CoursePractice> coursePractices = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("pageindex", pageindex);
        linkedHashMap.put("pagesize", pagesize);
        linkedHashMap.put("pid", productid);
        linkedHashMap.put("enterpriseid", enterpriseid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtilss.getSoap("GetTestList",
                "param", linkedJson);
        if (result == null) {
            return null;
        }
        coursePractices = new ArrayList<CoursePractice>();
        if (result != null) {
            try {
                JSONArray serverJSON = new JSONArray(result);
                //用gson转jsonArray为字符串后解析
                coursePractices = gson.fromJson(serverJSON.toString(), new TypeToken<List<CoursePractice>>() {
                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
                if (result != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        CoursePractice coursePractice = new CoursePractice();
                        coursePractice.setError(jsonObj.getString("Error"));
                        coursePractices.add(coursePractice);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return coursePractices;
    }

    /**
     * Returns true only when the reply is a JSON object whose "Message" is exactly "True". The
     * comparison is case-sensitive, so "true" gives false. A null or empty reply, a non-object
     * body, or a missing Message all give false, so false does not separate a failed request from
     * a refused vote.
     */
    public boolean addCourseCellUpVote(String chapterid, String userid, String sid) {
        boolean result = false;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("chapterid", chapterid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppUpVote",
                "userinfo", linkedJson);
        // TextUtils.isEmpty catches both null and the empty string, so neither reaches the JSON
        // parser.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String res = jsonObj.getString("Message");
                if (res.equals("True")) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Same request shape and result rule as addCourseCellUpVote, sent to "AppAddBrowseNumber".
     * Only a Message of exactly "True" gives true.
     */
    public boolean addCourseCellBrowseNum(String chapterid, String userid, String sid) {
        boolean result = false;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("chapterid", chapterid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppAddBrowseNumber",
                "userinfo", linkedJson);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String res = jsonObj.getString("Message");
                if (res.equals("True")) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns the "url" field of the response. It returns null when getSoap returns null or when
     * the body is not JSON or has no url, or a url that is not a string.
     */
    public String getProductLoad(String chapterid, String userid, String sid) {
        String downloadURL = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("chapterid", chapterid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        // ostype comes from ZZWebUrlStringFactory.BaseInfo.OSType rather than from a parameter, so
        // the caller cannot choose it.
        linkedHashMap.put("ostype", ZZWebUrlStringFactory.BaseInfo.OSType);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppGetDownUrlByChapterId",
                "chapterinfo", linkedJson);
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                downloadURL = jsonObj.get("url") instanceof String ? jsonObj.getString("url") : null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return downloadURL;
    }

    /**
     * Pages the comments on one product. The null check on the raw result comes first. After it,
     * the array path, the Error-object path and the empty-list path behave as in
     * getOnlineBooklist.
     */
    public List<Comment> getCommentProduct(String productid, String pageno, String userid, String sid) {
        List<Comment> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("productid", productid);
        linkedHashMap.put("page", pageno);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetProductReviewById",
                "productinfo", linkedJson);
        if (result == null) {
            return null;
        }
        products = new ArrayList<Comment>();

        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Comment>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Comment comment = new Comment();
                    comment.setError(jsonObj.getString("Error"));
                    products.add(comment);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return products;
    }

    /**
     * Pages the comments written by the given user, with keys in the order userid, sid, page. The
     * outcomes are the same three as in getCommentProduct.
     */
    public List<Comment> getMyCommentProduct(String userid, String sid, String page) {
        List<Comment> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetReviewByUserId",
                "userinfo", linkedJson);
        if (result == null) {
            return null;
        }
        products = new ArrayList<Comment>();

        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Comment>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Comment comment = new Comment();
                    comment.setError(jsonObj.getString("Error"));
                    products.add(comment);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return products;
    }


    /**
     * Posts a rating and review without a sid and returns the server's raw text, or null when
     * there is none. score is sent under "rating" and content under "review". sendComment builds
     * the same body plus sid and reduces the reply to its Result or Error text.
     */
    public String submitCommentProduct(String userid, String productid, String score, String content) {
        String result = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("productid", productid);
        linkedHashMap.put("rating", score);
        linkedHashMap.put("review", content);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        result = HttpUtil.getSoap("AppInsertProductReview",
                "reviewinfo", linkedJson);
        if (result == null) {
            return null;
        }

        return result;
    }

    /**
     * Pages the shares of one product for a user, with page sent under "page". A null reply gives
     * null; otherwise the result is the usual parsed list, one Share with Error text, or an empty
     * list.
     */
    public List<Share> getProductShare(String userid, String sid, String page, String productid) {
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("page", page);
        linkedHashMap.put("productid", productid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetPageProductShareByProductId",
                "productinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }


    /**
     * Unlike getProductShare, userid is sent under "customerid" and page under "sharepage". The
     * request also carries replyCount, replypage and sharecount, all as strings. Example: page "1"
     * and replyCount "3" serialize as "sharepage":"1" and "replyCount":"3".
     */
    public List<Share> getNewProductShare(String userid, String sid, String enterpriseid, String page, String productid,
                                          String replyCount, String replypage, String sharecount) {
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("customerid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("enterpriseid", enterpriseid);
        linkedHashMap.put("productid", productid);
        linkedHashMap.put("sharepage", page);
        linkedHashMap.put("replyCount", replyCount);
        linkedHashMap.put("replypage", replypage);
        linkedHashMap.put("sharecount", sharecount);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetPageProductShare",
                "productinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * Votes on a share under "userinfo". It uses the same rule as the chapter vote: true only when
     * Message is exactly "True", and false for every other outcome, including no response.
     */
    public boolean addNewProductShareUpVote(String userid, String sid, String shareid) {
        boolean result = false;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("shareid", shareid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppUpVoteForShare",
                "userinfo", linkedJson);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                String res = jsonObj.getString("Message");
                if (res.equals("True")) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * Looks up one customer through "AppGetCustomerMessage" with parameter name "timeinfo" and
     * returns the first element of the returned array. An error object becomes a UserInfo carrying
     * the Error text, which is then returned as the person. An empty array, or a body that is
     * neither an array nor an error object, gives null.
     */
    public UserInfo getPersonInfo(String userid, String sid, String customer_id) {
        UserInfo person = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("customerid", customer_id);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppGetCustomerMessage",
                "timeinfo", linkedJson);
        if (response == null) {
            return null;
        }
        // Created before parsing so the Error fallback has a list to add to. Gson's list replaces
        // it when the body is an array.
        List<UserInfo> persons = new ArrayList<UserInfo>();
        try {
            JSONArray serverJSON = new JSONArray(response);
            //用gson转jsonArray为字符串后解析
            persons = gson.fromJson(serverJSON.toString(), new TypeToken<List<UserInfo>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (response != null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    UserInfo userInfo = new UserInfo();
                    userInfo.setError(jsonObj.getString("Error"));
                    persons.add(userInfo);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Only element 0 is used; any further entries the server sends are dropped.
        if (null != persons && persons.size() > 0) {
            person = persons.get(0);
        }

        return person;
    }

    /**
     * Sends the delete and returns the raw reply, or null when there is none. deleteShare below
     * sends the same operation and body but turns the reply into "true", "false" or null.
     */
    public String getDeleteShare(String shareid, String userid, String sid) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("shareid", shareid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppDeleteShare",
                "userinfo", linkedJson);
        if (response == null) {
            return null;
        }
        return response;
    }

    /**
     * 安卓面授课获取数据，得到的数据既包含了微课作品又有职业培训作品信息
     *
     * @param userid
     * @param sid
     * @param page
     * @return
     */
    public List<Share> getMyProductShare(String userid, String sid, String page) {
        // Uses parameter name "productinfo" while sending only userid, sid and page. The outcomes
        // match getProductShare: null for no reply, otherwise the parsed list, one Share with
        // Error text, or an empty list.
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetPageEducationShareByProductId",
                "productinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * 获取课程实践列表
     *
     * @param userid
     * @param sid
     * @param enterpriseid
     * @param page
     * @param productid
     * @param replyCount
     * @param replypage
     * @param sharecount
     * @return
     */
    public List<Share> getVocationalShare(String userid, String sid, String enterpriseid, String page, String productid, String replyCount, String replypage, String sharecount) {
        // Same request body as getNewProductShare, key for key, sent to "AppGetPageEducation".
        // userid again travels as "customerid" and page as "sharepage".
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("customerid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("enterpriseid", enterpriseid);
        linkedHashMap.put("productid", productid);
        linkedHashMap.put("sharepage", page);
        linkedHashMap.put("replyCount", replyCount);
        linkedHashMap.put("replypage", replypage);
        linkedHashMap.put("sharecount", sharecount);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetPageEducation",
                "productinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * 获取个人的微课作品数据
     *
     * @param userid
     * @param sid
     * @param page
     * @return
     */
    public List<Share> getMyProductMicroShare(String userid, String sid, String page) {
        // Pages the user's own shares from "AppGetShareByUserIdForMicroShare" under "userinfo".
        // The next method differs only in the operation name.
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetShareByUserIdForMicroShare",
                "userinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * 获取个人职业的微课作品数据
     *
     * @param userid
     * @param sid
     * @param page
     * @return
     */
    public List<Share> getMyProductVocationalShare(String userid, String sid, String page) {
        // Identical to getMyProductMicroShare except for the operation
        // "AppGetShareByUserIdForEducation". Outcomes follow the same list, Error and empty
        // pattern.
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetShareByUserIdForEducation",
                "userinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * Sends userid, sid, shareid and a review id to "AppSetBestProductShareReview" and returns
     * text reduced from the reply. A null reply gives null.
     */
    public String setBestProductShareReview(String userid, String sid, String shareid, String sharereviewid) {
        String resultIsSet = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("shareid", shareid);
        // The review id goes out under the key "sharereveiwid", spelled as written here, so
        // changing the spelling changes what the server receives.
        linkedHashMap.put("sharereveiwid", sharereviewid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        resultIsSet = HttpUtil.getSoap("AppSetBestProductShareReview",
                "shareinfo", linkedJson);

        if (resultIsSet == null) {
            return null;
        } else {
            // Result is read first and Error second, so when both are present the Error text wins.
            // Example: {"Result":"1","Error":"denied"} returns "denied". With neither key, or with
            // a body that is not JSON, the raw response comes back unchanged.
            try {
                JSONObject jsonObj = new JSONObject(resultIsSet);
                if (jsonObj.has("Result")) {
                    resultIsSet = jsonObj.getString("Result");
                }
                if (jsonObj.has("Error")) {
                    resultIsSet = jsonObj.getString("Error");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultIsSet;
    }

    /**
     * Pages reviews through "AppMyReview" with parameter name "customerinfo". The arguments come
     * in the order sid, userid, page, which differs from most methods here.
     */
    public List<Share> getMyReview(String sid, String userid, String page) {
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<String, Object>();
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("userid", userid);
        // The map holds Object values so page can go out as a number. Example: page "3" serializes
        // as "page":3, not "page":"3". Integer.valueOf throws NumberFormatException for null or
        // non-numeric text, before any request is sent.
        linkedHashMap.put("page", Integer.valueOf(page));
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppMyReview", "customerinfo", linkedJson);
        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * Pages the replies under one share. Replies parse into ShareReply rather than Share, and the
     * Error fallback builds a ShareReply the same way.
     */
    public List<ShareReply> getProductShareReply(String userid, String sid, String productshareid, String page) {
        List<ShareReply> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("productshareid", productshareid);
        linkedHashMap.put("page", page);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppGetPageSubProductShareByShareId", "productshareinfo", linkedJson);
        if (result == null) {
            return null;
        }
        products = new ArrayList<ShareReply>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<ShareReply>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    ShareReply shareReply = new ShareReply();
                    shareReply.setError(jsonObj.getString("Error"));
                    products.add(shareReply);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * Searches shares by sharekey, with page and sharekey sent as given. Outcomes follow the usual
     * pattern of list, single Error Share or empty list, and null for no reply.
     */
    public List<Share> getAppSearchProductShare(String userid, String sid, String page, String sharekey) {
        List<Share> products = null;
        // 创建需要转换的Map
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("page", page);
        linkedHashMap.put("sharekey", sharekey);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String result = HttpUtil.getSoap("AppSearchProductShare",
                "shareinfo", linkedJson);

        if (result == null) {
            return null;
        }
        products = new ArrayList<Share>();
        try {
            JSONArray serverJSON = new JSONArray(result);
            //用gson转jsonArray为字符串后解析
            products = gson.fromJson(serverJSON.toString(), new TypeToken<List<Share>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            if (result != null) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    Share share = new Share();
                    share.setError(jsonObj.getString("Error"));
                    products.add(share);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        return products;
    }

    /**
     * 对课程提问和回复
     *
     * @param productid     交流回复产品标识
     * @param fathershareid 交流回复主标识
     * @param sharecontent  交流回复内容
     * @param customerid    回复者标识
     * @return 结果或错误信息
     */
    public String sendReply(String productid, String fathershareid, String sharecontent, String customerid, String sid) {
        String result = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("productid", productid);
        linkedHashMap.put("fathershareid", fathershareid);
        linkedHashMap.put("sharecontent", sharecontent);
        // The parameter named customerid is sent under the key "userid".
        linkedHashMap.put("userid", customerid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);
        result = HttpUtil.getSoap("AppAddProductShareReview", "productshareinfo", linkedJson);
        if (result == null) {
            return null;
        }
        // Uses the same Result-then-Error reduction as setBestProductShareReview. A non-JSON
        // reply, or one with neither key, is returned raw.
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("Result")) {
                result = jsonObj.getString("Result");
            }
            if (jsonObj.has("Error")) {
                result = jsonObj.getString("Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 课程分享评论
     *
     * @param shareContent
     * @return
     */
    public String sendShare(ShareContent shareContent) {
        String result = null;
        Gson gson = new Gson();
        // The whole ShareContent object is serialized, so the request keys come from its fields as
        // Gson maps them, not from a map built here. Adding a field to ShareContent therefore adds
        // a key to the request.
        String linkedJson = gson.toJson(shareContent);
        result = HttpUtil.getSoap("AppAddProductShare", "productshareinfo", linkedJson);
        if (result == null) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("Result")) {
                result = jsonObj.getString("Result");
            }
            if (jsonObj.has("Error")) {
                result = jsonObj.getString("Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends the same request as submitCommentProduct plus sid, but reduces the response to its
     * Result or Error text.
     */
    public String sendComment(String userId, String sid, String productId, String content, String score) {
        String result = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("userid", userId);
        linkedHashMap.put("sid", sid);
        linkedHashMap.put("productid", productId);
        linkedHashMap.put("rating", score);
        linkedHashMap.put("review", content);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);
        result = HttpUtil.getSoap("AppInsertProductReview", "reviewinfo", linkedJson);
        if (result == null) {
            return null;
        }
        // Error overrides Result when both are present, and a reply that is not JSON is returned
        // unchanged.
        try {
            JSONObject jsonObj = new JSONObject(result);
            if (jsonObj.has("Result")) {
                result = jsonObj.getString("Result");
            }
            if (jsonObj.has("Error")) {
                result = jsonObj.getString("Error");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除课程分享
     *
     * @param userid
     * @param sid
     * @return
     */
    public String deleteShare(String shareid, String userid, String sid) {
        // Returns strings rather than a boolean, giving three states: null when there is no
        // response, "true" when Message is exactly "True", and "false" otherwise.
        String result = null;
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("shareid", shareid);
        linkedHashMap.put("userid", userid);
        linkedHashMap.put("sid", sid);
        Gson gson = new Gson();
        String linkedJson = gson.toJson(linkedHashMap);

        String response = HttpUtil.getSoap("AppDeleteShare", "userinfo", linkedJson);
        // Any reply starts as "false". A missing Message or a body that is not JSON keeps "false",
        // and only an exact "True" changes it.
        if (response != null) {
            result = "false";
            try {
                JSONObject jsonObj = new JSONObject(response);
                String res = jsonObj.getString("Message");
                if (res.equals("True")) {
                    result = "true";
                }
            } catch (JSONException e) {
                result = "false";
                e.printStackTrace();
            }
        }
        return result;
    }
}
