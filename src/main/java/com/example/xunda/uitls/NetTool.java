/*
 * Sends simple HttpURLConnection requests built from a key/value map. GET puts the URL-encoded
 * pairs in the query string, and POST writes them as a form body. Both methods return the raw
 * response stream for the caller to read; readStream can drain that stream into a byte array and
 * close it. getRequestData builds the same encoded string without sending anything. The status
 * constants and the custom codes feed getDesc, which maps a code to a user-facing message.
 */
package com.example.xunda.uitls;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetTool
{

	/* --服务器请求结果状态码 */
	public static final int REQUEST_OK = 200;
	public static final int ERROR_400 = 400;
	public static final int ERROR_403 = 403;
	public static final int ERROR_404 = 404;
	public static final int ERROR_408 = 408;
	public static final int ERROR_500 = 500;
	public static final int ERROR_502 = 502;

	/**
	 * Code 0 is not an HTTP status; getDesc gives it the same cannot-connect message as 400.
	 */
	public static final int ERROR_0 = 0;

	// -----自定义错误状态码(方便根据解析出来的类型自动处理)
	public static final int PARSE_ERROR = 10000;// 解析异常
	public static final int RESPONSE_EMPTY = 10001;// 响应出错
	public static final int ARG_ERROR = 10002;// 请求参数出错
	public static final int NET_ERROR = 10003;// 其余的错误类型，包括网络问题

	/*
	 * 描述: 由get方式读到输入流 返回值: 响应码为200时返回输入流，否则返回null 参数: url:网络地址 parames:请求参数
	 * dataencoding:请求参数的字符集 异常：这里对异常不在捕获
	 */
	public static InputStream getInputStreamByGet(String url,
			Map<String, String> parames, String dataencoding) throws IOException
	{
		URL urls = null;
		// parames must not be null; an empty map sends the bare URL. Keys are appended as they
		// are, and only values are URL-encoded, so with UTF-8 {a: "x y"} becomes "?a=x+y".
		if (parames.size() != 0)
		{
			StringBuffer buffer = null;
			buffer = new StringBuffer();
			for (Map.Entry<String, String> entity : parames.entrySet())
			{
				buffer.append(entity.getKey()).append("=")
						.append(URLEncoder.encode(entity.getValue(), dataencoding));
				buffer.append("&");
			}
			// This removes the trailing '&'. It only runs when there is at least one pair, so the
			// buffer is never empty here.
			buffer = buffer.deleteCharAt(buffer.length() - 1);
			// 如果是get请求这里将参数写入URL中
			urls = new URL(url + "?" + buffer.toString());
		}else{
			urls = new URL(url);
		}
		Log.e("url",""+urls);
		HttpURLConnection http = (HttpURLConnection) urls.openConnection();
		// Only the connect timeout is set here, so reading the response has no timeout of its own.
		http.setConnectTimeout(5000);
		http.setRequestMethod("GET");
		// GET sends no body, so output stays off and the method is kept as GET.
		http.setDoOutput(false);
		// Calling getResponseCode performs the request. Any status other than 200 returns null, so
		// callers must check the result before reading it.
		if (http.getResponseCode() == REQUEST_OK)
		{
			return http.getInputStream();
		}
		return null;
	}

	/**
	 * 由post方式读到输入流
	 * 
	 * @param url
	 *            网络地址
	 * @param parames
	 *            请求参数
	 * @param dataencoding
	 *            请求参数的字符集
	 * @return 流
	 * @throws IOException
	 *             异常
	 */
	public static InputStream getInputStreamByPost(String url,
			Map<String, String> parames, String dataencoding) throws IOException
	{
		URL urls = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) urls.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setRequestMethod("POST");
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		// 设置超时为5秒
		conn.setConnectTimeout(5000);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		// 写入请求参数
		DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
		StringBuffer buffer = null;
		// index counts the entries so that '&' is left off after the last pair; for example, {a:1,
		// b:2} writes "a=1&" and then "b=2". An empty map writes no body at all.
		int index = 0;
		for (Map.Entry<String, String> entity : parames.entrySet())
		{
			index++;
			buffer = new StringBuffer();
			buffer.append(entity.getKey()).append("=")
					.append(URLEncoder.encode(entity.getValue(), dataencoding));
			// 如果是最后一个参数就不需要& 这个符号
			if (index != parames.size())
			{
				buffer.append("&");
			}
			ds.writeBytes(buffer.toString());
			ds.flush();
		}
		// The body must be closed before getResponseCode so that the full form is sent first.
		ds.close();
		// 响应码为200返回输入流
		if (conn.getResponseCode() == REQUEST_OK)
		{
			return conn.getInputStream();
		}
		else
		{
			// On a non-200 status the error stream is returned instead. HttpURLConnection gives
			// null here when there is no error body.
			return conn.getErrorStream();
		}
	}

	/*
	 * 描述：由参数集合的得到请求参数 返回值: StringBuffer 参数 map:请求参数集合 dataecoding:请求参数字符集
	 */
	public static StringBuffer getRequestData(Map<String, String> map,
			String dataecoding)
	{
		StringBuffer buffer = new StringBuffer();
		try
		{
			for (Map.Entry<String, String> entity : map.entrySet())
			{
				buffer.append(entity.getKey()).append("=")
						.append(URLEncoder.encode(entity.getValue(), dataecoding))
						.append("&");
			}
			// With an empty map the buffer is empty and deleteCharAt(-1) throws. The catch then
			// returns the empty buffer.
			buffer.deleteCharAt(buffer.length() - 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return buffer;
	}

	/*
	 * 描述：将输入流转成字节数组 返回值：字节数组 参数 ：inputstream 输入流
	 */
	public static byte[] readStream(InputStream inputstream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream beraos = new ByteArrayOutputStream();
		// The stream is read in 1024-byte chunks until read returns -1. After that the stream is
		// closed, so it cannot be reused.
		while ((len = inputstream.read(buffer)) != -1)
		{
			beraos.write(buffer, 0, len);
		}
		inputstream.close();
		return beraos.toByteArray();
	}

	// 根据code获取对应提示语
	public String getDesc(int code)
	{
		// This default covers every code without a case, including NET_ERROR and 200.
		String desc = "发生了未知的错误,请稍后再试";
		switch (code)
		{
			case ERROR_0:
				desc = "无法连接到服务器,请检查网络或稍后再试";
				break;
			case ERROR_400:
				desc = "无法连接到服务器,请检查网络或稍后再试";
				break;
			case ERROR_403:
				desc = "无法连接到服务器,请检查网络或稍后再试";
				break;

			case ERROR_404:
				desc = "无法连接到服务器,请检查网络或稍后再试";
				break;

			case ERROR_500:
				desc = "无法连接到服务器,请检查网络或稍后再试";
				break;

			case ERROR_502:
				desc = "无法连接服务器,请稍后再试";
				break;

			case ERROR_408:
				desc = "当前访问用户过多,请稍后再试";
				break;

			case PARSE_ERROR:
				desc = "很抱歉,系统出错,请稍后再试";
				break;

			case RESPONSE_EMPTY:
				desc = "抱歉，服务器太忙,请重试";
				break;

			case ARG_ERROR:
				desc = "参数好像出错了，请稍后重试";
				break;

			default:
				break;
		}
		return desc;
	}
}
