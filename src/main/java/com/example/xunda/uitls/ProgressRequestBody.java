/*
 * Wraps another RequestBody and passes its content type and length straight through. When a
 * progress listener is given, the bytes being written go through a ProgressOutputStream, which
 * receives the listener and the total length.
 */
package com.example.xunda.uitls;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * 自定义请求RequestBody
 */
class ProgressRequestBody extends RequestBody
{

	private final RequestBody mRequestBody;
	private final ProgressCallback progressListener;

	ProgressRequestBody(RequestBody requestBody, ProgressCallback progressListener)
	{
		mRequestBody = requestBody;
		this.progressListener = progressListener;
	}

	//重写调用实际的请求体的contentType
	@Override
	public MediaType contentType()
	{
		return mRequestBody.contentType();
	}

	//重写调用实际的请求体的contentLength
	@Override
	public long contentLength() throws IOException
	{
		return mRequestBody.contentLength();
	}

	//重写进行写入
	@Override
	public void writeTo(BufferedSink sink) throws IOException
	{
		BufferedSink bufferedSink;

		// With no listener the body is written directly, with no extra buffering.
		if (progressListener == null)
		{
			mRequestBody.writeTo(sink);
		}
		else
		{
			// 写入
			bufferedSink = Okio.buffer(Okio.sink(new ProgressOutputStream(sink.outputStream(),progressListener, contentLength())));
			mRequestBody.writeTo(bufferedSink);
			// 必须调用flush，否则最后一部分数据可能不会被写入
			bufferedSink.flush();
		}
	}
}
