/*
 * Makes SOAP 1.1 calls. It builds the XML envelope by hand and posts it to the configured SOAP URL
 * with a SOAPAction header of namespace plus method name. It then takes the text between the
 * <methodResult> tags with a regex and unescapes the XML entities. Any failure becomes null: an
 * exception, a status other than 200, or a reply without that element. Callers therefore cannot
 * tell these cases apart. The network check is separate and independent of the call.
 */
package com.jg.bmwyxx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jg.zz.WEBURL.ZZWebUrlStringFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SOAP 1.1 客户端：每个方法只有一个字符串参数（JSON），返回结果文本
 */
public class HttpUtil {

	/**
	 * Used both as the method element's namespace and as the SOAPAction prefix, so both must match
	 * the server.
	 */
	private static final String NAMESPACE = "http://tempuri.org/";

	/**
	 * 调用服务器方法，失败时返回 null
	 */
	public static String getSoap(String method, String paramName, String json) {
		StringBuilder body = new StringBuilder();
		body.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>")
				.append("<").append(method).append(" xmlns=\"").append(NAMESPACE).append("\">");
		// With a null paramName, the method element is sent with no parameter.
		if (paramName != null) {
			body.append("<").append(paramName).append(">").append(escape(json))
					.append("</").append(paramName).append(">");
		}
		body.append("</").append(method).append("></soap:Body></soap:Envelope>");
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(ZZWebUrlStringFactory.BaseInfo.SoapUrl).openConnection();
			// Waits 10 s to connect and 30 s between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", NAMESPACE + method);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A SOAP fault usually comes back with status 500, so it ends up here as null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			// For AppCustomerLogin, this looks for
			// <AppCustomerLoginResult>…</AppCustomerLoginResult>. DOTALL lets results span lines,
			// and the greedy match runs to the last closing tag. A self-closing result element
			// does not match, so it gives null.
			Matcher m = Pattern.compile("<" + method + "Result>(.*)</" + method + "Result>", Pattern.DOTALL)
					.matcher(bytes.toString("UTF-8"));
			return m.find() ? unescape(m.group(1)) : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String escape(String text) {
		if (text == null) {
			return "";
		}
		// & is replaced first so the ampersands added by the later replacements are not escaped
		// twice.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String unescape(String text) {
		// &amp; is replaced last, so "&amp;lt;" becomes the text "&lt;" and not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Without a connectivity service there is nothing to ask, so this reports no network.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
