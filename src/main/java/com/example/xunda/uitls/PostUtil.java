/*
 * Sends a form POST with OkHttp to Common.apiUri plus an action path, and shows a modal progress
 * dialog while it runs. Post stores the action and the parameters in fields, shows the dialog, and
 * then request enqueues the call. OkHttp callbacks only post a Message to handle, which dismisses
 * the dialog and calls onHttpSuccess with the body text (what 1) or onHttpError (what 2). url is
 * read when the answer arrives, so the url reported is the one from the latest Post.
 */
package com.example.xunda.uitls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.example.xunda.Interface.HttpCallback;
import com.example.xunda.activity.LoginActivity;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostUtil
{
	private Map<String, String> maps;
	private String url;
	private HttpCallback hck;
	private Context mContext;
	private ProgressDialog pd;
	String msg;

	public PostUtil(Context context, HttpCallback httpCallback)
	{
		this.mContext = context;
		this.hck = httpCallback;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object. It must
	 * be created on the main thread so that the dialog and the callbacks run there.
	 */
	Handler handle = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (isValidContext(mContext) && pd.isShowing() )
			{
				pd.dismiss();
			}

			switch (msg.what)
			{
				case 1:
					try
					{
						// The status is always reported as 200, because what 1 is only set for a
						// successful (2xx) response. Exceptions thrown by the callback are caught
						// and printed.
						hck.onHttpSuccess(200, msg.obj.toString(), url);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case 2:
					hck.onHttpError(0, 0, "网络出错");
					break;
			}
		}
	};

	/*
	  判断activity 是否已经销毁
	 */
	private boolean isValidContext(Context c) {
		// mContext must be an Activity for this cast to succeed.
		Activity a = (Activity) c;
		if (!a.isFinishing())
		{
			return true;
		}
		return false;
	}

	/*
	 * 创建请求
	 */
	private void request()
	{

		String uri = Common.apiUri + url;

		try
		{

			// A new client is built for each request, with connect and read timeouts of 300 s and
			// a write timeout of 600 s.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(5 * 60, TimeUnit.SECONDS)
					.readTimeout(5 * 60, TimeUnit.SECONDS)
					.writeTimeout(10 * 60, TimeUnit.SECONDS)
					.build();

			FormBody.Builder par = new FormBody.Builder();

			Iterator<Map.Entry<String, String>> iter = maps.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = iter.next();
				String key = (String) entry.getKey();
				// Entries with a null value are left out of the form instead of being sent as
				// empty.
				if (null == entry.getValue())
				{
					continue;
				}
				par.add(key, entry.getValue().toString());
			}

			FormBody formBody = par.build();
			Request request = new Request.Builder()
					.url(uri)
					.post(formBody)
					.build();

			client.newCall(request).enqueue(new okhttp3.Callback()
			{
				@Override
				public void onFailure(@NonNull Call call, @NonNull IOException e)
				{
					// 在这里对请求失败的情况作出处理
					Message message = new Message();
					message.what = 2;
					handle.sendMessage(message);
					e.printStackTrace();
					// 释放请求
					call.cancel();

				}

				@Override
				public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException
				{
					// 当来自服务器的响应数据在这个回调方法中，我们可以对数据进一步操作
					Message msg = new Message();
					// what starts at 2, so a non-2xx status or a failed body read is reported as
					// an error.
					msg.what = 2;
					if (response.isSuccessful())
					{
						try
						{
							// The whole body is read into memory and decoded as UTF-8, whatever
							// charset the response declares.
							byte[] json = response.body().bytes();
							String rel = new String(json, "UTF-8");
							msg.what = 1;
							msg.obj = rel;
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					response.close();
					handle.sendMessage(msg);
					// 释放请求
					call.cancel();
				}
			});
		}
		catch (Exception e)
		{
			// This path handles failures while building the request, such as a URL that
			// Request.Builder rejects.
			Message msg = new Message();
			msg.what = 2;
			handle.sendMessage(msg);
			e.printStackTrace();
		}
	}

	public void Post(String action, Map<String, String> maps)
	{

		this.maps = maps;
		this.url = action;

			// The class check is exact, so only LoginActivity itself gets the login text; a
			// subclass gets the loading text.
			if (mContext.getClass().equals(LoginActivity.class)){
				if (Data.language.equals("chinese")){
					msg ="正在登录";
				}else {
					msg = "Login in";
				}
			}else {
				if (Data.language.equals("chinese")){
					msg ="正在加载...";
				}else {
					msg = "Loading...";
				}
			}
			if (isValidContext(mContext)){
				pd =ProgressDialog.show(mContext, "", msg, false, false);//创建加载框
			}

		request();

	}

}
